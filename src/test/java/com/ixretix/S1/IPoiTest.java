/*
 * Drives the path from an incoming SMS to a navigation destination under Robolectric. pdu builds a
 * raw SMS-DELIVER message, and an SMS_RECEIVED broadcast hands it to the running app. list then
 * opens the FuncList activity the app starts and lays out its rows so title can read them. Taps on
 * rows are checked through the engine call log kept by AppHarness and through the destination
 * PapagoJNI stores. The second test also covers the new-destination dialog, the address splitter,
 * the name-or-address choice for a list entry, and SMS texts that yield no place.
 */
package com.ixretix.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.s1OBU.R;

import tw.com.velrenia.geo.ProfilePoiGpsDataData;
import tw.com.velrenia.nativeui.FuncList;

@RunWith(RobolectricTestRunner.class)
public class IPoiTest {
	/** An SMS-DELIVER PDU (3GPP 23.040) from a number with a UCS-2 text, as the modem hands it to Android. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The length field holds the count of digits in the number, not of bytes, so an odd-length
		// number still reports its true digit count.
		b.writeBytes(new byte[] { 0, 0x04, (byte) from.length(), (byte) 0x81 });
		// Digits are written as swapped pairs, and an odd count gets a trailing F so the last pair
		// is whole; "0912345678" is written as 0x90, 0x21, 0x43, 0x65, 0x87.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2)
			b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		b.writeBytes(new byte[] { 0, 0x08, 0x62, 0x21, 0x71, 0x21, 0x30, 0, 0 });
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The length byte is the UTF-16BE byte count, two per code unit; write(int) keeps only the
		// low eight bits, so it is right only for texts of at most 127 code units.
		b.write(ud.length);
		b.writeBytes(ud);
		return b.toByteArray();
	}

	/** Starts the activity the app asked for last and lays out its list. */
	static ListView list(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next
		// activity the app started.
		Intent i = shadowOf(from.getApplication()).getNextStartedActivity();
		assertEquals(FuncList.class.getName(), i.getComponent().getClassName());
		// Building FuncList from the app's own intent passes on whatever extras the app put in it;
		// setup runs it through create, start and resume.
		FuncList f = Robolectric.buildActivity(FuncList.class, i).setup().get();
		// Without populateItems the ListView has no child views, and getChildAt in title would
		// return null.
		shadowOf(f.getListView()).populateItems();
		return f.getListView();
	}

	static String title(ListView l, int row) {
		// row indexes laid-out child views, so it holds only for rows that list has populated.
		return ((TextView) l.getChildAt(row).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void placesOfAnSmsAreListedAndATappedOneIsSearched() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		// The pdus extra is an Object[] holding one byte[] per message part; this text carries
		// both a geo: URI and a dashed phone number.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu("0912345678", "meet at geo:25.047924,121.517081?q=Station or call 02-2388-1234") }));
		// Lets the receiver run and start the list activity before list looks for it.
		AppHarness.idle(100);
		ListView l = list(app);
		// One row per place found in the text: the geo: coordinates as written, then the phone
		// number with its dashes removed, "02-2388-1234" becoming "0223881234".
		assertEquals(2, l.getCount());
		assertEquals("25.047924,121.517081", title(l, 0));
		assertEquals("0223881234", title(l, 1));

		l.getChildAt(1).findViewById(R.id.title).performClick();
		assertTrue(AppHarness.engineCalls().contains("iPoiP2pSearchTel(\"0223881234\")"));
		l.getChildAt(0).findViewById(R.id.title).performClick();
		// Coordinates reach the engine as integer millionths of a degree, longitude first:
		// 121.517081 becomes 121517081 and 25.047924 becomes 25047924, with the three text fields
		// empty.
		assertTrue(AppHarness.engineCalls().contains("iPoiP2pNewDestNative(\"\", \"\", \"\", 121517081, 25047924)"));
		ProfilePoiGpsDataData dest = PapagoJNI.iPoiP2pGetDest();
		assertEquals(121517081, dest.gpsDataData.x);
		assertEquals(25047924, dest.gpsDataData.y);
		// A tap on a place closes the list.
		assertTrue(((Activity) l.getContext()).isFinishing());
	}

	@Test
	public void newDestinationDialogAddressSplitAndListBranches() throws Exception {
		Activity app = AppHarness.start(true, 4000);
		// Dialog 14804 is the one whose OK button sets the sample destination asserted below.
		app.showDialog(14804);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle(0);
		// Missing fields reach the native call as the text "null", not as empty strings.
		assertTrue(AppHarness.engineCalls().contains("iPoiP2pNewDestNative(\"示範地點\", \"null\", \"null\", 121574494, 25075904)"));
		assertEquals("示範地點", PapagoJNI.iPoiP2pGetDest().name);

		PapagoJNI.iPoiP2pSearchAddress("甲市 乙區丙路2段10號3樓");
		// The address is cut into city, district and road; "2段" becomes "二段" and the floor "3樓" is
		// left out.
		assertTrue(AppHarness.engineCalls().contains("iPoiP2pSearchAddressNative(\"甲市\", \"乙區\", \"丙路二段10號\")"));

		// an entry with a name and an address asks which to search; "find a place" searches the address as a name
		ProfilePoiGpsDataData both = new ProfilePoiGpsDataData();
		both.name = "Station";
		both.address = "Main Rd 1";
		// FuncList shows Papago.destList, so replacing the static list decides which rows list
		// lays out.
		Papago.destList = new ArrayList<>();
		Papago.destList.add(both);
		app.startActivity(new Intent(app, FuncList.class));
		ListView l = list(app);
		l.getChildAt(0).findViewById(R.id.title).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle(0);
		assertTrue(AppHarness.engineCalls().contains("iPoiP2pSearchPoi(\"Main Rd 1\")"));

		// an SMS with no place in it, or with a geo: text that GeoUri refuses, is shown and opens no list
		shadowOf(app.getApplication()).clearNextStartedActivities();
		for (String text : new String[] { "hi", "at geo:24.1446,120.6843" }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
					.putExtra("pdus", new Object[] { pdu("0912345678", text) }));
			AppHarness.idle(100);
			// The toast shows the message and ends with its text and a newline.
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith(text + "\n"));
		}
		// Only activities started by the SMS loop count here, because the started-activity record
		// was cleared just before it.
		assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
	}
}
