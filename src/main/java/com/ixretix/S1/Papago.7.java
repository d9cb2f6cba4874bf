package com.ixretix.S1;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.SensorListener;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.pelnevan.M7.PapagoJNI;
import com.ixretix.s1OBU.R;
import java.io.IOException;
import tw.com.velrenia.geo.ProfilePoiGpsDataData;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.MSG;

/**
 * Activity that also takes sensor, APK download and NMEA player callbacks. onCreateDialog below
 * builds every dialog it shows, keyed by numeric id. The Activity caches each dialog by id after
 * its first creation, so a case runs again only if that dialog is removed.
 */
public class Papago extends Activity implements
		SensorListener, ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {

	/**
	 * Static, so every instance of this activity shares one map handle and one status. The 14807
	 * retry path sends requests through both.
	 */
	private static IMap _iMap;
	private static PapagoStatus _papagoStatus = null;

	private Intent intent;

	/**
	 * Read when the 14790 OK button is pressed, not when the dialog is built, so a later value
	 * still reaches cbDownloadTMCFileHandler.
	 */
	private int nRetCode;

	// progress dialogs
	ProgressDialog progressDialog_DownloadAPK;
	/**
	 * Several download and update paths dismiss this wait dialog before their own progress dialog
	 * appears.
	 */
	ProgressDialog progressDialog_WaitingConnection;
	ProgressDialog progressDialog_DownloadOrganicS2Folder;
	ProgressDialog progressDialog_Downloadmap;
	ProgressDialog progressDialog_WaitingGetimei;

	/**
	 * Holds the 14807 retry dialog after it is built.
	 */
	AlertDialog pending_msg;

	/**
	 * Separates the fixed download prompt from mUStrResult in the 14806 message.
	 */
	public static final String lineSeparator = System
			.getProperty("line.separator");

	// street view position
	static double m_dStreetViewLat;
	static double m_dStreetViewLon;

	/**
	 * Reassigned each time 14791 or 14792 is built. The OK listener reads this field when clicked,
	 * so it always sees the most recently inflated field.
	 */
	private static EditText mUserDialogText;
	/**
	 * Reset to 0 whenever the input, system message or GPS setting dialog closes by a button.
	 * Nothing here sets it non-zero.
	 */
	private static int mUShowEditDialog = 0;
	/**
	 * Gates the map download in 14805. While it is false, the download is never started and 14838
	 * is shown instead.
	 */
	private boolean apiPassed = false;
	/**
	 * Message text for 14790, 14806 and 14807. It is captured when the dialog is first built, so
	 * changing it afterwards does not change a cached dialog.
	 */
	private static String mUStrResult;

	/**
	 * Press counter for the 14807 retry button. It starts at 1, and the restart triggers when a
	 * press finds it at 5 or more.
	 */
	public static int retryFlag = 1;
	/**
	 * Cleared only when the 14807 retry path restarts the initial download.
	 */
	public static boolean Dialogflag = true;

	// chech verion
	static ProgressDialog Watting_Checkversion_Dlg = null;
	/**
	 * Static like the version-check dialog above, so both outlive any one activity instance.
	 * Several cases dismiss the version-check one before showing their own.
	 */
	static ProgressDialog Watting_Upgrade_Dlg = null;

	/**
	 * Registered in 14805 and never unregistered in this method.
	 */
	private BroadcastReceiver mWifiBroadcastReceiver;
	private BroadcastReceiver mMobileNetworkBroadcastReceiver;
	/**
	 * Set true right after both network receivers are registered in 14805.
	 */
	static boolean g_isUnregister = false;

	/**
	 * Builds the dialog for an id and returns it. Several progress and service pack cases call
	 * show() themselves before returning, so they are already visible when returned. Unknown ids
	 * return null, and showDialog then shows nothing.
	 */
	@Override
	protected Dialog onCreateDialog(int iTest) {
		// Stays null unless a case returns its own dialog.
		Dialog dg = null;
		switch (iTest) {

		// ##################################################//
		// --- Input character
		// ##############################################//
		case 14791:
		// Both ids build the same text-entry dialog.
		case 14792:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_ime_text, null);
			// Must be looked up on the freshly inflated view, because each creation inflates a new
			// layout.
			mUserDialogText = (EditText) textEntryView
					.findViewById(R.id.username_edit);
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.edit_icon)
					.setTitle(R.string.alert_dialog_ime_text)
					.setView(textEntryView)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// If the native side is not initialised, the typed text is
									// dropped and the dialog still closes.
									if (PapagoJNI.init)
										PapagoJNI.cbEditInput(mUserDialogText
												.getText().toString());
									dialog.dismiss();
									mUShowEditDialog = 0;
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mUShowEditDialog = 0;
									// Cancel reports a fixed marker string instead of typed text,
									// so the callback receives a different value from any OK press
									// with real input.
									if (PapagoJNI.init)
										PapagoJNI.cbEditInput("**1**");
									dialog.dismiss();
								}
							}).create();

		// ##################################################//
		// --- System message
		// ##############################################//

		case 14797:
			// System message whose title, content and button labels come from static fields on
			// PapagoJNI, read once at first creation.
			AlertDialog.Builder mSysMsgDialog = new AlertDialog.Builder(
					Papago.this);
			mSysMsgDialog.setIcon(R.drawable.s1_title);
			// mSysDialog_Title must be non-null here. An empty title falls back to the resource
			// title.
			if (PapagoJNI.mSysDialog_Title.length() > 0)
				mSysMsgDialog.setTitle(PapagoJNI.mSysDialog_Title);
			else
				mSysMsgDialog.setTitle(R.string.notice_title);

			// mSysDialog_Content must be non-null. Two token values map to localised resource
			// strings, and any other content is shown verbatim.
			if (PapagoJNI.mSysDialog_Content.equals("NATIVE001"))
				mSysMsgDialog.setMessage(R.string.alert_dialog_nativemsg001);
			else if (PapagoJNI.mSysDialog_Content.equals("NATIVE002"))
				mSysMsgDialog.setMessage(R.string.alert_dialog_nativemsg002);
			else
				mSysMsgDialog.setMessage(PapagoJNI.mSysDialog_Content);

			mSysMsgDialog.setPositiveButton(PapagoJNI.mSysDialog_PosBtnText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (PapagoJNI.init)
								PapagoJNI.cbSysDialogOK();
							mUShowEditDialog = 0;
							dialog.dismiss();
						}
					});
			// A null negative label means the dialog has only the positive button.
			if (PapagoJNI.mSysDialog_PNegBtnText != null) {
				mSysMsgDialog.setNegativeButton(
						PapagoJNI.mSysDialog_PNegBtnText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (PapagoJNI.init)
									PapagoJNI.cbSysDialogCancel();
								mUShowEditDialog = 0;
								dialog.dismiss();
							}
						});
			}
			return mSysMsgDialog.create();

			// --- iPoi
		case 14804:
			// Fixed sample destination. Name and coordinates come from the code, not from user
			// input.
			final ProfilePoiGpsDataData profilePoiGpsDataData = new ProfilePoiGpsDataData();
			profilePoiGpsDataData.name = "示範地點";
			profilePoiGpsDataData.gpsDataData.x = 121574494;
			profilePoiGpsDataData.gpsDataData.y = 25075904;

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_iPoi_NewDest)
									+ profilePoiGpsDataData.name)
					.setPositiveButton(R.string.alert_dialog_iPoi_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
									PapagoJNI
											.iPoiP2pNewDest(profilePoiGpsDataData);
								}
							})
					.setNegativeButton(R.string.alert_dialog_iPoi_GetCurrent,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
									// The search uses fixed sample fields, and it is sent after
									// the dialog is dismissed.
									final ProfilePoiGpsDataData d = new ProfilePoiGpsDataData();
									d.name = "長庚醫院";
									d.tel = "00000000";
									d.address = "範例路1";
									PapagoJNI.iPoiP2pSearch(d);
								}
							}).create();

		// --- end of iPoi

			// ##################################################//
			// --- get GPS setting
			// ##############################################//
		case 14794:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_gpssetting)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									cmdOpenSetting();
									mUShowEditDialog = 0;
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mUShowEditDialog = 0;
									dialog.dismiss();
								}
							}).create();

			// ##################################################//
			// --- Warning DEV_BASIC for S1
			// ##############################################//
		case 14789:
			// Message is prefix, screen size and suffix. For example, a width of 800 and a height
			// of 480 gives prefix + "800x480" + suffix. OK then exits.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_nonsupportdev1)
									+ PapagoJNI.width
									+ "x"
									+ PapagoJNI.height
									+ getResources().getString(
											R.string.alert_dialog_nonsupportdev2))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- TMC download result
			// ##############################################//
		case 14790:
			// mUStrResult is captured when the dialog is built, but nRetCode is read at click
			// time.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(mUStrResult)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									PapagoJNI.cbDownloadTMCFileHandler(nRetCode);
								}
							}).create();

			// ##################################################//
			// --- Warning DEV_RESOLUTION for S1
			// ##############################################//
		case 14801:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_nonsupportdev3))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- Warning non-supported product for S1
			// ##############################################//
		case 14799:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(
							getResources().getString(
									R.string.alert_dialog_nonsupportproduct))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- check No Sdcard
			// ##############################################//
		case 14793:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_nosdcard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- overdue
			// ##############################################//
		case 14800:
			// Both back-key cancel and OK exit, so this dialog has no path that keeps the app
			// running.
			DialogInterface.OnCancelListener d7Listener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.alert_dialog_OverDueTilte)
					.setMessage(R.string.alert_dialog_OverDueContext)
					.setOnCancelListener(d7Listener)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

			// ##################################################//
			// --- check map
			// ##############################################//
		case 14837:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.icon_logo)
					.setTitle(R.string.notice_title)
					.setMessage("檢查到新版地圖，要更新嗎？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// AlertDialog buttons dismiss on click, so no explicit dismiss
									// is needed here or in the empty Cancel handler.
									mapUpdate(2);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			// ##################################################//
			// --- download map
			// ##############################################//
		case 14806:
			/* pop up process bar */
			if (progressDialog_WaitingConnection != null)
				progressDialog_WaitingConnection.dismiss();
			// Together with the check above, closes any connection or version-check wait dialog
			// before the download bar appears.
			if (Watting_Checkversion_Dlg != null)
				Watting_Checkversion_Dlg.dismiss();

			DialogInterface.OnCancelListener l = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the download bar asks for confirmation through 14798 instead
					// of stopping anything directly.
					showDialog(14798);
				}

			};

			Resources res = getResources();
			// Message is prefix + postfix + line separator + mUStrResult, fixed at first creation.
			String message = res
					.getString(R.string.iMapDownloadProgressMessagePrefix)
					+ res.getString(R.string.iMapDownloadProgressMessagePostfix)
					+ lineSeparator + mUStrResult;
			progressDialog_Downloadmap = new ProgressDialog(Papago.this);
			progressDialog_Downloadmap.setIcon(R.drawable.s1_title);
			progressDialog_Downloadmap.setTitle(R.string.notice_title);
			progressDialog_Downloadmap
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_Downloadmap.setMessage(message);
			// The bar is shown here, before it is returned. The cancel listener is attached
			// afterwards and still takes effect, because it is set before any cancel can occur.
			progressDialog_Downloadmap.show();
			progressDialog_Downloadmap.setOnCancelListener(l);

			return progressDialog_Downloadmap;

			// ##################################################//
			// --- confirm cancel of download
			// ##############################################//
		case 14798:
			// Not cancelable, so the user must pick Yes or No.
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_comfirm_cancel_mapdownload)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_iPoi_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Yes moves the task to the background rather than finishing
									// the activity.
									moveTaskToBack(true);
								}
							})
					.setNegativeButton(R.string.alert_dialog_iPoi_No,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* pop up process bar */
									if (progressDialog_Downloadmap != null)
										progressDialog_Downloadmap.show();

									// Every download bar created so far is shown again, not only
									// the one that was cancelled.
									if (progressDialog_DownloadAPK != null)
										progressDialog_DownloadAPK.show();

									if (progressDialog_DownloadOrganicS2Folder != null)
										progressDialog_DownloadOrganicS2Folder
												.show();

									dialog.dismiss();

								}
							}).create();
			// end

			// #############################################//
			// --- Download AP
			// ##########################################//
		case 14829:
			{
				/* pop up process bar */
				if (progressDialog_WaitingConnection != null)
					progressDialog_WaitingConnection.dismiss();
				if (Watting_Checkversion_Dlg != null)
					Watting_Checkversion_Dlg.dismiss();

				DialogInterface.OnCancelListener lS2 = new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						showDialog(14798);
					}

				};

				Resources resS2 = getResources();
				String messageS2 = resS2
						.getString(R.string.DownloadAPKProgressMessagePrefix)
						+ resS2.getString(R.string.iMapDownloadProgressMessagePostfix);
				progressDialog_DownloadAPK = new ProgressDialog(Papago.this);
				progressDialog_DownloadAPK.setIcon(R.drawable.s1_title);
				progressDialog_DownloadAPK.setTitle(R.string.notice_title);
				progressDialog_DownloadAPK
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog_DownloadAPK.setMessage(messageS2);
				// Max and progress both start at zero.
				progressDialog_DownloadAPK.setMax(0);
				progressDialog_DownloadAPK.setProgress(0);

				progressDialog_DownloadAPK.show();
				progressDialog_DownloadAPK.setOnCancelListener(lS2);
			}

			return progressDialog_DownloadAPK;
			// ##################################################//
			// --- download organic s2 map folder (director name)
			// ##############################################//
		case 14834:
			DialogInterface.OnCancelListener l_organicS2 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(14798);
				}

			};

			Resources res_organic_s2 = getResources();
			String message_organic_s2 = res_organic_s2
					.getString(R.string.alert_dialog_download_organicS2);
			progressDialog_DownloadOrganicS2Folder = new ProgressDialog(
					Papago.this);
			progressDialog_DownloadOrganicS2Folder
					.setIcon(R.drawable.s1_title);
			progressDialog_DownloadOrganicS2Folder
					.setTitle(R.string.notice_title);
			progressDialog_DownloadOrganicS2Folder
					.setMessage(message_organic_s2);
			progressDialog_DownloadOrganicS2Folder.setMax(0);
			progressDialog_DownloadOrganicS2Folder.setProgress(0);
			// Not cancelable, so back does nothing here. The cancel listener below fires only if
			// cancel() is called from code.
			progressDialog_DownloadOrganicS2Folder.setCancelable(false);
			progressDialog_DownloadOrganicS2Folder
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_DownloadOrganicS2Folder.show();
			progressDialog_DownloadOrganicS2Folder
					.setOnCancelListener(l_organicS2);

			return progressDialog_DownloadOrganicS2Folder;

			// ##################################################//
			// --- No organic s2 map folder (director name)
			// ##############################################//
		case 14833:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_no_organics2)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SystemExit();
									dialog.dismiss();
								}
							}).create();

			// ##################################################//
			// --- download map S2
			// ##############################################//
		case 14836:
			DialogInterface.OnCancelListener l_mapS2 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(14798);
				}

			};

			String message_mapS2 = getResources().getString(
					R.string.alert_dialog_download_mapS2);
			progressDialog_Downloadmap = new ProgressDialog(Papago.this);
			progressDialog_Downloadmap.setIcon(R.drawable.icon_logo);
			progressDialog_Downloadmap.setTitle(R.string.notice_title);
			progressDialog_Downloadmap.setMessage(message_mapS2);
			progressDialog_Downloadmap.setMax(0);
			progressDialog_Downloadmap.setProgress(0);
			// Unlike 14834, this bar can be cancelled with back, which leads to the 14798
			// confirmation.
			progressDialog_Downloadmap.setCancelable(true);
			progressDialog_Downloadmap
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_Downloadmap.show();
			progressDialog_Downloadmap.setOnCancelListener(l_mapS2);

			return progressDialog_Downloadmap;

			// ##################################################//
			// --- Internet needed
			// ##############################################//
		case 14827:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.InternetNeeded)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

			// ##################################################//
			// --- download failed, Internet needed
			// ##############################################//
		case 14838:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.icon_logo)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setMessage(R.string.iMapDownloadErrorInternetNeeded)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).create();

			// ##################################################//
			// --- StreetView
			// ##############################################//
		case 14802:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_streetviewMessage)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									OpenStreetView(m_dStreetViewLon,
											m_dStreetViewLat, false);// 此地點的GPS
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			// end StreetView

			// ##################################################//
			// --- start record
			// ##############################################//

		case 14803:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_startrecordMessage)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							}).create();

			// ##################################################//
			// --- Check Netowkr State
			// ##############################################//
		case 14805:

			DialogInterface.OnCancelListener e = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// With a telephony service, this dialog is built and shown here, and that same
				// dialog is returned. The second builder below runs only when the service is null.
				return new AlertDialog.Builder(Papago.this)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.alert_dialog_downmapfile_usingnerwork)
						.setOnCancelListener(e)
						.setPositiveButton(R.string.usingWifiDownloadMap,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										dialog.dismiss();

										// This positive button starts the download without
										// registering the network receivers. The negative button
										// does register them.
										if ((haveInternet())
												&& (isWifiEnabled())) {// if wifi is on
											if (!apiPassed) {// if download api is not ok
												showDialog(14838);
											} else {
												mapUpdate(1);
											}

										} else {
											showDialog(14827);
										}

									}
								})
						.setNegativeButton(R.string.using3GandWifiDownloadMap,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										IntentFilter filter = new IntentFilter();

										filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
										registerReceiver(mWifiBroadcastReceiver,
												filter);

										IntentFilter filter1 = new IntentFilter();

										filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
										registerReceiver(
												mMobileNetworkBroadcastReceiver,
												filter1);

										// Marks that both receivers were registered on this path.
										g_isUnregister = true;

										if ((haveInternet())
												&& (isWifiEnabled())) {// if wifi is on
											if (!apiPassed) {// if download api is not ok
												showDialog(14838);
											} else {
												mapUpdate(1);
											}

										} else {
											showDialog(14827);
										}
									}
								}).show();
			}
			// Reached only when no telephony service exists. This variant has only a positive
			// button, and that button registers the receivers.
			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_downmapfile_usingnerwork)
					.setOnCancelListener(e)
					.setPositiveButton(R.string.usingWifiDownloadMap,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									IntentFilter filter = new IntentFilter();

									filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
									registerReceiver(mWifiBroadcastReceiver,
											filter);

									IntentFilter filter1 = new IntentFilter();

									filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
									registerReceiver(
											mMobileNetworkBroadcastReceiver,
											filter1);

									g_isUnregister = true;

									if ((haveInternet())
											&& (isWifiEnabled())) {// if wifi is on
										if (!apiPassed) {// if download api is not ok
											showDialog(14838);
										} else {
											mapUpdate(1);
										}

									} else {
										showDialog(14827);
									}
								}
							}).show();

		// ##################################################//
		// --- Update APK and exit
		// ##############################################//
		case 14813:

			DialogInterface.OnCancelListener q = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Process pr = null;
					try {
						// The updater is started through the shell. The one-second sleep gives the
						// command time before its process handle is destroyed, and the app then
						// exits.
						pr = Runtime
								.getRuntime()
								.exec("am start -n com.ixretix.S1.update/com.ixretix.S1.update.PapagoUpdate");
						Thread.sleep(1000);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (pr != null)
							pr.destroy();
						Log.d("", "Done");
					}
					// Cancelling with back also launches the updater and exits, the same as
					// pressing OK.
					dialog.dismiss();
					SystemExit();
				}

			};
			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.alert_dialog_UpdateApk)
					.setMessage(R.string.alert_dialog_UpdateApkContext)
					.setOnCancelListener(q)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Process pr = null;
									try {

										pr = Runtime
												.getRuntime()
												.exec("am start -n com.ixretix.S1.update/com.ixretix.S1.update.PapagoUpdate");
										Thread.sleep(1000);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InterruptedException e) {
										e.printStackTrace();
									} finally {
										if (pr != null)
											pr.destroy();
										Log.d("", "Done");
									}
									dialog.dismiss();

									SystemExit();
								}
							}).create();

		// ##################################################//
		// --- dialog which check clipboard
		// ##############################################//
		case 14809:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.Alter_DIALOG_Clipboard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							})
					.setNegativeButton(
							R.string.alert_dialog_clean_Clipboard,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

		// ##################################################//
		// --- Waitting for connection
		// ##############################################//
		case 14810:
			DialogInterface.OnCancelListener h = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showDialog(14798);
				}

			};

			Resources res1 = getResources();
			String message1 = res1
					.getString(R.string.alert_dialog_waitforconnection);
			progressDialog_WaitingConnection = new ProgressDialog(Papago.this);
			progressDialog_WaitingConnection.setIcon(R.drawable.s1_title);
			progressDialog_WaitingConnection.setTitle(R.string.notice_title);
			progressDialog_WaitingConnection.setMessage(message1);
			progressDialog_WaitingConnection.setCancelable(false);
			progressDialog_WaitingConnection
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog_WaitingConnection.show();
			return progressDialog_WaitingConnection;

		// ##################################################//
		// --- Re-try for map
		// ##############################################//
		case 14811:

			DialogInterface.OnCancelListener l01 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_DIALOG_MSG_Retry)
					.setOnCancelListener(l01)
					.setPositiveButton(R.string.alert_dialog_iPoi_Yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									showDialog(14805);
								}

							})
					.setNegativeButton(R.string.alert_dialog_iPoi_No,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

		// ##################################################//
		// --- memory space not enough
		// ##############################################//
		case 14812:

			DialogInterface.OnCancelListener l0 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.Alter_DIALOG_SPACE_NOT_ENOUGH)
					.setOnCancelListener(l0)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									SystemExit();
									dialog.dismiss();
								}
							}).create();

		// ##################################################//
		// --- Update old APK
		// ##############################################//
		case 14814:

			DialogInterface.OnCancelListener l3 = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Back-key cancel and the Cancel button run the same commands to delete the
					// old package file.
					try {
						Runtime.getRuntime().exec("su");
						Runtime.getRuntime().exec(
								"rm /mnt/sdcard/Navi/update/WayGO260.apk");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setTitle(R.string.alert_dialog_UpdateApk)
					.setMessage(R.string.alert_dialog_UpdateOldApkContext)
					.setOnCancelListener(l3)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Process pr = null;
									try {
										pr = Runtime
												.getRuntime()
												.exec("am start -n com.ixretix.S1.update/com.ixretix.S1.update.PapagoUpdate");
										Thread.sleep(1000);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InterruptedException e) {
										e.printStackTrace();
									} finally {
										if (pr != null)
											pr.destroy();
										Log.d("", "Done");
									}
									dialog.dismiss();

									SystemExit();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Runtime.getRuntime().exec("su");
										Runtime.getRuntime().exec(
												"rm /mnt/sdcard/Navi/update/WayGO260.apk");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).create();

		// ~~~~~~~~~~~~~~
		// --- iMap Update
		// ~~~~~~~~~~~~~~

		case 14820:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setCancelable(false)
					.setMessage(
							R.string.dialogIMapUpdateBeginOptionsPromptMessage)
					.setPositiveButton(
							R.string.dialogIMapUpdateBeginOptionsShowMe,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									if (progressDialog_WaitingConnection != null)
										progressDialog_WaitingConnection
												.dismiss();
									if (Watting_Checkversion_Dlg != null)
										Watting_Checkversion_Dlg.dismiss();

									// The wait dialogs are closed first, then the request is sent,
									// and only then are the state and notify event set.
									sendBeginInitialDownloadReqForIMapUpdate();
									PapagoStatus ps = getPapagoStatus();
									ps.state(PapagoStatus.STATE.IMAP_INITIALDOWNLOADING);
									ps.notifyEvent(PapagoStatus.NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
								}

							})
					.setNegativeButton(
							R.string.dialogIMapUpdateBeginOptionsNotNow,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									if (progressDialog_WaitingConnection != null)
										progressDialog_WaitingConnection
												.dismiss();
									if (Watting_Checkversion_Dlg != null)
										Watting_Checkversion_Dlg.dismiss();
								}

							}).create();

		case 14821:

			String message3 = getResources().getString(
					R.string.alert_dialog_waittingchackversion);
			Watting_Checkversion_Dlg = new ProgressDialog(Papago.this);
			Watting_Checkversion_Dlg.setIcon(R.drawable.s1_title);
			Watting_Checkversion_Dlg.setTitle(R.string.notice_title);
			Watting_Checkversion_Dlg.setMessage(message3);
			Watting_Checkversion_Dlg.setMax(100);
			Watting_Checkversion_Dlg.setProgress(0);
			Watting_Checkversion_Dlg
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Watting_Checkversion_Dlg.setCancelable(true);
			Watting_Checkversion_Dlg.show();
			return Watting_Checkversion_Dlg;

		case 14822:

			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.toastIMapUpdateCompleteSuccess)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The process ends here.
									System.exit(0);
									dialog.dismiss();
								}
							}).create();

		case 14823:

			String message5 = getResources().getString(
					R.string.iMapUpdateDialogMessageUpgradeProgress);
			Watting_Upgrade_Dlg = new ProgressDialog(Papago.this);
			Watting_Upgrade_Dlg.setIcon(R.drawable.s1_title);
			Watting_Upgrade_Dlg.setTitle(R.string.notice_title);
			Watting_Upgrade_Dlg.setMessage(message5);
			Watting_Upgrade_Dlg.setMax(100);
			Watting_Upgrade_Dlg.setProgress(0);
			Watting_Upgrade_Dlg
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Watting_Upgrade_Dlg.setCancelable(true);
			Watting_Upgrade_Dlg.show();
			return Watting_Upgrade_Dlg;

		case 14824:

			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.iMapUpdateToastAlreadyUpToDate)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		case 14807:

			DialogInterface.OnCancelListener iMapRetry = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			// Keeps a reference to the retry dialog in pending_msg as well as returning it.
			return pending_msg = new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setOnCancelListener(iMapRetry)
					.setMessage(mUStrResult)
					.setPositiveButton(
							R.string.Alter_Dialog_Btn_ContiuneTry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// after several retries, restart the initial download
									if (retryFlag < 5) {
										// Starting from 1, presses one to four only count up to 5,
										// and the fifth press restarts the initial download. After
										// the reset to 0, the next restart takes six presses.
										retryFlag = retryFlag + 1;
									} else {
										// Resetting the counter and sending a fresh initial
										// download request over Wi-Fi only replaces the current
										// download attempt.
										retryFlag = 0;
										Dialogflag = false;

										iMapRetry();
										IMap.BeginInitialDownloadReq q = new IMap.BeginInitialDownloadReq(
												true, IMap.AllowedNetworkTypes.WIFI,
												IMap.OperationType.IMAP_DOWNLOAD);
										_iMap.sendMessage(
												MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ
														.ordinal(), q);
										_papagoStatus
												.state(PapagoStatus.STATE.IMAP_INITIALDOWNLOADING);
									}
									// RESUME_REQ is sent on every press, including right after the
									// restart request.
									_iMap.sendMessage(MSG.IMAP.RESUME_REQ
											.ordinal());

									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_quit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

		case 14808:

			DialogInterface.OnCancelListener m4 = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					SystemExit();
				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.iMapDownloadError)
					.setOnCancelListener(m4)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									SystemExit();
								}
							}).create();

		case 14835:
			// Cancel only dismisses. Unlike the other error dialogs here, this one never exits.
			DialogInterface.OnCancelListener EndActivity = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

				}
			};

			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.iMapDownloadErrorReboot)
					.setOnCancelListener(EndActivity)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

								}
							}).create();

		// ================================
		// === service pack
		// ================================
		case 14825:
			{
				AlertDialog servicePackDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_servicepack_dl_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsServicePack();
									}
								}).create();
				// The dialog must be shown first, because its message view and buttons exist only
				// after show(). Before that, findViewById and getButton would not find them.
				servicePackDialog.show();
				// enlarge message and button text
				TextView messageView = (TextView) servicePackDialog
						.findViewById(android.R.id.message);
				Button positiveButton = servicePackDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return servicePackDialog;
			}

		case 14826:
			{
				AlertDialog servicePackDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_servicepack_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_nowinstall,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsServicePack();
									}
								}).create();
				servicePackDialog.show();
				TextView messageView = (TextView) servicePackDialog
						.findViewById(android.R.id.message);
				Button positiveButton = servicePackDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return servicePackDialog;
			}

		// ================================
		// === update APK
		// ================================
		case 14828:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.dialogUpdateAPKBeginOptionsPromptMessage)
					.setCancelable(false)
					.setPositiveButton(
							R.string.dialogIMapUpdateBeginOptionsShowMe,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// On first use, showDialog builds and shows 14829
									// synchronously, so progressDialog_DownloadAPK is set before
									// UpdateAPK runs.
									showDialog(14829);
									UpdateAPK();
								}
							})
					.setNegativeButton(
							R.string.dialogIMapUpdateBeginOptionsNotNow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		case 14830:
			return new AlertDialog.Builder(Papago.this)
					.setIcon(R.drawable.s1_title)
					.setTitle(R.string.notice_title)
					.setMessage(R.string.alert_dialog_DEBUGMODE)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		// ================================
		// === STT2Navi install, then restart the app
		// ================================
		case 14831:
			{
				AlertDialog sttDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_stt2navi_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_nowinstall,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsSTT2Navi();
										Intent intent = new Intent(Papago.this,
												Papago.class);
										// Schedules this activity to start ten seconds from now.
										// Both install dialogs use the same request code with
										// FLAG_CANCEL_CURRENT, so a newer alarm replaces an older
										// pending one.
										PendingIntent activity = PendingIntent
												.getActivity(Papago.this, 87510123,
														intent,
														PendingIntent.FLAG_CANCEL_CURRENT);
										((AlarmManager) getSystemService(ALARM_SERVICE))
												.set(AlarmManager.RTC,
														System.currentTimeMillis() + 10000L,
														activity);
										// The process exits right after scheduling, and the alarm
										// brings the app back. With RTC the alarm does not wake a
										// sleeping device, so it fires when the device next wakes.
										System.exit(0);
									}
								}).create();
				sttDialog.show();
				TextView messageView = (TextView) sttDialog
						.findViewById(android.R.id.message);
				Button positiveButton = sttDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return sttDialog;
			}

		case 14832:
			{
				AlertDialog sttDialog = new AlertDialog.Builder(Papago.this)
						.setIcon(R.drawable.s1_title)
						.setTitle(R.string.notice_title)
						.setMessage(R.string.ids_dialog_stt2navi_dl_install)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getAssetsSTT2Navi();
										Intent intent = new Intent(Papago.this,
												Papago.class);
										PendingIntent activity = PendingIntent
												.getActivity(Papago.this, 87510123,
														intent,
														PendingIntent.FLAG_CANCEL_CURRENT);
										((AlarmManager) getSystemService(ALARM_SERVICE))
												.set(AlarmManager.RTC,
														System.currentTimeMillis() + 10000L,
														activity);
										System.exit(0);
									}
								}).create();
				sttDialog.show();
				TextView messageView = (TextView) sttDialog
						.findViewById(android.R.id.message);
				Button positiveButton = sttDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				messageView.setTextSize(26.0F);
				positiveButton.setTextSize(24.0F);
				return sttDialog;
			}

		// ================================
		// === get IMEI
		// ================================
		case 14839:
			getResources().getString(R.string.alert_dialog_download_mapS2);
			String s_ = "等待讀取imei碼";
			progressDialog_WaitingGetimei = new ProgressDialog(Papago.this);
			progressDialog_WaitingGetimei.setIcon(R.drawable.icon_logo);
			progressDialog_WaitingGetimei.setTitle(R.string.notice_title);
			progressDialog_WaitingGetimei.setMessage(s_);
			progressDialog_WaitingGetimei.setCancelable(true);
			progressDialog_WaitingGetimei
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_WaitingGetimei.show();
			return progressDialog_WaitingGetimei;

		default:
			break;
		}
		// Null for any id not handled above.
		return dg;
	}
}
