/*
 * Tests the voice paths: the engine's VR commands through PapagoJNI and the recogniser, training
 * and deleting voice tags with VoiceTag, keyword spotting with CSpotterRecog, and the parsing done
 * by CommandIni and ServiceIni. The microphone is faked through ShadowAudioRecord with a square
 * wave or silence. Results show in three places: the system flag array, the engine call log from
 * AppHarness, and the messages that a main-looper Handler records as "what/arg1".
 */
package com.pelnevan.cvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.ixretix.S1.AppHarness;
import com.ixretix.S1.Papago;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.prilaren.engine.Vsr;
import com.prilaren.utility.CSpotterRecog;
import com.prilaren.utility.CommandIni;
import com.prilaren.utility.InvalidIniFormatException;
import com.prilaren.utility.ServiceIni;

/** J6: voice commands through the recogniser, voice tags, keyword spotting and the INI readers. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
	private final List<String> messages = new ArrayList<>();
	/**
	 * Each message is stored as "what/arg1", in the order the main looper delivers it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what + "/" + m.arg1));

	/** The microphone hears a square wave of this level (0: silence). */
	private static void mic(int level) {
		// Every AudioRecord made after this reads the fake source: samples alternate between
		// +level and -level, so a level of 0 is silence.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++)
					a[off + i] = (short) (i % 2 == 0 ? level : -level);
				return n;
			}
		});
	}

	private static int flag(S1Def.SYSFLAG f) {
		// Flags are indexed by the enum's ordinal.
		return PapagoJNI.g_SystemFlag[f.ordinal()];
	}

	private static void awaitFlag(int value) throws InterruptedException {
		// Polls up to 100 × 100 ms until the command flag has the value, without failing itself.
		for (int i = 0; i < 100 && flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD) != value; i++)
			AppHarness.idle(100);
	}

	private static File file(String name, byte[] data) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** A 16-bit mono 8 kHz WAV: silent chunks of 640 samples, then loud ones. */
	private static File wav(String name, int silent, int loud) throws Exception {
		// Samples come in chunks of 640 (80 ms at 8 kHz): wav(name, 3, 2) gives 3200 samples, or
		// 6400 data bytes.
		int n = (silent + loud) * 640;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		// The byte rate 16000 is 8000 samples/s × 2 bytes.
		b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * n);
		for (int i = 0; i < n; i++)
			b.putShort((short) (i < silent * 640 ? 0 : i % 2 == 0 ? 3000 : -3000));
		return file(name, b.array());
	}

	@Test
	public void engineVoiceCommandRecordsAndSetsTheCommandFlag() throws Exception {
		AppHarness.start(true, 3000);
		String log = AppHarness.engineCalls();
		// (?s) lets .* run across the newlines of the log.
		assertTrue(log, log.matches("(?s).*Vsr.CreateRecognizer\\(\\d+, 3 single, 2 pre, 1 post, 0\\).*"));
		assertTrue(log, log.contains("\"停車場\", true, 3001, 8)"));

		// A loud frame is heard as the first command, 回家; in mode 1 that is flag 10.
		mic(3000);
		PapagoJNI.jniExt_CVRSendVRCommand(5);
		awaitFlag(10);
		assertEquals("回家", PapagoJNI.m_wszVRRecgCMD);
		assertEquals(1, flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_InRecording));
		assertEquals(10, flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD));

		// On the last of 4 pages of 23 items, 3 candidates are spoken for; silence times out: flag 14.
		PapagoJNI.m_nItemVRCount = 23;
		PapagoJNI.m_nTotalPage = PapagoJNI.m_nPage = 4;
		mic(0);
		PapagoJNI.jniExt_CVRSendVRCommand(7);
		awaitFlag(14);
		log = AppHarness.engineCalls();
		// On that page 100003 is registered as a candidate but 100004 is not; "-> -2" is the
		// result logged when silence times out.
		assertTrue(log, log.contains("\"第三筆\", true, 100003, 1)"));
		assertFalse(log, log.contains("true, 100004"));
		assertTrue(log, log.contains("-> -2"));
		assertEquals(14, flag(S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD));

		PapagoJNI.jniExt_CVRSendVRCommand(8);
		assertTrue(AppHarness.engineCalls().contains(", 100001, 1) -> 5 removed"));
		assertEquals(5, PapagoJNI.m_nVRMode);
	}

	@Test
	public void trainedVoiceTagIsLoadedAtStartAndDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The recogniser is created without any commands; only its handle is used.
		int vsr = Vsr.CreateRecognizer(0, null, 0, null, 0, null, 0, 0);
		// tag1 is 3 silent chunks and then 2 loud ones; tag2 has only 2 silent chunks.
		new VoiceTag(context, vsr, handler).build("加油站", 3000, 2, wav("tag1.wav", 3, 2).getPath());
		new VoiceTag(context, Vsr.CreateRecognizer(0, null, 0, null, 0, null, 0, 0), handler)
				.build("停車場", 3001, 2, wav("tag2.wav", 2, 0).getPath());
		// Waits up to 40 × 50 ms for the four handler messages.
		for (int i = 0; i < 40 && messages.size() < 4; i++)
			AppHarness.idle(50);
		// The first ends trained (1), the silent one after 101 chunks untrained (3).
		assertTrue(messages.toString(), messages.contains("50/1") && messages.contains("50/3"));
		// The saved recording is a 44-byte header plus 1280 bytes, which is 640 samples or one
		// chunk.
		assertEquals(44 + 1280, new File(context.getFilesDir(), "Central_3000.wav").length());
		// The untrained tag leaves no .dat model behind.
		assertFalse(new File(context.getFilesDir(), "Central_3001.dat").exists());

		Papago app = (Papago) AppHarness.start(true, 3000);
		// At start the app loads the tag trained above as a model for 3000.
		assertTrue(AppHarness.engineCalls().contains("\"加油站\", model of 1, 3000, 8)"));
		new VoiceTag(app, vsr, handler).delete(3000, 2);
		assertFalse(new File(context.getFilesDir(), "Central_3000.dat").exists());
		assertEquals("Voice tag deleted !!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spotterHearsTheFirstCommandOfItsFile() throws Exception {
		CSpotterRecog spotter = new CSpotterRecog(null);
		// SetParam fails on a null handler.
		assertEquals(CSpotterRecog.CSPOTTER_RECOG_ERR_SetParamFail, spotter.SetParam(null));
		assertEquals(CSpotterRecog.CSPOTTER_RECOG_SUCCESS, spotter.Init("CSpotter.bin", new int[4]));
		spotter.SetParam(handler);
		// The command file is UTF-16LE with a byte-order mark and CRLF line ends.
		File cmds = file("cmds.txt", "\uFEFF開始導航\r\n停止\r\n".getBytes(StandardCharsets.UTF_16LE));
		assertEquals(CSpotterRecog.CSPOTTER_RECOG_SUCCESS, spotter.AddRecogCommands(cmds.getPath()));

		mic(0);
		spotter.Start(0, false);
		Thread.sleep(100);
		spotter.Stop();
		mic(3000);
		spotter.Start(0, false);
		Thread.sleep(100);
		spotter.Stop();
		shadowOf(Looper.getMainLooper()).idle();
		// Both sessions report 33/0; only the loud one also reports 1/0, and its result is the
		// file's first command.
		assertEquals("33/0", messages.get(0));
		assertEquals("33/0", messages.get(1));
		assertEquals("1/0", messages.get(2));
		assertEquals("開始導航", spotter.GetResult());

		// A blank line is a bad command file.
		File bad = file("bad.txt", "\uFEFF停止\r\n\r\n".getBytes(StandardCharsets.UTF_16LE));
		try {
			spotter.AddRecogCommands(bad.getPath());
			fail();
		} catch (InvalidIniFormatException e) {
			assertEquals("parse error (at line: 2): ", e.getMessage());
		}
		assertEquals(0, spotter.Release());
		// a session on the released engine fails to start, and the handler hears so
		spotter.Start(0, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("34/5", messages.get(messages.size() - 1));
		assertEquals(-2001, spotter.Release());
	}

	@Test
	public void iniReadersTakeSectionsAndEntriesAndRejectABadLine() throws Exception {
		CommandIni ini = ini(";comment\r\n[ Single ]\r\n回家\r\n\r\n#x\r\n[Post]\r\n謝謝\r\n[Single]\r\n取消\r\n");
		// Lines starting with ";" or "#" and blank lines are skipped, and section names are
		// trimmed. A repeated section keeps its first place, but its entries are those of the last
		// one.
		assertEquals(List.of("Single", "Post"), new ArrayList<>(ini.keySet()));
		assertEquals(List.of("取消"), ini.get("Single"));
		// The three bad inputs are an unclosed bracket, an entry before any section, and a section
		// with an empty name.
		for (String bad : new String[] { "[Single\r\n", "回家\r\n[Single]\r\n", "[Single]\r\n[ ]\r\n" }) {
			try {
				ini(bad);
				fail(bad);
			} catch (InvalidIniFormatException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("parse error (at line: "));
			}
		}

		// The first line is the count; each entry after it is an ein file and a local name split
		// by a tab.
		ServiceIni service = new ServiceIni(reader("2\nTW.ein\tTaipei\nKH.ein\tKaohsiung\n"));
		assertEquals(2, service.getVaule());
		assertEquals("KH.ein", service.get(1).getEinFile());
		assertEquals("Kaohsiung", service.get(1).getLocal());
		try {
			new ServiceIni(reader("2\nTW.ein\tTaipei\nKH.ein Kaohsiung\n"));
			fail();
		} catch (InvalidIniFormatException e) {
			// An entry with a space in place of the tab is rejected, and the message quotes that
			// entry.
			assertEquals("parse error (at line: 2): KH.ein Kaohsiung", e.getMessage());
		}
	}

	private static CommandIni ini(String text) throws Exception {
		return new CommandIni(reader(text));
	}

	/**
	 * Text is turned into UTF-8 bytes and read back as UTF-8, so the Chinese entries reach the
	 * readers unchanged.
	 */
	private static InputStreamReader reader(String text) {
		return new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
	}
}
