/*
 * Settings screen for map-data updates. It loads a preference XML into a named shared-preferences
 * file, shows the installed map version, and manages one account of a fixed type whose stored
 * need-validate flag decides whether a notice entry stays in the update category. Account state
 * comes from AccountManager: the add-account flow runs off the UI thread, auth-token requests go
 * through a callback, and a handler polls every few seconds. All of it ends in
 * _syncAddGoLifeAccountActivityResult, which rewrites the account summary and adds or removes the
 * notice entry. Between onStart and onStop the activity observes Papago.PapagoStatus, and update()
 * turns most notify events into managed progress, resume or approval dialogs or toasts, whose
 * inputs are fields written just before showDialog.
 */
package com.ixretix.S1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.s1OBU.R;

import java.util.Observable;
import java.util.Observer;

import tw.com.velrenia.papago.IMap;
import tw.com.velrenia.papago.MSG;
import tw.com.velrenia.preference.TextPreference;
import tw.com.velrenia.util.HelperUtil;

/**
 * Implements Observer so the Papago status object can push events into update(). Registration
 * lasts only from onStart to onStop, so events raised while the activity is stopped never reach
 * it.
 */
public class IMapPreferenceActivity extends PreferenceActivity implements Observer {
    private static final String _LOG_TAG = "IMapPreferenceActivity";
    /**
     * Request code for the add-account activity, matched in onActivityResult. It has the same
     * value as _DIALOG_VIEW_PROGRESS, but request codes and managed-dialog ids are separate
     * spaces.
     */
    private static final int _GOLIFE_ADD_ACCOUNT = 1;
    /**
     * Managed-dialog ids for showDialog, onCreateDialog and onPrepareDialog. Android keeps one
     * cached dialog per id until removeDialog is called for that id.
     */
    private static final int _DIALOG_VIEW_PROGRESS = 1;
    private static final int _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS = 2;
    private static final int _DIALOG_IS_TO_RESUME = 3;
    private static final int _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT = 4;
    private static final int _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT_SERVICE_CEASED = 5;

    /*
     * References of variables used in this class.
     */
    private PreferenceGroup _prefCatIMapUpdate = null;
    /**
     * These are resolved by key in onCreate. The need-validate entry is later added to or removed
     * from _prefCatIMapUpdate, and whether findPreference on that category still finds it serves
     * as the current need-validate state.
     */
    private CheckBoxPreference _prefIMapUpdateAutoCheck = null;
    private TextPreference _prefIMapUpdateGoLifeAccount = null;
    private TextPreference _prefIMapUpdateGoLifeAccountNeedValidate = null;
    private TextPreference _prefIMapUpdateCurrVer = null;
    /**
     * Created in onCreateDialog and set back to null after removeDialog when download/extract
     * ends, so the next showing builds a fresh dialog. Every other use first checks it for null
     * and isShowing.
     */
    private ProgressDialog _progressDialogViewProgress = null;
    /**
     * These three fields are the progress dialog's inputs. They are written before
     * showDialog(_DIALOG_VIEW_PROGRESS) and read in both onCreateDialog and onPrepareDialog,
     * because a cached dialog is only re-prepared, not rebuilt.
     */
    private int _progressDialogViewProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
    private String _progressMessage = null;
    private int _progressPercentageMax = 100;
    private AlertDialog _alertDialogIsToResume = null;
    /**
     * Pending-cause text for the resume dialog, taken from the status object right before that
     * dialog is shown.
     */
    private String _pendingMsg = null;

    /*
     * Variables to access GoLife services.
     */
    private AccountManager _accountManager;
    /**
     * Last token returned through GoLifeGetAuthTokenCallback. It is kept so it can be invalidated
     * before a new request.
     */
    private String _authToken;
    /**
     * Mirrors the stored need-validate flag. Each sync refreshes it from shared preferences, and
     * onActivityResult writes it directly.
     */
    private boolean _isGoLifeAccountNeedValdiate = true;
    /**
     * Assigned only from the status object in update(), so it stays null until the first status
     * event. The log calls check for null. The dialog button handlers call it unchecked, so they
     * rely on the event cases that assign it before showing those dialogs.
     */
    private Papago _papagoLifeActivity = null;

    /**
     * Static, so the value outlives this instance. It is true while the need-validate entry is in
     * the category, and it gates the not-yet-validated toast in update().
     */
    public static boolean hasNeedValidate = true;

    /**
     * Stays 0 until onCreate stores the SDK level, so the immersive-mode check in
     * onWindowFocusChanged does nothing before onCreate has run.
     */
    private int currentApiVersion = 0;

    // Periodically re-checks whether the GoLife account still needs validation.
    private Handler mCheckAccountValidate = new Handler();
    /**
     * Polling step, first posted 2 s after onCreate. While an account exists, the stored flag is
     * true and the notice entry is shown, it re-syncs and reposts itself every 5 s. Example: entry
     * present and flag true gives a sync and another run 5 s later. Entry absent with flag true
     * sets hasNeedValidate to false, cancels the handler for good and syncs once, and that sync
     * re-adds the entry because the flag is still true.
     */
    private Runnable rCheckAccountValidate = new Runnable() {
        @Override
        public void run() {
            // Preference and checkbox edits are made on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Account[] am = _accountManager.getAccountsByType("com.quaravel.wsfms");
                    // The check requires at least one account of the type and the stored flag,
                    // which defaults to true when the key is missing.
                    if(am != null && am.length > 0 && getSharedPreferences(
                            "com.ixretix.GoPad_preferences", 0).getBoolean(getResources().getString(
                            R.string.prefIMapUpdateGoLifeAccountNeedValdiate), true)) {
                        // A non-null lookup means the notice entry is still shown, which is read
                        // as validation still pending.
                        if(!(_prefCatIMapUpdate.findPreference(
                                getResources().getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey))
                                == null)){
                            hasNeedValidate = true;
                            // Setting the box to the opposite value and back ends on the original
                            // checked state. Each setChecked call writes its value to the shared
                            // preferences along the way.
                            if (_prefIMapUpdateAutoCheck.isChecked()) {
                                _prefIMapUpdateAutoCheck.setChecked(false);
                                _prefIMapUpdateAutoCheck.setChecked(true);
                            } else {
                                _prefIMapUpdateAutoCheck.setChecked(true);
                                _prefIMapUpdateAutoCheck.setChecked(false);
                            }
                            _syncAddGoLifeAccountActivityResult();                         
                            // Only this branch reposts the runnable; every other branch lets
                            // polling stop.
                            mCheckAccountValidate.postDelayed(rCheckAccountValidate, 5000);                           
                        } else {
                            // The entry is already gone, so polling is cancelled and the handler
                            // reference nulled. onDestroy's null check then skips it.
                            hasNeedValidate = false;
                            if(mCheckAccountValidate != null) {
                                mCheckAccountValidate.removeCallbacks(rCheckAccountValidate);
                                mCheckAccountValidate = null;
                            }
                            _syncAddGoLifeAccountActivityResult();                                                        
                        }
                    } else {
                        // No account, or the stored flag is false: if the entry is still shown,
                        // sync once so it matches the stored state, and do not repost.
                        if(!(_prefCatIMapUpdate.findPreference(
                                                    getResources().getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey)) == null)){ 
                            _syncAddGoLifeAccountActivityResult();
                        }
                    }
                }
            });
        }
    };

    /*
     * Listeners on touching preferences.
     */
    Preference.OnPreferenceClickListener _prefIMapUpdateAutoCheckOnClickListener = new Preference.OnPreferenceClickListener() {
        // With an account present, tapping auto-check only re-syncs the account UI and returns
        // false. With none it starts the add-account flow and returns true, and the next sync
        // unchecks the box while no account exists.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            HelperUtil.LogD(_LOG_TAG, "_prefIMapUpdateAutoCheckOnClickListener");
            if(_papagoLifeActivity!=null)
                _papagoLifeActivity.LogError("_prefIMapUpdateAutoCheckOnClickListener");
            // Only the existence of an account is checked here, not its validation state.
            if (_accountManager.getAccountsByType("com.quaravel.wsfms").length > 0) {
                _syncAddGoLifeAccountActivityResult();
                return false;
            }
            _launchAddGoLifeAccountActivity();
            return true;
        }
    };

    /**
     * Tapping the account entry requests a token for the first account of the type, or starts the
     * add-account flow when none exists.
     */
    Preference.OnPreferenceClickListener _prefIMapUpdateGoLifeAccountOnClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            HelperUtil.LogD(_LOG_TAG, "_prefIMapUpdateGoLifeAccountOnClickListener");
            if(_papagoLifeActivity!=null)
                _papagoLifeActivity.LogError("_prefIMapUpdateGoLifeAccountOnClickListener");
            // If GoLife account exists, "GetAuthToken" so that GoLife
            // server
            // knows valid client is using its service; otherwise, launch
            // addAccount Activity to create a new client Account.
            Account[] am = _accountManager.getAccountsByType("com.quaravel.wsfms");
            if (am.length > 0) {
                // Uses an empty token type and notifyAuthFailure false. With a null handler,
                // AccountManager runs the callback on the main thread, and any user interaction
                // the authenticator needs comes back as an intent in the result bundle.
                _accountManager.getAuthToken(
                        am[0], // Use the first account.
                        "",
                        false,
                        new GoLifeGetAuthTokenCallback(),
                        null);
            } else {
                _launchAddGoLifeAccountActivity();
            }
            return true;
        }
    };

    /**
     * Calls addAccount without an Activity, so AccountManager returns the account-creation intent
     * in the result bundle instead of launching it. getResult blocks until that bundle is ready,
     * so the wait runs on a new thread. The intent is then started for result with
     * _GOLIFE_ADD_ACCOUNT, and the outcome arrives in onActivityResult. Failures while fetching or
     * starting are only logged, so the UI does not change.
     */
    private void _launchAddGoLifeAccountActivity() {
        final AccountManagerFuture accountManagerFuture = _accountManager.addAccount("com.quaravel.wsfms",
                null,
                null,
                null,
                null,
                null,
                null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = (Bundle) accountManagerFuture.getResult();
                    Intent intent = (Intent) bundle.get(android.accounts.AccountManager.KEY_INTENT);
                    HelperUtil.LogD("GoLifeGetAuthTokenClicked", "startActivity()");
                    if(_papagoLifeActivity!=null)
                        _papagoLifeActivity.LogError("GoLifeGetAuthTokenClicked startActivity()");
                    startActivityForResult(intent, _GOLIFE_ADD_ACCOUNT);
                } catch (Exception e) {
                    HelperUtil.LogD(_LOG_TAG, "onPreferenceClick() - Thread.run() - " + e);
                    if(_papagoLifeActivity!=null)
                        _papagoLifeActivity.LogError("onPreferenceClick() - Thread.run() Exception- "+e.toString());                   
                }
            }
        }).start();
    }

    /*
     * Syncs the GoLife account summary and the need-validate preference.
     */
    private void _syncAddGoLifeAccountActivityResult() {
        // Called by the poll, both listeners, onResume, onConfigurationChanged and
        // onActivityResult. With no account of the type it unchecks auto-check and resets the
        // stored flag to true. It then re-reads the flag (a missing key counts as true) and adds
        // or removes the notice entry to match. Example: after a 200 result stores false, this
        // removes the entry; once the account is deleted, the entry returns.
        Account[] am = _accountManager.getAccountsByType("com.quaravel.wsfms");

        if (am.length > 0) {
            // When several accounts exist, only the first one's name is shown.
            _prefIMapUpdateGoLifeAccount.setSummary(am[0].name);
        } else {
            _prefIMapUpdateAutoCheck.setChecked(false);
            getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit()
                    .putBoolean(getResources().getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiate), true)
                    .commit();
        }

        _isGoLifeAccountNeedValdiate = getSharedPreferences(
                "com.ixretix.GoPad_preferences", 0).getBoolean(
                getResources().getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiate),
                true);

        // Need Validate sign
        if (_isGoLifeAccountNeedValdiate) {
            _prefCatIMapUpdate.addPreference(_prefIMapUpdateGoLifeAccountNeedValidate);
        } else {
            _prefCatIMapUpdate.removePreference(_prefIMapUpdateGoLifeAccountNeedValidate);
        }
    }

    /**
     * Callback for getAuthToken. A KEY_INTENT in the result means the authenticator needs the
     * user, so that intent is started and no token is stored. Otherwise the token is kept and the
     * account summary is refreshed on the UI thread. getResult does not block here because the
     * future has already completed. Errors such as cancellation are only logged.
     */
    private class GoLifeGetAuthTokenCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                Intent intent = (Intent) result.get(android.accounts.AccountManager.KEY_INTENT);
                if (intent != null) {
                    startActivity(intent);
                } else {
                    _authToken = result.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);
                    HelperUtil.LogD(_LOG_TAG, "GoLifeGetAuthTokenCallback() - token obtained");
                    if(_papagoLifeActivity!=null)
                        _papagoLifeActivity.LogError("GoLifeGetAuthTokenCallback() - token obtained");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Account[] am = _accountManager.getAccountsByType("com.quaravel.wsfms");
                            _prefIMapUpdateGoLifeAccount.setSummary(am[0].name);
                        }
                    });
                }

            } catch (Exception e) {
                HelperUtil.LogD(_LOG_TAG, "GoLifeGetAuthTokenCallback() - " + e);
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("GoLifeGetAuthTokenCallback() Exception- "
                            +e.toString());
            }
        }
    }

    private View.OnClickListener GoLifeTest1Clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _accountManager.invalidateAuthToken(
                    "com.quaravel.wsfms",
                    _authToken);

            Account[] am = _accountManager.getAccountsByType("com.quaravel.wsfms");
            _accountManager.getAuthToken(
                    am[0], // Use the first account.
                    "",
                    false,
                    new GoLifeGetAuthTokenCallback(),
                    null);
        }
    };

    /*
     * Override Android life cycle callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name must be set before addPreferencesFromResource so the loaded entries read
        // and persist there. It is the same file the rest of the class opens by name with
        // getSharedPreferences.
        getPreferenceManager().setSharedPreferencesName("com.ixretix.GoPad_preferences");
        addPreferencesFromResource(R.xml.imap_preferences_menu);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        HelperUtil.LogD(_LOG_TAG, getPreferenceManager().getSharedPreferencesName());
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onCreate() - getPreferenceManager().getSharedPreferencesName() = "+getPreferenceManager().getSharedPreferencesName());

        // Late initialization for UI elements.
        _prefCatIMapUpdate =
                (PreferenceGroup) findPreference(getResources().getString(R.string.prefCatIMapUpdateKey));
        // The keys and preference types must match the XML: a missing key leaves null and makes
        // the following listener setup throw, and a wrong type fails at the cast.
        _prefIMapUpdateAutoCheck =
                (CheckBoxPreference) findPreference(getResources().getString(
                        R.string.prefIMapUpdateAutoCheckKey));
        _prefIMapUpdateAutoCheck.setOnPreferenceClickListener(_prefIMapUpdateAutoCheckOnClickListener);

        _prefIMapUpdateGoLifeAccount =
                (TextPreference) findPreference(getResources().getString(
                        R.string.prefIMapUpdateGoLifeAccountKey));
        _prefIMapUpdateGoLifeAccount.setOnPreferenceClickListener(_prefIMapUpdateGoLifeAccountOnClickListener);
        // Looked up before any sync can remove it, so this reference survives removal from the
        // category and can be added back later.
        _prefIMapUpdateGoLifeAccountNeedValidate =
                (TextPreference) findPreference(getResources().getString(
                        R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey));
        _prefIMapUpdateCurrVer =
                (TextPreference) findPreference(getResources().getString(
                        R.string.prefIMapUpdateCurrVerKey));

        // A null version ends setup: a toast names the storage problem and the process kills
        // itself. The rest of the setup, including _accountManager and the first poll, is never
        // reached.
        String currIMapVer = Papago.getIMapCurrVersion();
        if (null == currIMapVer) {
            HelperUtil.LogE(
                    _LOG_TAG,
                    getResources().getString(
                            R.string.toastPrefIMapUpdateUnableToContDueToUsbStorage));
            Toast.makeText(
                    getBaseContext(),
                    R.string.toastPrefIMapUpdateUnableToContDueToUsbStorage,
                    Toast.LENGTH_LONG).show();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // That exact literal returned by Papago is replaced with the localized initial-version
            // string for display.
            if (currIMapVer.equals("nlnn")) {
                currIMapVer = getResources().getString(R.string.iMapUpdateNaviMapDataVersionNumberInitial);
            }
            _prefIMapUpdateCurrVer.setSummary(currIMapVer);

            // _accountManager is assigned only on this path, and the listeners, the poll and the
            // sync all depend on it.
            _accountManager = AccountManager.get(this);
            Account[] am = _accountManager.getAccountsByType("com.quaravel.wsfms");
            if (am != null && am.length > 0) {
                _prefIMapUpdateGoLifeAccount.setSummary(am[0].name);
            }
            // Added to Papago's activity list here and removed again in onDestroy.
            Papago.gAllActivity.add(this);

            // Need Validate sign
            if (!(_prefCatIMapUpdate.findPreference(
                    getResources().getString(R.string.prefIMapUpdateGoLifeAccountNeedValdiateKey)) == null)) {
                hasNeedValidate = true;
            } else {
                hasNeedValidate = false;
            }
            mCheckAccountValidate.postDelayed(rCheckAccountValidate, 2000);
        }

        // Immersive mode: hide the status and navigation bars.
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // Immersive sticky mode needs API 19 or later, so older versions keep the normal system
        // bars.
        if (currentApiVersion >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE * 0
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            // When the system bars reappear, the FULLSCREEN bit is clear in the reported
            // visibility, and the same immersive flags are applied again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        
                    }
                }});
        }
    }
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, such as after a dialog closes, re-applies the immersive flags. Below
        // API 19, or before onCreate has stored the level, nothing happens.
        if(currentApiVersion >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    }

    @Override
    protected void onStart() {
        HelperUtil.LogD(_LOG_TAG, " .IMapPreferenceActivity onStart()");
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onStart()");        
        // Observer registration starts here and ends in onStop, so status events are received only
        // while the activity is started.
        Papago.addPapagoStatusOberser(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        HelperUtil.LogD(_LOG_TAG, "onResume()");
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onResume()");
        // Only when both global flags are set: location updates are requested again with the
        // shared listener, the still-running flag is cleared and pending notifications are
        // cancelled.
        if(Papago.gb_systemRun && PapagoJNI.init)
        {
            PapagoJNI.requestAndroidLocationUpdate(PapagoJNI.gpsListener);
            Papago.g_isApplicationStillRunning = false;
            if ( Papago.mNotificationManager != null )
                Papago.mNotificationManager.cancelAll();
        }
        // Re-syncs the account UI on every resume, which covers returning from account or token
        // intents that were started without a result.
        _syncAddGoLifeAccountActivityResult();
        super.onResume();
    }

    @Override
    protected void onPause() {
        HelperUtil.LogD(_LOG_TAG, "onPause()");
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        HelperUtil.LogD(_LOG_TAG, "onStop()");
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onStop()");
        // Unregisters before stopping, and sets RESULT_OK on every stop for whichever caller
        // started this activity for result.
        Papago.deletePapagoStatusOberser(this);
        setResult(RESULT_OK);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        HelperUtil.LogD(_LOG_TAG, "onDestroy()");
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onDestroy()");
        // Stops the poll so the runnable cannot touch preferences after destruction. The null
        // check is needed because the poll may already have cancelled itself and nulled the
        // handler.
        if(mCheckAccountValidate != null) {
            mCheckAccountValidate.removeCallbacks(rCheckAccountValidate);
            mCheckAccountValidate = null;
        }
        super.onDestroy();
        // Removed after super.onDestroy, pairing with the add in onCreate.
        Papago.gAllActivity.remove(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Neither super nor setIntent is called, so getIntent keeps returning the intent that
        // first created this activity.
        HelperUtil.LogD(_LOG_TAG, "onNewIntent()");
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onNewIntent()");
    }

    /**
     * Builds each managed dialog only the first time its id is shown, or after removeDialog.
     * Content that changes between showings is refreshed in onPrepareDialog, because later
     * showDialog calls reuse the cached instance.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onCreateDialog id ="+id);
        switch (id) {
            case _DIALOG_VIEW_PROGRESS:
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("onCreateDialog _DIALOG_VIEW_PROGRESS");
                // The progress dialog takes its message, max and style from the fields that
                // update() sets just before showDialog.
                _progressDialogViewProgress = new ProgressDialog(IMapPreferenceActivity.this);
                _progressDialogViewProgress.setIcon(R.drawable.icon_logo);
                _progressDialogViewProgress.setTitle(R.string.notice_title);
                _progressDialogViewProgress.setMessage(_progressMessage);
                _progressDialogViewProgress.setMax(_progressPercentageMax);
                _progressDialogViewProgress.setProgress(0);
                _progressDialogViewProgress.setProgressStyle(_progressDialogViewProgressStyle);
                _progressDialogViewProgress.setCancelable(true);
                _progressDialogViewProgress.show();

                return _progressDialogViewProgress;
            case _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS:
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("onCreateDialog _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS");
                return new AlertDialog.Builder(IMapPreferenceActivity.this)
                        .setIcon(R.drawable.icon_logo)
                        .setTitle(R.string.notice_title)
                        .setMessage(R.string.dialogIMapUpdateBeginOptionsPromptMessage)
                        .setPositiveButton(R.string.dialogIMapUpdateBeginOptionsShowMe,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        // Sends the download request first, then records the
                                        // download/extract state and its matching notify event on
                                        // the shared status object.
                                        _papagoLifeActivity.sendBeginInitialDownloadReqForIMapUpdate();
                                        Papago.PapagoStatus papagoStatus = _papagoLifeActivity.getPapagoStatus();
                                        papagoStatus.state(Papago.PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                                        papagoStatus.notifyEvent(Papago.PapagoStatus.NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                                    }
                                })
                        .setNegativeButton(R.string.dialogIMapUpdateBeginOptionsNotNow,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
            case _DIALOG_IS_TO_RESUME:
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("onCreateDialog _DIALOG_IS_TO_RESUME");
                _alertDialogIsToResume = new AlertDialog.Builder(
                        IMapPreferenceActivity.this)
                        .setIcon(R.drawable.icon_logo)
                        .setTitle(R.string.notice_title)
                        .setMessage(_pendingMsg)
                        .setPositiveButton(R.string.Alter_Dialog_Btn_ContiuneTry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Continuing posts the resume request's ordinal as an
                                        // empty message to the Papago handler; quitting finishes
                                        // this activity.
                                        _papagoLifeActivity.getHandler().sendEmptyMessage(
                                                MSG.IMAP.IMAP_PREFERENCE_ACTIVITY_USER_RESUME_REQ.ordinal());
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.alert_quit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .create();
                return _alertDialogIsToResume;
            case _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT:
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("onCreateDialog _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT");
                // The server prompt is read when the dialog is first built and read again by
                // onPrepareDialog on later showings.
                return new AlertDialog.Builder(IMapPreferenceActivity.this)
                        .setIcon(R.drawable.icon_logo)
                        .setTitle(R.string.notice_title)
                        .setMessage(
                                _papagoLifeActivity.getPapagoStatus().promptMessageFromServer())
                        .setPositiveButton(R.string.dialogIMapUpdateBeginOptionsShowMe,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();

                                        _papagoLifeActivity.sendBeginInitialDownloadReqForIMapUpdate();
                                        Papago.PapagoStatus papagoStatus = _papagoLifeActivity.getPapagoStatus();
                                        papagoStatus.state(Papago.PapagoStatus.STATE.RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                                        papagoStatus.notifyEvent(Papago.PapagoStatus.NotifyEvent.ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING);
                                    }
                                })
                        .setNegativeButton(R.string.dialogIMapUpdateBeginOptionsNotNow,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
            case _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT_SERVICE_CEASED:
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("onCreateDialog _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT_SERVICE_CEASED");
                CharSequence messageUserPromptServiceCeased =
                        _papagoLifeActivity.getPapagoStatus().promptMessageFromServer();
                // Falls back to the bundled text when the server prompt is null or has length 0.
                // The message is computed only at creation, since onPrepareDialog has no case for
                // this id.
                if (null == messageUserPromptServiceCeased ||
                        messageUserPromptServiceCeased.length() < 1) {
                    messageUserPromptServiceCeased =
                            getText(R.string.dialogIMapUpdateBeginOptionsPromptMessageServiceCeased);
                }
                return new AlertDialog.Builder(IMapPreferenceActivity.this)
                        .setIcon(R.drawable.icon_logo)
                        .setTitle(R.string.notice_title)
                        .setMessage(messageUserPromptServiceCeased)
                        .setPositiveButton(
                                R.string.dialogIMapUpdateBeginOptionsPromptMessageServiceCeasedButton1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // Opens the store listing for this package. If no app
                                            // handles the market scheme, ActivityNotFoundException
                                            // leads to the web listing instead. NEW_TASK starts it
                                            // outside this activity's task.
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" +
                                                            getPackageName()))
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        } catch (ActivityNotFoundException anfe) {
                                            // If Android Market is not
                                            // installed yet, open it from
                                            // browser.
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" +
                                                            getPackageName()))
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }
                                })
                        .setNegativeButton(
                                R.string.dialogIMapUpdateBeginOptionsPromptMessageServiceCeasedButton2,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Opens a fixed feedback web page in whatever app handles
                                        // the URL.
                                        Intent intent =
                                                new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("http://www.support.example/shop/papagoMobile/feedback"));
                                        startActivity(intent);
                                    }
                                })
                        .create();
        }
        // Reached only for ids that no case handled, and no dialog is created for them.
        if(_papagoLifeActivity!=null)
            _papagoLifeActivity.LogError("onCreateDialog default:assert(false);");
        return null;
    }

    /**
     * Runs before every showing, whether the dialog is cached or new. For progress it resets the
     * bar to 0, applies the current message, max and style, and makes spinner style non-cancelable
     * while horizontal stays cancelable. Example: after ENTER_IMAP_UPDATE_UPGRADING sets
     * STYLE_SPINNER, the back key no longer closes the dialog.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
        case _DIALOG_VIEW_PROGRESS:
            _progressDialogViewProgress.setMessage(_progressMessage);
            _progressDialogViewProgress.setMax(_progressPercentageMax);
            _progressDialogViewProgress.setProgress(0);
            _progressDialogViewProgress.setProgressStyle(_progressDialogViewProgressStyle);
            _progressDialogViewProgress.setCancelable(true);
            if (_progressDialogViewProgressStyle == ProgressDialog.STYLE_SPINNER)
                _progressDialogViewProgress.setCancelable(false);
            break;
        case _DIALOG_IS_TO_RESUME:
            ((AlertDialog) dialog).setMessage(_pendingMsg);
            break;
        case _DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT:
            ((AlertDialog) dialog).setMessage(
                    _papagoLifeActivity.getPapagoStatus().promptMessageFromServer());
            break;
        }
    }

    /* Observer callback for PapagoStatus changes. */
    @Override
    public void update(Observable observable, Object data) {
        // Receives each PapagoStatus change, and the cast requires the observable to be that type.
        // The Papago reference is captured from the first event. Cases that use runOnUiThread can
        // run from any caller thread, while the toast and showDialog cases further down run on
        // whichever thread calls update.
        final Papago.PapagoStatus papagoStatus = (Papago.PapagoStatus) observable;
        final Papago.PapagoStatus.NotifyEvent notifyEvent = papagoStatus.notifyEvent();
        if (null == _papagoLifeActivity) {
            _papagoLifeActivity = papagoStatus.papagoLifeActivity();
        }
        switch (notifyEvent) {
            case UPDATE_PERCENTAGE:
                HelperUtil.LogD(_LOG_TAG, "update() - UPDATE_PERCENTAGE");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - UPDATE_PERCENTAGE");
                // If the progress dialog is up, only its bar moves. Otherwise the message is built
                // from the operation type and the dialog shown with the reported max. Example:
                // with percentageMax 100 and percentage 40, the first event shows the dialog at 0,
                // since onPrepareDialog resets it, and the next event moves the bar to 40.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_progressDialogViewProgress != null &&
                                _progressDialogViewProgress.isShowing()) {
                            _progressDialogViewProgress.setProgress(papagoStatus.percentage());
                        } else {
                            IMap.ProceedingInd.OpType proceedingIndOpType = papagoStatus.proceedingIndOpType();
                            Resources resources = getResources();
            
                            if (proceedingIndOpType == IMap.ProceedingInd.OpType.UPDATE_DOWNLOADING) {
                                _progressMessage =
                                        resources.getString(R.string.iMapDownloadProgressMessagePrefix)
                                                +
                                                resources.getString(R.string.iMapDownloadProgressMessagePostfix)
                                                + Papago.lineSeparator
                                                + Papago.lineSeparator
                                                + resources.getString(R.string.iMapDownloadProgressDownloading);
                            } else if (proceedingIndOpType == IMap.ProceedingInd.OpType.UPDATE_EXTRACTING) {
                                _progressMessage =
                                        resources.getString(R.string.iMapDownloadProgressMessagePrefix)
                                                +
                                                resources.getString(R.string.iMapDownloadProgressMessagePostfix)
                                                + Papago.lineSeparator
                                                + Papago.lineSeparator
                                                + resources.getString(R.string.iMapDownloadProgressExtracting);
                            }
                            // If the operation type is neither downloading nor extracting,
                            // _progressMessage keeps its previous text.
                            _progressPercentageMax = papagoStatus.percentageMax();
                            _progressDialogViewProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
                            showDialog(_DIALOG_VIEW_PROGRESS);
                        }
                    }
                });
                break;
            case ENTER_IMAP_UPDATE_UPGRADING:
                HelperUtil.LogD(_LOG_TAG, "update() - ENTER_IMAP_UPDATE_UPGRADING");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - ENTER_IMAP_UPDATE_UPGRADING");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switches the progress dialog to an indeterminate spinner with the
                        // upgrade message, and onPrepareDialog then makes it non-cancelable.
                        _progressMessage =
                                getResources().getString(
                                        R.string.iMapUpdateDialogMessageUpgradeProgress);
                        _progressDialogViewProgressStyle = ProgressDialog.STYLE_SPINNER;
                        showDialog(_DIALOG_VIEW_PROGRESS);
                    }
                });
                break;
            case ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING:
                HelperUtil.LogD(
                        _LOG_TAG, "update() - ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - ENTER_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_progressDialogViewProgress != null &&
                                _progressDialogViewProgress.isShowing()) {
                            // Dismissing rather than removing keeps the cached dialog, so the next
                            // showDialog reuses it through onPrepareDialog.
                            _progressDialogViewProgress.dismiss();
                        }
                    }
                });

                break;
            case EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING:
                HelperUtil.LogD(
                        _LOG_TAG, "update() - EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A showing progress dialog is removed and the field cleared so the next
                        // showing builds a new one. The success toast appears only when no dialog
                        // is showing and the state is RUNNING.
                        if (_progressDialogViewProgress != null &&
                                _progressDialogViewProgress.isShowing()) {
                            HelperUtil.LogD(_LOG_TAG, "remove dialog, state = "+papagoStatus.state());
                            if(_papagoLifeActivity!=null)
                                _papagoLifeActivity.LogError("remove dialog, state = "+papagoStatus.state());
                            removeDialog(_DIALOG_VIEW_PROGRESS);
                            _progressDialogViewProgress = null;
                        } else if (papagoStatus.state() == Papago.PapagoStatus.STATE.RUNNING) {
                            HelperUtil.LogD(_LOG_TAG, "state = "+papagoStatus.state());
                            if(_papagoLifeActivity!=null)
                                _papagoLifeActivity.LogError("state = "+papagoStatus.state());
                            Toast.makeText(
                                    getBaseContext(),
                                    R.string.toastIMapUpdateCompleteSuccess,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case PEND_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING:
                HelperUtil.LogD(
                        _LOG_TAG, "update() - EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - EXIT_RUNNING_IMAP_UPDATE_DOWNLOADEXTRACTING");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The resume dialog's buttons use _papagoLifeActivity, so it is refreshed
                        // first. The dialog reads _pendingMsg each time it is shown.
                        _papagoLifeActivity = papagoStatus.papagoLifeActivity();
                        _pendingMsg = papagoStatus.pendingCauseMessage();
                        showDialog(_DIALOG_IS_TO_RESUME);
                    }
                });
                break;
            case EMAILBOX_NOT_YET_VALIDATED:
                HelperUtil.LogD(_LOG_TAG, "update() - EMAILBOX_NOT_YET_VALIDATED");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - EMAILBOX_NOT_YET_VALIDATED");
                // The toast is suppressed while the need-validate entry is shown, that is while
                // hasNeedValidate is true.
                if (!hasNeedValidate)
                    Toast.makeText(this, R.string.iMapUpdateToastEmailBoxNotYetValidated,
                            Toast.LENGTH_LONG).show();
                break;
            case ALREADY_UP_TO_DATE:
                HelperUtil.LogD(_LOG_TAG, "update() - ALREADY_UP_TO_DATE");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - ALREADY_UP_TO_DATE");
                Toast.makeText(this, R.string.iMapUpdateToastAlreadyUpToDate, Toast.LENGTH_LONG)
                        .show();
                break;
            case USER_APPROVAL_NEEDED:
                HelperUtil.LogD(_LOG_TAG, "update() - USER_APPROVAL_NEEDED");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - USER_APPROVAL_NEEDED");
                // The Papago reference is refreshed before showDialog because the dialog's buttons
                // call it without a null check.
                _papagoLifeActivity = papagoStatus.papagoLifeActivity();
                showDialog(_DIALOG_IMAP_UPDATE_BEGIN_OPTIONS);
                break;
            case PROMPT_USER_NEEDED:
                HelperUtil.LogD(_LOG_TAG, "update() - PROMPT_USER_NEEDED");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - PROMPT_USER_NEEDED");
                _papagoLifeActivity = papagoStatus.papagoLifeActivity();
                showDialog(_DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT);
                break;
            case PROMPT_USER_NEEDED_SERVICE_CEASED:
                HelperUtil.LogD(_LOG_TAG, "update() - PROMPT_USER_NEEDED_SERVICE_CEASED");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - PROMPT_USER_NEEDED_SERVICE_CEASED");
                _papagoLifeActivity = papagoStatus.papagoLifeActivity();
                showDialog(_DIALOG_IMAP_UPDATE_BEGIN_OPTIONS_WITH_USER_PROMPT_SERVICE_CEASED);
                break;
            case INVALID:
                HelperUtil.LogD(_LOG_TAG, "update() - INVALID");
                if(_papagoLifeActivity!=null)
                    _papagoLifeActivity.LogError("update() - INVALID");
                break;
            default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes delivered here re-run the account sync so the summary and notice
        // entry stay current.
        _syncAddGoLifeAccountActivityResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-account request is handled, and only with RESULT_OK; any other result
        // leaves stored state untouched.
        if (resultCode == RESULT_OK && requestCode == _GOLIFE_ADD_ACCOUNT) {
            // The extra carries an HTTP status code: 200 OK, 401 Unauthorized, 403 Forbidden by default.
            if (data.getIntExtra("com.quaravel.wsfms.auth.result.httpStatusCode",
                    403) == 200) {
                // Status 200 clears the stored flag and ticks auto-check, so the sync at the end
                // removes the notice entry.
                getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit()
                        .putBoolean(
                                getResources().getString(
                                        R.string.prefIMapUpdateGoLifeAccountNeedValdiate), false)
                        .commit();
                _isGoLifeAccountNeedValdiate = false;
                _prefIMapUpdateAutoCheck.setChecked(true);
            } else if (data.getIntExtra("com.quaravel.wsfms.auth.result.httpStatusCode",
                    403) == 401) {
                // Status 401 sets the stored flag again and posts the poll so validation keeps
                // being checked.
                getSharedPreferences("com.ixretix.GoPad_preferences", 0).edit()
                        .putBoolean(
                                getResources().getString(
                                        R.string.prefIMapUpdateGoLifeAccountNeedValdiate), true)
                        .commit();
                _isGoLifeAccountNeedValdiate = true;
                mCheckAccountValidate.postAtTime(rCheckAccountValidate, 2000L);
            }
            // Any other status, including the default, skips both writes, and the sync still
            // refreshes the summary and entry from the stored flag.
            _syncAddGoLifeAccountActivityResult();
        }
    }
}
