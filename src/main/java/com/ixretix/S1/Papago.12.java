package com.ixretix.S1;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;
import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.objs.VersionData;
import com.ixretix.s1OBU.R;
import java.util.Observable;
import java.util.Observer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.MSG;
import tw.com.velrenia.util.HelperUtil;

public class Papago extends Activity implements SensorListener,
        ApkDownloader.taskCallback, NmeaPlayer.NmeaPlayerCallback {
    static Context context;
    public static DisplayMetrics dsporg = new DisplayMetrics();

    /**
     * A value of 1 marks that a newer APK is waiting. It is only compared against 1.
     */
    static int m_bIsAPKNeedUpdate = 0;

    static ProgressDialog Watting_Checkversion_Dlg = null;
    static ProgressDialog Watting_Upgrade_Dlg = null;

    public VersionData serverVersionData;

    // State machine(s) of Papago activity.
    static public class PapagoStatus extends Observable {

        enum NotifyEvent {
            INVALID,
            UPDATE_PERCENTAGE,
            ENTER_IMAP_UPDATE_UPGRADING,
            ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
            EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
            PEND_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
            EMAILBOX_NOT_YET_VALIDATED,
            ALREADY_UP_TO_DATE,
            USER_APPROVAL_NEEDED,
            PROMPT_USER_NEEDED,
            PROMPT_USER_NEEDED_SERVICE_CEASED
        }

        PapagoStatus(Papago papago) {
            _papagoLifeActivity = papago;

            _state = STATE.NULL;

            // Progress;
            _percentage = 0;
            // The default maximum is 100, so a value in _percentage reads as a percent until
            // percentageMax changes it.
            _percentageMax = 100;

            // IMap related.
            _iMapPendingProc = IMap.PendingProc.NONE;
            _proceedingIndOpType = IMap.ProceedingInd.OpType.INVALID;
            _pendingCauseMessage = null;
            _promptMessageFromServer = null;

            // State change event.
            _notifyEvent = NotifyEvent.INVALID;
        }

        /**
         * The old state's exit runs before the field changes and the new state's entry runs after
         * it. A move to the same state still runs both. _state starts as NULL, never null, so the
         * first exit call is always made on a real constant.
         */
        public void state(STATE state) {
            HelperUtil.LogD(_LOG_TAG, "Transitting to " + state.name()
                    + ", from = " + _state.name());

            _state.exit(this);
            _state = state;
            _state.entry(this);
        }

        STATE state() {
            return (_state);
        }

        /**
         * Both progress setters notify observers with UPDATE_PERCENTAGE, so a bar can redraw after
         * either one changes.
         */
        private void percentage(int percentage) {
            _percentage = percentage;

            notifyEvent(NotifyEvent.UPDATE_PERCENTAGE);
        }

        int percentage() {
            return (_percentage);
        }

        private void percentageMax(int percentageMax) {
            _percentageMax = percentageMax;

            notifyEvent(NotifyEvent.UPDATE_PERCENTAGE);
        }

        int percentageMax() {
            return (_percentageMax);
        }

        private void proceedingIndOpType(IMap.ProceedingInd.OpType opType) {
            _proceedingIndOpType = opType;
        }

        IMap.ProceedingInd.OpType proceedingIndOpType() {
            return (_proceedingIndOpType);
        }

        private void pendingCauseMessage(String pendingCauseMessage) {
            _pendingCauseMessage = pendingCauseMessage;
        }

        String pendingCauseMessage() {
            return (_pendingCauseMessage);
        }

        private void promptMessageFromServer(String promptMessageFromServer) {
            _promptMessageFromServer = promptMessageFromServer;
        }

        String promptMessageFromServer() {
            return (_promptMessageFromServer);
        }

        Papago papagoLifeActivity() {
            return (_papagoLifeActivity);
        }

        void notifyEvent(NotifyEvent notifyEvent) {
            _notifyEvent = notifyEvent;
            stateChanged();
        }

        NotifyEvent notifyEvent() {
            return (_notifyEvent);
        }

        private void stateChanged() {
            setChanged();
            notifyObservers();
        }

        /**
         * Any observer added here is notified at once. It can read the current state, progress and
         * the last NotifyEvent without waiting for the next change. The last event is never
         * cleared, so a late observer sees that old event again.
         */
        @Override()
        public void addObserver(Observer observer) {
            super.addObserver(observer);

            stateChanged();
        }

        private static final String _LOG_TAG = "PapagoStatus";

        /**
         * Each state handles the same four inputs. "Illegal" and "ignored" inputs are both only
         * logged; the two differ only in the log text.
         */
        enum STATE {
            NULL {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            IMAP_INITIALDOWNLOADING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            RUNNING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    // The result of this comparison is not used.
                    _iMapCurrVersion.equals("nlnn");

                    // Start an update check only when no exit prompt is pending.
                    if (iMapUpdateExitPrompt() == IMapUpdateExitPrompt.NULL) {
                        intCommonHandleTriggerIMapUpdateInd(papago);
                    } else {
                        handleIgnoreMessage(papago, null);
                    }
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            RUNNING_IMAP_UPDATE_CHECKING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIgnoreMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    // Leaving the checking state comes first, so that
                    // intUserApprovalNeededOrAutoStart below can move on to
                    // RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING. Setting RUNNING after that call
                    // would overwrite the new state, and observers notified below would see the
                    // wrong state.
                    _papagoStatus.state(RUNNING);

                    // Save the update availability in the preferences.
                    if (checkUpdateCnf.isAvailable) {
                        papago.getSharedPreferences(
                                "com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE).edit()
                                .putBoolean(
                                        (papago.getResources()
                                                .getString(
                                                        R.string.prefIMapUpdateCheckUpdateRspAvailable)),
                                        true).commit();
                        // This static flag mirrors the stored availability preference for code
                        // that does not read preferences.
                        bIMAPUpdate = true;
                        papago.getSharedPreferences(
                                "com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(
                                        papago.getResources()
                                                .getString(
                                                        R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                                        false).commit();

                        // A null or empty server prompt goes to approval or auto start. A
                        // non-empty prompt is shown only while
                        // IMapPreferenceActivity.hasNeedValidate is false. Otherwise only the
                        // preferences above change.
                        if ((checkUpdateCnf.promptMessageFromServer == null)
                                || (checkUpdateCnf.promptMessageFromServer
                                .length() <= 0)) {
                            intUserApprovalNeededOrAutoStart(papago);
                        } else if (!IMapPreferenceActivity.hasNeedValidate) {
                            _papagoStatus.promptMessageFromServer(
                                    checkUpdateCnf.promptMessageFromServer);
                            _papagoStatus.notifyEvent(
                                    NotifyEvent.PROMPT_USER_NEEDED);

                        }
                    } else {
                        papago.getSharedPreferences(
                                "com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE).edit()
                                .putBoolean(
                                        (papago.getResources()
                                                .getString(
                                                        R.string.prefIMapUpdateCheckUpdateRspAvailable)),
                                        false).commit();
                        bIMAPUpdate = false;
                        // Causes other than the three handled here only store the two preference
                        // flags and notify no observer.
                        if (checkUpdateCnf.notAvailableCause == IMap.CheckUpdateCnf.NotAvailableCause.EMAILBOX_NOT_YET_VALIDATED) {
                            papago.getSharedPreferences(
                                    "com.ixretix.GoPad_preferences",
                                    Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(
                                            papago.getResources()
                                                    .getString(
                                                            R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                                            true).commit();

                            _papagoStatus
                                    .notifyEvent(
                                            NotifyEvent.EMAILBOX_NOT_YET_VALIDATED);
                        } else if (checkUpdateCnf.notAvailableCause == IMap.CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE) {
                            papago.getSharedPreferences(
                                    "com.ixretix.GoPad_preferences",
                                    Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(
                                            papago.getResources()
                                                    .getString(
                                                            R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                                            false).commit();

                            _papagoStatus.notifyEvent(
                                    NotifyEvent.ALREADY_UP_TO_DATE);

                            // A pending APK update, flagged by the value 1, gets dialog 14828. Any
                            // other value gets 14824.
                            if (Papago.m_bIsAPKNeedUpdate == 1)
                                papago.showDialog(14828);
                            else
                                papago.showDialog(14824);

                        } else if (checkUpdateCnf.notAvailableCause == IMap.CheckUpdateCnf.NotAvailableCause.SERVICE_CEASED) {

                            Toast.makeText(
                                    papago.getBaseContext(),
                                    R.string.dialogIMapUpdateBeginOptionsPromptMessageServiceCeased,
                                    Toast.LENGTH_LONG).show();

                            _papagoStatus.promptMessageFromServer(
                                    checkUpdateCnf.promptMessageFromServer);
                            _papagoStatus.notifyEvent(
                                    NotifyEvent.PROMPT_USER_NEEDED_SERVICE_CEASED);

                        }
                    }

                    // Close the version check progress dialog.
                    if (Watting_Checkversion_Dlg != null)
                        Watting_Checkversion_Dlg.dismiss();
                }
            },
            RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    HelperUtil.LogD(_LOG_TAG, "handleTriggerIMapUpdateInd");
                    handleIgnoreMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    // A resume request is forwarded to IMap only while downloading or extracting.
                    // The message is sent as the enum ordinal.
                    _iMap.sendMessage(MSG.IMAP.RESUME_REQ.ordinal());
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            },
            IMAP_UPDATE_UPGRADING_THEN_BOOTUP {
                @Override
                protected void handleTriggerIMapUpdateInd(Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleUpgradeRsp(Papago papago) {
                    _papagoStatus._iMapPendingProc = IMap.PendingProc.NONE;

                    // This finishes the activity that was started for result with request code 1.
                    papago.finishActivity(1);

                    // dismiss Watting_Upgrade_Dlg
                    Watting_Upgrade_Dlg.dismiss();

                    // Upgrade finished: back to RUNNING and initialise Papago again.
                    _papagoStatus.state(RUNNING);
                    _papagoStatus._papagoLifeActivity
                            .CheckServicePackageandInitPapago();
                }

                @Override
                protected void handleIMapPreferenceActivityUserResumeReq(
                        Papago papago) {
                    handleIllegalMessage(papago, null);
                }

                @Override
                protected void handleCheckUpdateCnf(Papago papago,
                                                    IMap.CheckUpdateCnf checkUpdateCnf) {
                    handleIllegalMessage(papago, null);
                }
            };

            private void entry(PapagoStatus status) {
                HelperUtil.LogD(_LOG_TAG, "entry - " + name());
            }

            private void exit(PapagoStatus status) {
                HelperUtil.LogD(_LOG_TAG, "exit - " + name());
            }

            protected abstract void handleTriggerIMapUpdateInd(Papago papago);

            protected abstract void handleUpgradeRsp(Papago papago);

            protected abstract void handleIMapPreferenceActivityUserResumeReq(
                    Papago papago);

            protected abstract void handleCheckUpdateCnf(Papago papago,
                                                         IMap.CheckUpdateCnf checkUpdateCnf);

            /**
             * A null message logs only the state name.
             */
            protected void handleIgnoreMessage(Papago papago, Object message) {
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("Received (legal but ignored) - state = ");
                stringBuilder.append(name());
                if (message != null) {
                    stringBuilder.append(", ");
                    stringBuilder.append("message = ");
                    stringBuilder.append(message.getClass().getName());
                    stringBuilder.append(", ");
                    stringBuilder.append("content = ");
                    stringBuilder.append(message);
                }

                HelperUtil.LogD(_LOG_TAG, stringBuilder.toString());
            }

            protected void handleIllegalMessage(Papago papago, Object message) {
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("Received (illegal) - state = ");
                stringBuilder.append(name());
                if (message != null) {
                    stringBuilder.append(", ");
                    stringBuilder.append("message = ");
                    stringBuilder.append(message.getClass().getName());
                    stringBuilder.append(", ");
                    stringBuilder.append("content = ");
                    stringBuilder.append(message);
                }

                HelperUtil.LogD(_LOG_TAG, stringBuilder.toString());
            }

            /**
             * Hooked in most STATEs' and their relative
             * handleTriggerIMapUpdateInd().
             */
            public void intCommonHandleTriggerIMapUpdateInd(Papago papago) {
                // Only RUNNING does anything here. Every other state falls through the switch with
                // no effect.
                switch (this) {
                    case RUNNING: {
                        // An update is already pending.
                        if (_papagoStatus._iMapPendingProc == IMap.PendingProc.UPDATE) {
                            intUserApprovalNeededOrAutoStart(papago);

                            // We won't issue CHECK_UPDATE_REQ again!
                            break;
                        }

                        boolean isConnected = IsNetWorkConnected();
                        // The mobile-data preference defaults to false, so an unset preference
                        // gives WIFI. The value only goes into the log line below when there is no
                        // connection.
                        IMap.AllowedNetworkTypes allowedNetworkTypes = (papago
                                .getSharedPreferences(
                                        "com.ixretix.GoPad_preferences",
                                        Context.MODE_PRIVATE).getBoolean(
                                papago.getResources()
                                        .getString(
                                                R.string.prefIMapUpdateAllowMobileDataKey),
                                false)) ? IMap.AllowedNetworkTypes.WIFI_AND_MOBILE
                                : IMap.AllowedNetworkTypes.WIFI;

                        // The check request goes out only when a network is connected. If not, the
                        // state stays RUNNING, so a later trigger can try again.
                        if (isConnected) {
                            _iMap.sendMessage(MSG.IMAP.CHECK_UPDATE_REQ
                                    .ordinal());
                            _papagoStatus.state(RUNNING_IMAP_UPDATE_CHECKING);
                        } else {
                            HelperUtil.LogD(_LOG_TAG, "isConnected = "
                                            + false
                                            + ", "
                                            + "allowedNetworkTypes = "
                                            + allowedNetworkTypes.name());
                        }

                        break;
                    }
                }
            }

            protected boolean intIsAuthTokenValid(Papago papago) {
                boolean valid = false;

                SharedPreferences preferences = papago
                        .getSharedPreferences("com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE);
                boolean iMapAutoCheckUpdate = preferences
                        .getBoolean(
                                papago.getResources().getString(
                                        R.string.prefIMapUpdateAutoCheckKey),
                                false);
                // True only when the auto-check preference is on (it defaults to false) and at
                // least one account of the type "com.quaravel.wsfms" exists. An empty account
                // array gives false.
                if ((iMapAutoCheckUpdate == true)
                        && (_accountManager
                        .getAccountsByType("com.quaravel.wsfms").length > 0))
                    valid = true;

                if (valid) {
                    HelperUtil.LogD(_LOG_TAG, "intIsAuthTokenValid() - true");
                } else {
                    HelperUtil.LogD(_LOG_TAG, "intIsAuthTokenValid() - false");
                }

                return (valid);
            }

            protected void intUserApprovalNeededOrAutoStart(Papago papago) {
                SharedPreferences sharedPreferences = papago
                        .getSharedPreferences("com.ixretix.GoPad_preferences",
                                Context.MODE_PRIVATE);
                boolean autoDownload = sharedPreferences.getBoolean(
                        papago.getResources().getString(
                                R.string.prefIMapUpdateUserApprovalNeededKey),
                        true);
                // A true value, which is the default when the preference is unset, shows the
                // prompt and asks observers for approval. Only an explicit false starts the
                // download at once.
                if (true == autoDownload) {
                    _papagoStatus._papagoLifeActivity
                            .startiMapUpdateToastPromptAvailable();

                    _papagoStatus.notifyEvent(NotifyEvent.USER_APPROVAL_NEEDED);
                } else {
                    Toast.makeText(papago.getBaseContext(),
                            R.string.iMapUpdateToastPromptAutoStart,
                            Toast.LENGTH_LONG).show();
                    // The download request is sent first, then the state changes, then observers
                    // are notified. This way observers already see
                    // RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING when the event arrives.
                    papago.sendBeginInitialDownloadReqForIMapUpdate();
                    _papagoStatus
                            .state(
                                    RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);

                    _papagoStatus
                            .notifyEvent(
                                    NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                }
            }
        }

        private STATE _state;
        private Papago _papagoLifeActivity;

        private int _percentage;
        private int _percentageMax;
        private IMap.PendingProc _iMapPendingProc;
        private IMap.ProceedingInd.OpType _proceedingIndOpType;
        private String _pendingCauseMessage;
        private String _promptMessageFromServer;
        private NotifyEvent _notifyEvent;
    }

    public enum IMapUpdateExitPrompt {
        NULL,
        RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING,
        RUNNING_IMAP_UPDATE_WAIT_FOR_UPGRADE
    }

    private enum IMapMessageReceptionStatus {
        INVALID,
        PROCEEDING_IND_RECEIVED,
        PENDING_IND_RECEIVED,
        COMPLETE_IND_RECEIVED,
        ABORT_CNF_RECEIVED,
        PROGRESS_IND_RECEIVED
    }

    public static String _iMapCurrVersion = null;
    private static AccountManager _accountManager;
    private static IMap _iMap;
    private static PapagoStatus _papagoStatus = null;

    private ActivityHandler mHandler;

    public static boolean bIMAPUpdate = false;

    enum DebugType {
        LogFile, PrintInLogCat, DoNothing, ShowBubbleMessage
    }

    public enum GPSReceiverType {
        AUTOSWITCH, RECEIVE_NMEA, RECEIVE_ANDROIDSTRUCT, READ_NMEAFILE
    }

    public class BGUpdateMapThread extends Thread {
        private Context mContext;
        boolean bRunning = false;
        private int m_nWidth = 0;
        private int m_nHeight = 0;

        public BGUpdateMapThread(Context context) {
            mContext = context;

            // The screen size is read once, here, so later changes to dsporg do not reach this
            // object.
            m_nWidth = Papago.dsporg.widthPixels;
            m_nHeight = Papago.dsporg.heightPixels;
        }

        public void setRunning(boolean run) {
            bRunning = run;
        }

        public void doStart() {
            setRunning(true);
        }

        public void pause() {
            setRunning(false);
        }

        @Override
        public void run() {
            // The delay in milliseconds is the product of the two JNI values. For example, nowFps
            // 10 and delayLevel 5 give 50 ms.
            long delay = PapagoJNI.nowFps * PapagoJNI.delayLevel;
            // The map is updated when the HUD is not in the foreground, or when this updater is
            // running, and only after PapagoJNI.init is set.
            if ((HUDViewManager.isForeground == false || bRunning == true)
                    && PapagoJNI.init)
                PapagoJNI.LockUpdateMap();
            // Every run posts itself again, so updates repeat until the handler's callbacks for
            // this object are removed. Pausing only skips the update work; the loop keeps going.
            mHandler.postDelayed(this, delay);
        }
    }

	public static class CheckVersionRunnable implements Runnable {

		String cmd = CHECK_VERSION_UPDATE_ALREADY;
		VersionData serverVersionData = null;
		int _appVersion;
		String _mapVersion;
		String _pid;

		// 更新軟體檢查
		static final String CHECK_VERSION_UPDATE_APK = "CHECK_VERSION_UPDATE_APK";
		// 更新地圖檢查
		static final String CHECK_VERSION_UPDATE_MAP = "CHECK_VERSION_UPDATE_MAP";
		// 不需更新
		static final String CHECK_VERSION_UPDATE_ALREADY = "CHECK_VERSION_UPDATE_ALREADY";
		// 更新軟體檢查失敗
		static final String CHECK_VERSION_UPDATE_FAIL = "CHECK_VERSION_UPDATE_FAIL";
		static final String NONE = "NONE";
		VersionManager versionManager;

		/**
		 * This must be called before run(). The pid is appended to the query string as given, and
		 * run() builds its VersionManager from the static context.
		 */
		public void setVersion(int appVersion, String pid, String mapVersion) {
			_pid = pid;
			_appVersion = appVersion;
			_mapVersion = mapVersion;

			versionManager = new VersionManager(context);
			versionManager.setMapVersion(_mapVersion);

		}

		public void run() {

			// The result starts as CHECK_VERSION_UPDATE_ALREADY on every run. It stays that way
			// only when the server answers and neither the APK nor the map needs an update.
			cmd = CHECK_VERSION_UPDATE_ALREADY;

			OkHttpClient client;
			OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			client = builder.build();

			Request request = new Request.Builder().url("https://maps.vendor.example/api/car_factories/map_update?pid=" + _pid).build();

			try {
				// execute() is a blocking OkHttp call, so this runnable has to run off the main
				// thread. On Android a call from the main thread throws. That exception is caught
				// below and ends as CHECK_VERSION_UPDATE_FAIL.
				Response response = client.newCall(request).execute();
				// Any status other than 200 leaves serverVersionData unset, and the check then
				// ends as CHECK_VERSION_UPDATE_FAIL.
				if (response.code() == 200) {
					serverVersionData = VersionData.fromJson(response.body().string());
				}
			} catch (Exception e) {
				Log.e("CheckVersionRunnable", e.toString());
				cmd = CHECK_VERSION_UPDATE_FAIL;
			}
			VersionManager versionManager = new VersionManager(context);
			if (serverVersionData != null) {
				// The APK check comes first, so a needed APK update hides a map update from the
				// same reply. apk_date_no has to be a decimal integer string, or parseInt throws
				// NumberFormatException.
				if (versionManager.isApkNeedUpdate(_appVersion, Integer.parseInt(serverVersionData.getApk_date_no()))) {
					cmd = CHECK_VERSION_UPDATE_APK;
				} else if (versionManager.isMapNeedUpdate(serverVersionData.getMap_version())) {
					cmd = CHECK_VERSION_UPDATE_MAP;
				}
			} else {
				cmd = CHECK_VERSION_UPDATE_FAIL;
			}
		}
	}



}
