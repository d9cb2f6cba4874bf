package tw.com.velrenia.papago;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixretix.S1.Features;
import com.ixretix.S1.Papago;
import com.ixretix.s1OBU.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.yaml.snakeyaml.Yaml;

import tw.com.velrenia.data.IMapUpdateDescData;
import tw.com.velrenia.data.IMapUpdateDescItemAttrData;
import tw.com.velrenia.data.IMapUpdateDescItemData;
import tw.com.velrenia.data.PpgmAccountInfoData;
import tw.com.velrenia.io.AnyFileUtils;
import tw.com.velrenia.net.AnyRestClient;
import tw.com.velrenia.net.HttpDownload;
import tw.com.velrenia.net.HttpDownloadException;
import tw.com.velrenia.util.HelperUtil;
import tw.com.velrenia.util.Unzipper;
import tw.com.quaravel.provider.IAccountContract;

/**
 * A Handler that runs its handlers on the looper passed to the constructor, so blocking work such
 * as extraction, login and descriptor fetches runs on that thread and not the caller's. It also
 * implements Observer so HttpDownload and Unzipper progress comes back through update() into the
 * same state machine.
 */
public class IMap extends Handler implements Observer {

    /**
     * Sentinel stored under Kvp key naviMapPath until a real destination directory is attached by
     * attachVersionNumberToDb or proceedCommitting.
     */
    public static final String NAVI_MAP_DATA_PATH_NULL = "WHERE";
    /**
     * Value of Kvp currVer meaning no map version is known; checkDbIntegrity compares against it
     * to decide whether on-disk data or a pending transaction should be trusted.
     */
    public static final String NAVI_MAP_DATA_VERSION_NUMBER_NULL = "0";
    /**
     * Version string a descriptor may carry instead of a real version; handleCheckUpdateReq
     * reports it as SERVICE_CEASED and never as an available update.
     */
    public static final String NAVI_MAP_DATA_VERSION_NUMBER_SERVICE_CEASED = "SERVICE_CEASED";
    /**
     * Placeholder version written when map data is found on disk without a recorded version;
     * handleReEstIMapVerNumFromNaviDirReq replaces currVer only while it still equals this value.
     */
    public static final String NAVI_MAP_DATA_VERSION_NUMBER_INITIAL = "nlnn";

    private static final String _LOG_TAG = "IMap";

    /**
     * Prefix of the per-transaction workspace folder; the full name is this prefix, an underscore
     * and the transaction ID, so trxID 42 gives papago_tmp_42.
     */
    private static final String _WORKSPACE_SUBDIR_PREFIX = "papago_tmp";
    private static final String _USED_EXT_DIR_TYPE = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Multiplier used for the extraction progress total when the descriptor's totalSizeRequired
     * does not exceed the summed package sizes; 400 MB of packages gives a scale of 600 MB.
     */
    private static final double _ESTIMATED_ZIP_FILE_COMPRESSION_RATIO = 1.5;
    /**
     * Returned by initStagedSizeAndSendProceedingOrPendingInd when it has already reported a
     * problem and changed state; callers compare against it and stop instead of starting work.
     */
    private static final long _INVALID_STAGED_SIZE = -1;
    /**
     * Marks that no transaction is current; abandonCurrentIMapUpdateTrxSeq resets to it and skips
     * the abort update when it is set.
     */
    private static final int _CURR_TRX_ID_INVALID = -1;
    /**
     * Connect timeout handed to every HttpDownload, in milliseconds (30000 ms).
     */
    private static final int HTTP_DOWNLOAD_CONNECT_TIMEOUT = 30 * 1000;
    /**
     * Read timeout handed to every HttpDownload, in milliseconds (120000 ms); a
     * SocketTimeoutException from it triggers the retry path in IN_PROGRESS.
     */
    private static final int HTTP_DOWNLOAD_READ_TIMEOUT = 2 * 60 * 1000;
    /**
     * Number of restarts allowed for one package after socket timeouts; with 5, the sixth timeout
     * of the same package moves the machine to PENDING.
     */
    private static final int TIMEOUT_MAX_RETRY = 5;

    /**
     * Activity used as Context for toasts, the connectivity service and the REST client; static,
     * so the newest constructor call replaces it for every instance.
     */
    private static Papago _papagoLifeActivity;
    private static String _APP_ID;
    private static String _APP_NAME;
    private static String _APP_CRED;
    private static int _APP_VER_CODE;
    /**
     * Absolute workspace folder of the current transaction, where package zips are downloaded;
     * null when no transaction holds one, and deleted with its contents when the transaction is
     * abandoned or fully extracted.
     */
    private static String _WORKSPACE_PATH;
    private static String _WORKSPACE_SUBDIR;
    /**
     * Shared database holding the Kvp, IMapUpdateTrxSeq and Journal tables; static so the static
     * upDateMapVersion and the state constants can reach it.
     */
    private static SQLiteDatabase _db;
    /**
     * Most recently built instance, used by the static upDateMapVersion to refresh its cached
     * version.
     */
    private static IMap _IMap;
    /**
     * Sum of package sizes of the transaction most recently created in this process, passed to
     * each HttpDownload; it stays -1 when a transaction is only resumed after a restart.
     */
    private static long _totalSize = -1;

    /**
     * Handler of the Papago activity to which every confirmation, indication and progress value is
     * posted.
     */
    private final Handler _papagoLifeHandler;
    private final PpgmAccountInfoData _ppgmAccountInfoData;
    private final AccountManager _accountManager;

    /**
     * YAML codec used to store descriptors and item attributes as text in the database and to read
     * them back; it is created only after a successful INIT_REQ, so every path that loads or dumps
     * YAML needs init first.
     */
    private Yaml _yaml;
    /**
     * Session cookie sent with descriptor requests and downloads; set by either login path and
     * cleared on network failures so the next attempt logs in again.
     */
    private String _cookie = null;
    /**
     * Hostname verifier captured at init and applied to the initial-download login connection.
     */
    HostnameVerifier _hostnameVerifier;
    /**
     * Destination directory of the navigation map data, taken from the INIT_REQ; extraction,
     * commit and upgrade all write beneath it.
     */
    private File _NAVI_MAP_DEST_FULL_PATH;
    /**
     * Descriptor cached by a successful update check so a following begin request can reuse it
     * without another fetch; cleared whenever a login or fetch fails.
     */
    private IMapUpdateDescData _fetchedIMapUpdateDescData = null;
    /**
     * Set once an engineering-mode URL replacement has been used; from then on checkValidDownload
     * accepts a package by existence alone, without comparing its size.
     */
    private boolean _isIMapDevModeInstUrlReplaceHappened = false;

    /**
     * Cached copy of Kvp currVer, refreshed through getCurrVersion after each change to that row.
     */
    private String _currVersion = null;
    /**
     * Current transaction ID, taken from System.currentTimeMillis when a transaction is created;
     * it prefixes the transaction's Kvp keys and names its workspace.
     */
    private long _currTrxID = _CURR_TRX_ID_INVALID;
    /**
     * Index of the package being downloaded within the transaction, matching the trxSeqID column;
     * handleItemDownloadedInd increments it to find the next row.
     */
    private long _currTrxSeqID = _CURR_TRX_ID_INVALID;
    private OperationType _currOpType = OperationType.NULL;
    private HttpDownload _currHttpDownload = null;
    /**
     * Network types the current run may use, checked against the active network by
     * checkConnectivityAvailability and by PENDING when a connection comes back.
     */
    private AllowedNetworkTypes _allowedNetworkTypes = AllowedNetworkTypes.NULL;
    /**
     * Whether the current run is an initial download or an update; it selects the login method,
     * the descriptor endpoint, the extraction layout and what proceedCommitting writes.
     */
    private OperationType _iMapOpType = OperationType.NULL;
    /**
     * Current state; change it only through state() so the exit and entry hooks run.
     */
    private STATE _state;

    /**
     * Bytes already finished in the current phase, added to the running item's own count so
     * PROGRESS_IND carries a total for the whole transaction.
     */
    private long _stagedSizeForProgressInd = 0;
    /**
     * Number of zip entries extracted during an update, stored under
     * iMapUpdateUpgradeProgressTotal at commit.
     */
    private long _numEntriesForIMapUpdateProgress = 0;

    // progress notification interval in bytes
    private long _sizeEveryNotify = 1024*1024;
    /**
     * Restarts already made for the current package after socket timeouts; proceedDownloading
     * resets it for each new package.
     */
    private int _currRetryCount = 0;

    static {
        // These JVM-wide properties are set once when the class loads and ask Java networking to
        // prefer IPv4; they affect every socket the process opens afterwards, not only this
        // class's.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    /**
     * Stores collaborators, several into static fields, and starts in STATE.NULL; no database or
     * file work happens until an INIT_REQ is handled.
     */
    public IMap(Looper looper, Papago papagoLifeActivity, SQLiteDatabase db, String APP_ID, String APP_NAME, String APP_CRED, int APP_VER_CODE, PpgmAccountInfoData ppgmAccountInfoData, AccountManager accountManager) {
        super(looper);
        _papagoLifeActivity = papagoLifeActivity;
        _papagoLifeHandler = papagoLifeActivity.getHandler();
        _db = db;
        _IMap = this;
        _APP_ID = APP_ID;
        _APP_NAME = APP_NAME;
        _APP_CRED = APP_CRED;
        _APP_VER_CODE = APP_VER_CODE;
        _ppgmAccountInfoData = ppgmAccountInfoData;
        _accountManager = accountManager;
        _state = STATE.NULL;
    }

    /**
     * Cancels a running download without touching state or database rows, so the unfinished
     * transaction is still found as ongoing on the next start.
     */
    public void onDestroy() {
        if (_currHttpDownload != null) {
            _currHttpDownload.cancel();
        }
    }

    /**
     * Posts an empty message with the given code to this handler's own queue.
     */
    public void sendMessage(int what) {
        sendEmptyMessage(what);
    }

    /**
     * Posts a message with a body to this handler's own queue; the body type must match the code,
     * as handleMessage casts it.
     */
    public void sendMessage(int what, Object obj) {
        sendMessage(this.obtainMessage(what, obj));
    }

    /**
     * Matches msg.what against MSG.IMAP ordinals and hands the cast body to the current state;
     * codes not listed are dropped, and a body of the wrong type for its code throws
     * ClassCastException here.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null)
            HelperUtil.LogD("IMap::handleMessage", "         - message body = " + msg.obj);
        if (msg.what == MSG.IMAP.HELLO_REQ.ordinal()) {
            sendMessageToPapagoLife(MSG.IMAP.WORLD_CNF.ordinal());
        } else if (msg.what == MSG.IMAP.INIT_REQ.ordinal()) {
            _state.handleInitReq(this, (InitReq)msg.obj);
        } else if (msg.what == MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal()) {
            _state.handleBeginInitialDownloadReq(this, (BeginInitialDownloadReq)msg.obj);
        } else if (msg.what == MSG.IMAP.WIFI_CONN_IND.ordinal()) {
            _state.handleWifiConnInd(this);
        } else if (msg.what == MSG.IMAP.WIFI_DISCONN_IND.ordinal()) {
            _state.handleWifiDisConnInd(this);
        } else if (msg.what == MSG.IMAP.MOBILE_CONN_IND.ordinal()) {
            _state.handleMobileConnInd(this);
        } else if (msg.what == MSG.IMAP.MOBILE_DISCONN_IND.ordinal()) {
            _state.handleMobileDisConnInd(this);
        } else if (msg.what == MSG.IMAP.ABORT_REQ.ordinal()) {
            _state.handleAbortReq(this);
        } else if (msg.what == MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal()) {
            _state.handleItemDownloadedInd(this, (ItemDownloadedInd)msg.obj);
        } else if (msg.what == MSG.IMAP.PAUSE_REQ.ordinal()) {
            _state.handlePauseReq(this);
        } else if (msg.what == MSG.IMAP.RESUME_REQ.ordinal()) {
            _state.handleResumeReq(this);
        } else if (msg.what == MSG.IMAP.CHECK_UPDATE_REQ.ordinal()) {
            _state.handleCheckUpdateReq(this);
        } else if (msg.what == MSG.IMAP.UPGRADE_REQ.ordinal()) {
            _state.handleUpgradeReq(this);
        } else if (msg.what == MSG.IMAP.RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_REQ.ordinal()) {
            _state.handleReEstIMapVerNumFromNaviDirReq(this, (ReEstIMapVerNumFromNaviDirReq)msg.obj);
        }
    }

    /**
     * Runs the old state's exit hook, switches, then runs the new state's entry hook; passing the
     * current state again still runs both hooks.
     */
    private void state(STATE state) {
        _state.exit(this);
        _state = state;
        state.entry(this);
    }

    private STATE state() {
        return _state;
    }

    /**
     * Appends a row with the current time in milliseconds to the Journal table; the insert result
     * is not checked, so a failed journal write is silent.
     */
    private void logJournal(String message) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("message", message);
        _db.insert("Journal", null, values);
    }

    /**
     * Reconciles the database with whether map data exists on disk and returns what should be
     * resumed. No currVer row means a fresh database, so the rows are created and on-disk data is
     * adopted. Exactly one row leads to a choice among resuming a download, resuming an update, a
     * pending upgrade, or dropping a stale transaction. More than one row makes the tables be set
     * aside and recreated. shouldAddDbTables is the INIT_REQ flag telling whether map data was
     * found.
     */
    private PendingProc checkDbIntegrity(boolean shouldAddDbTables) throws DbIntegrityException {
        PendingProc pendingProc = PendingProc.NONE;
        Cursor cursor = _db.query("Kvp", new String[] {"value"}, "key = ?", new String[] {"currVer"}, null, null, null);
        // No currVer row: the database is new or was just recreated.
        if (!cursor.moveToFirst()) {
            cursor.close();
            initDbVersionNumber();
            // Map data already exists on disk, so it is recorded under the placeholder version and
            // the current destination path.
            if (shouldAddDbTables) {
                attachVersionNumberToDb();
                doGarbageCollect();
            }
        } else if (cursor.getCount() == 1) {
              // Column 0 is the only projected column, the currVer value.
              String currVersion = cursor.getString(0);
              if (!shouldAddDbTables) {
                // A version is recorded but the map data is missing; nothing is resumed and the
                // caller receives NONE, expecting a fresh initial download.
                if (currVersion != null && currVersion.compareTo(NAVI_MAP_DATA_VERSION_NUMBER_NULL) != 0) {
                    cursor.close();
                    logJournal("Expecting re-initiate of iMapInitialDownload - <NaviDir> not found but database is of certain version");
                } else {
                    cursor.close();
                    // No map data and no version: an unfinished initial download may be waiting to
                    // continue.
                    Cursor ongoingQueryCursor = getOngoingTransaction();
                    if (ongoingQueryCursor.moveToFirst()) {
                        // there is on-going iMapInitialDownload that need to be continued
                        _currTrxID = ongoingQueryCursor.getLong(1);
                        try {
                            // A required size of 0 makes this call check mainly that the stored
                            // workspace still exists; the real space check happens when the
                            // download is resumed.
                            retrieveDownloadWorkspacePath(0, _currTrxID);
                            logJournal("Expecting iMapInitialDownload to be resumed");
                            pendingProc = PendingProc.INITIALDOWNLOAD;
                        } catch (MediaNotAvailableException e) {
                            logJournal("Abandon iMapUpdate since workspace not found - _WORKSPACE_PATH = " + _WORKSPACE_PATH);
                            _WORKSPACE_PATH = null;
                            abandonCurrentIMapUpdateTrxSeq();
                            logJournal("Expecting iMapInitialDownload to be started over again");
                            pendingProc = PendingProc.NONE;
                        } catch (InsufficientStorageSpaceException e) {
                            logJournal("InsufficientStorageSpaceException - Expecting iMapInitialDownload paused naturally later");
                            pendingProc = PendingProc.INITIALDOWNLOAD;
                        }
                    }
                    ongoingQueryCursor.close();
                }
              } else {
                // Map data is on disk but no version is known, so any half-done transaction is
                // dropped and the on-disk data is adopted under the placeholder version.
                if (currVersion == null || currVersion.compareTo(NAVI_MAP_DATA_VERSION_NUMBER_NULL) == 0) {
                    cursor.close();
                    Cursor ongoingQueryCursor = getOngoingTransaction();
                    if (ongoingQueryCursor.moveToFirst()) {
                        // <NaviDir> found while no version is known: the on-going download is dropped
                        _currTrxID = ongoingQueryCursor.getLong(1);
                        try {
                            // Only loads _WORKSPACE_PATH so the abandon below can delete the
                            // workspace; both failures are tolerated because the transaction is
                            // dropped anyway.
                            retrieveDownloadWorkspacePath(0, _currTrxID);
                        } catch (MediaNotAvailableException e) {
                            _WORKSPACE_PATH = null;
                        } catch (InsufficientStorageSpaceException e) {
                        }
                        logJournal("Abandon iMapDownload since <NaviDir> found but current version is null - _currTrxID = " + _currTrxID);
                        abandonCurrentIMapUpdateTrxSeq();
                    }
                    ongoingQueryCursor.close();
                    attachVersionNumberToDb();
                    doGarbageCollect();
                } else {
                    // Map data and a known version: an unfinished update may need to continue, or
                    // a committed one may still wait for its upgrade.
                    cursor.close();
                    Cursor ongoingQueryCursor = getOngoingTransaction();
                    if (ongoingQueryCursor.moveToFirst()) {
                        // there is on-going iMapUpdate that need to be continued
                        _currTrxID = ongoingQueryCursor.getLong(1);
                        boolean isCurrTrxIDCommitted = true;
                      // Column 8 is localExtractedPath; any unfinished row without it means the
                      // update has not finished extracting and can be resumed.
                      do {
                        if (ongoingQueryCursor.isNull(8))
                        {
                          isCurrTrxIDCommitted = false;
                          break;
                        }
                      } while (ongoingQueryCursor.moveToNext());
                      ongoingQueryCursor.close();
                      if (!isCurrTrxIDCommitted)
                      {
                        try {
                            retrieveDownloadWorkspacePath(0, _currTrxID);
                            logJournal("Expecting iMapUpdate to be resumed");
                            pendingProc = PendingProc.UPDATE;
                        } catch (MediaNotAvailableException e) {
                            logJournal("Abandon iMapUpdate since workspace not found - _WORKSPACE_PATH = " + _WORKSPACE_PATH);
                            _WORKSPACE_PATH = null;
                            abandonCurrentIMapUpdateTrxSeq();
                            logJournal("Expecting iMapUpdate to be started over again");
                            pendingProc = PendingProc.NONE;
                        } catch (InsufficientStorageSpaceException e) {
                            logJournal("InsufficientStorageSpaceException - Expecting iMapUpdate paused naturally later");
                            pendingProc = PendingProc.UPDATE;
                        }
                      } else 
                      {
                        logJournal("[FATAL] Not possible!!! -- Some transactions still on-going (i.e., not completed / aborted) but none remains to be committed!?!?");
                      }
                    } else 
                    {
                      // No unfinished transaction: look for the flag proceedCommitting leaves
                      // after an update and handleUpgradeReq renames once the files are merged.
                      ongoingQueryCursor.close();
                      Cursor IMapUpdateUpgradeFlagCursor = _db.query("Kvp", new String[] {"value"}, "key = ?", new String[] {"iMapUpdateUpgradeFlag"}, null, null, null);
                      if (IMapUpdateUpgradeFlagCursor.moveToNext())
                      {
                        /* At this moment, the files have already been committed, and the upgrade must be carried out before everything else */
                        pendingProc = PendingProc.UPDATE_UPGRADE;
                      } else
                      {
                        doGarbageCollect();
                      }
                      IMapUpdateUpgradeFlagCursor.close();
                    }
                }
              }
        } else {
            // Duplicate currVer rows: the existing tables are kept under timestamped names, empty
            // ones are created, and the version is reinitialized as for a fresh database.
            cursor.close();
            logJournal("[FATAL] row count > 1");
            reInitDbTables();
            initDbVersionNumber();
            if (shouldAddDbTables)
            {
              attachVersionNumberToDb();
            }
        }
        // Refresh the cached version so InitCnf reports what the database now holds.
        _currVersion = getCurrVersion();
        return pendingProc;
    }

    /**
     * Inserts currVer = 0 and naviMapPath = WHERE in one database transaction, committed only when
     * both inserts succeed; run only when no currVer row exists, as a second run would add
     * duplicate rows.
     */
    private void initDbVersionNumber() throws DbIntegrityException {
        ContentValues values = new ContentValues();
        _db.beginTransaction();
        values.put("key", "currVer");
        values.put("value", NAVI_MAP_DATA_VERSION_NUMBER_NULL);
        if (_db.insert("Kvp", null, values) == -1) {
            throw new DbIntegrityException("Insertion failed - version = 0");
        }
        values.clear();
        values.put("key", "naviMapPath");
        values.put("value", NAVI_MAP_DATA_PATH_NULL);
        if (_db.insert("Kvp", null, values) == -1) {
            throw new DbIntegrityException("Insertion failed - naviMapPath = " + NAVI_MAP_DATA_PATH_NULL);
        }
        values.clear();
        _db.setTransactionSuccessful();
        _db.endTransaction();
        logJournal("Version number initialized");
    }

    /**
     * Records the placeholder version together with the current destination path.
     */
    private void attachVersionNumberToDb() throws DbIntegrityException {
        attachVersionNumberToDb(NAVI_MAP_DATA_VERSION_NUMBER_INITIAL);
    }

    /**
     * Updates the existing currVer and naviMapPath rows in one database transaction; both rows
     * must exist, otherwise DbIntegrityException, and _NAVI_MAP_DEST_FULL_PATH must already be set
     * by INIT_REQ.
     */
    private void attachVersionNumberToDb(String version) throws DbIntegrityException {
        ContentValues values = new ContentValues();
        _db.beginTransaction();
        values.put("value", version);
        if (_db.update("Kvp", values, "key = ?", new String[] {"currVer"}) < 1) {
            throw new DbIntegrityException("Update failed - kvp.key = currVer, kvp.value = " + NAVI_MAP_DATA_VERSION_NUMBER_INITIAL);
        }
        values.clear();
        values.put("value", _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        if (_db.update("Kvp", values, "key = ?", new String[] {"naviMapPath"}) < 1) {
            throw new DbIntegrityException("Update failed - kvp.key = naviMapPath, kvp.value = " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        }
        values.clear();
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Renames Kvp and IMapUpdateTrxSeq with a millisecond suffix, so a suffix of 12345 gives
     * Kvp_12345, and creates empty tables; the Journal table is left alone. The IMapUpdateTrxSeq
     * column order defined here is what the numeric cursor indexes elsewhere rely on: 0 id, 1
     * trxID, 2 trxSeqID, 3 url, 6 downloadID, 7 localPath, 8 localExtractedPath.
     */
    private void reInitDbTables() {
        _db.beginTransaction();
        long timestamp = System.currentTimeMillis();
        _db.execSQL("ALTER TABLE Kvp RENAME TO Kvp_" + timestamp);
        _db.execSQL("ALTER TABLE IMapUpdateTrxSeq RENAME TO IMapUpdateTrxSeq_" + timestamp);
        _db.execSQL("CREATE TABLE Kvp (id INTEGER, key TEXT NOT NULL, value TEXT, PRIMARY KEY(id ASC), UNIQUE(id, key));");
        _db.execSQL("CREATE TABLE IMapUpdateTrxSeq (id INTEGER, trxID INTEGER, trxSeqID INTEGER, url TEXT, attr TEXT, startTimestamp TEXT, downloadID INTEGER, localPath TEXT, localExtractedPath TEXT, completeTimestamp TEXT, abortTimestamp TEXT, PRIMARY KEY(id ASC), UNIQUE(trxID, trxSeqID));");
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Only writes a log line; it deletes nothing.
     */
    private void doGarbageCollect() {
        Log.i("TAG", "doGarbageCollect: ");
    }

    /**
     * True only when the text after the last dot is zip in any letter case and the file exists;
     * for a/b/x.ZIP the extension ZIP passes, and a path without a dot is compared whole.
     */
    private boolean checkValidDownload(String localDestFullPath) {
        int start = localDestFullPath.lastIndexOf('.');
        String ext = localDestFullPath.substring(start + 1);
        if (ext.compareToIgnoreCase("zip") != 0) return false;
        if (!(new File(localDestFullPath)).exists()) return false;
        return true;
    }

    /**
     * Returns every row neither completed nor aborted with all columns in table order, sorted by
     * id, so index 1 is trxID and rows appear in insertion order.
     */
    private Cursor getOngoingTransaction() {
        return _db.query("IMapUpdateTrxSeq", null, "completeTimestamp IS NULL AND abortTimestamp IS NULL", null, null, null, "id, trxID, trxSeqID");
    }

    /**
     * A package is accepted when the file exists and its length equals the size declared in the
     * descriptor; after an engineering-mode URL replacement, existence alone is enough.
     */
    private boolean checkValidDownload(String localDestFullPath, IMapUpdateDescItemAttrData itemAttrData) {
        File file = new File(localDestFullPath);
        if (!file.exists()) return false;
      if (_isIMapDevModeInstUrlReplaceHappened) return true;
        return file.length() == itemAttrData.size;
    }
    static int logtimes = 0;
    /**
     * Unzipper returns the name of the archive's top folder; this moves that folder's children one
     * level up into the extraction directory, so root/pkg/a becomes root/a. renameTo is tried
     * first and AnyFileUtils.moveDir is used when it fails; the emptied folder itself stays, and
     * nothing happens when the path is not a directory.
     */
    private void bringChildFilesToParentDir(String ECUZipExtractDirPath) throws IOException {

        AnyFileUtils.setpapago(_papagoLifeActivity);
        File ECUZipExtractDir = new File(ECUZipExtractDirPath);
        if (ECUZipExtractDir.isDirectory()) {
            String parentDirPath = ECUZipExtractDir.getParentFile().getAbsolutePath();
            File []fromFiles=ECUZipExtractDir.listFiles();
            for (File fromFile : fromFiles) {
                String newFileOfSubDirPath = parentDirPath + Papago.fileSeparator + fromFile.getName();
                File newFile = new File(newFileOfSubDirPath);
                boolean result = fromFile.renameTo(newFile);
                if (result == false) {
                    AnyFileUtils.moveDir(fromFile, newFile);
                }
                HelperUtil.LogD("IMap", "result = " + result + ", newFileOfSubDirPath = " + newFileOfSubDirPath);
            }
        }
        // Resets the counter that moveUpdatedFileToOfficialLocation increments up to 5.
        logtimes=0;
    }

    private boolean checkUnzippedFileIntegrity(String dirPath, long size) {
        File dir = new File(dirPath);
        String[] list = dir.list();
        if (list.length == 0) return true;
        if (list.length > 1) return false;
        if ((new File(list[0])).getName().compareTo(_NAVI_MAP_DEST_FULL_PATH.getName()) != 0) return false;
        File file = new File(dirPath + File.separator + ".." + File.separator + dir.getName() + ".zip");
        if (!file.exists()) return false;
        return file.length() == size;
    }

    /**
     * Deletes the workspace with its downloaded zips, swallowing any error, and stamps
     * abortTimestamp on every row of the current transaction so getOngoingTransaction no longer
     * returns them. Directories already extracted under the destination are not removed here. With
     * no current transaction only the workspace is cleared.
     */
    public void abandonCurrentIMapUpdateTrxSeq() {
        try {
            if (_WORKSPACE_PATH != null) {
                File workspaceDir = new File(_WORKSPACE_PATH);
                if (workspaceDir.exists()) {
                    AnyFileUtils.delete(workspaceDir);
                }
            }
        } catch (Exception e) {
        }
        _WORKSPACE_PATH = null;

        long timestamp = System.currentTimeMillis();
        if (_currTrxID != _CURR_TRX_ID_INVALID) {
            ContentValues values = new ContentValues();
            values.put("abortTimestamp", timestamp);
            _db.update("IMapUpdateTrxSeq", values, "trxID = ?", new String[]{String.valueOf(_currTrxID)});
        }
        _currTrxID = _CURR_TRX_ID_INVALID;
    }

    /**
     * Checks in order that external storage is mounted, the destination's parent is writable, and
     * an allowed network is active; the first failure is thrown and later checks are skipped.
     */
    private void doPrerequisiteCheck() throws MediaNotAvailableException, ConnectivityNotAvailableException {
        checkMediaAvailability();
        checkNaviMapDestParentPathAvailability();
        checkConnectivityAvailability(_allowedNetworkTypes);
    }

    /**
     * A resumed transaction must target the same destination it was created for; a different path
     * from INIT_REQ raises DbIntegrityException, and a missing key raises DbUpdateException.
     */
    private void checkNaviMapDestFullPath(long currTrxID) throws DbIntegrityException, DbUpdateException {
        Cursor cursor = _db.query("Kvp", new String[] {"value"}, "key = ?", new String[] {String.valueOf(currTrxID) + ".naviMapDestFullPath"}, null, null, null);
        if (!cursor.moveToFirst()) throw new DbUpdateException("Key not exist in Kvp -  key = " + currTrxID + ".naviMapDestFullPath");
        String naviMapDestFullPath = cursor.getString(0);
        if (0 != naviMapDestFullPath.compareTo(_NAVI_MAP_DEST_FULL_PATH.getAbsolutePath()))
            throw new DbIntegrityException("Navi Map Destination fullpath differs - storedNaviMapDestFullPath = " + naviMapDestFullPath + ", _NAVI_MAP_DEST_FULL_PATH = " + _NAVI_MAP_DEST_FULL_PATH);
        cursor.close();
    }

    /**
     * Unzips each package of the transaction, records where it went, then deletes the workspace
     * and commits in the same call. An initial download extracts straight into the destination; an
     * update extracts each package into its own directory tagged as not yet committed with the
     * transaction ID. The query does not filter on localExtractedPath, so a resumed extraction
     * unpacks every package again.
     */
    private void proceedExtracting(long trxID) throws DbUpdateException, IOException {
        Cursor cursor = _db.query("IMapUpdateTrxSeq", new String[] {"id", "localPath"}, "trxID = ?", new String[] {String.valueOf(trxID)}, null, null, null);
        ContentValues values = new ContentValues();
        // Reset so the entry count at commit covers only this pass.
        _numEntriesForIMapUpdateProgress = 0;
        try {
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String localPath = cursor.getString(1);
            String ECUZipExtractDirPath;
            if (_iMapOpType == OperationType.IMAP_DOWNLOAD) { // initial download
                ECUZipExtractDirPath = _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath();
            } else { // update download
                // The substring keeps the separator, so for localPath /w/papago_tmp_42/part1.zip
                // subStr is /part1 and the directory becomes a child of the update directory,
                // ending with the not-committed tag and _currTrxID.
                int subStrStartIndex = localPath.lastIndexOf(Papago.fileSeparator), subStrEndIndex = localPath.lastIndexOf('.');
                String subStr = localPath.substring(subStrStartIndex, subStrEndIndex);
                ECUZipExtractDirPath = _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath() + Papago.fileSeparator + IMapVersionedDirReader.IMAP_UPDATE_DIR_NAME + subStr + IMapVersionedDirReader.IMAP_UPDATE_DIR_TAG_NOT_YET_COMMITED + String.valueOf(_currTrxID);
            }

            Unzipper unzipper = new Unzipper(localPath, ECUZipExtractDirPath);
            // Unzipper notifications reach update(), which IN_PROGRESS turns into PROGRESS_IND
            // messages.
            unzipper.addObserver(this);
            unzipper.setSizeEveryNotify(_sizeEveryNotify);
            String subDir = unzipper.unzip();

            // Flattens the archive's top folder so the package contents sit directly in the
            // extraction directory.
            bringChildFilesToParentDir(ECUZipExtractDirPath + Papago.fileSeparator + subDir);

            // A non-null localExtractedPath is what marks this package as extracted for the resume
            // logic, which checks column 8.
            values.put("localExtractedPath", ECUZipExtractDirPath);
            if (_db.update("IMapUpdateTrxSeq", values, "id = ?", new String[] {String.valueOf(id)}) < 1) {
                throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.localExtractedPath\"");
            }
            values.clear();
            // Adds this package's extracted bytes so the next package's progress continues from
            // the total so far.
            _stagedSizeForProgressInd += unzipper.getCurrentSize();
            if (_iMapOpType == OperationType.IMAP_UPDATE) {
                // Only updates count entries; the total becomes the progress scale stored for the
                // later upgrade.
                _numEntriesForIMapUpdateProgress += unzipper.getNumEntries();
            }
        }
        } finally {
            cursor.close();
        }
        // The zips are deleted only after every package is extracted, so an interruption before
        // this point leaves them for a resumed extraction.
        AnyFileUtils.delete(new File(_WORKSPACE_PATH));
        proceedCommitting(trxID);
    }

    /**
     * Reads the transaction's stored descriptor and, in one database transaction, stamps
     * completeTimestamp on all its rows and updates naviMapPath. An initial download also sets
     * currVer to the descriptor's version. An update instead inserts iMapUpdateUpgradeFlag holding
     * the transaction ID and the entry total, leaving currVer for handleUpgradeReq. A successful
     * CompleteInd with the resulting version follows.
     */
    private void proceedCommitting(long trxID) throws DbUpdateException {
        // SELECT * returns id, key, value, so column 2 read below is the YAML text stored under
        // key trxID.desc.
        Cursor cCurr = _db.rawQuery("SELECT * FROM Kvp WHERE key = '" + String.valueOf(trxID) + ".desc'", null);
        if (!cCurr.moveToFirst()) {
            throw new DbUpdateException("Current version not exists");
        }
        String t = cCurr.getString(2);
        IMapUpdateDescData currentDesc = (IMapUpdateDescData) _yaml.load(t);
        cCurr.close();

        _db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("completeTimestamp", System.currentTimeMillis());
        if (_db.update("IMapUpdateTrxSeq", values, "trxID = ?", new String[] {String.valueOf(trxID)}) < 1) {
            throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.completeTimestamp\"");
        }
        values.clear();

        ContentValues kvpValues = new ContentValues();
        if (_iMapOpType == OperationType.IMAP_DOWNLOAD) {
            // Only an initial download moves currVer here; for an update the stored version is
            // applied later by handleUpgradeReq.
            kvpValues.put("value", currentDesc.ver);
            if (_db.update("Kvp", kvpValues, "key = ?", new String[]{"currVer"}) < 1) {
                throw new DbUpdateException("Update failed - kvp.key = currVer, kvp.value = " + currentDesc.ver);
            }
            kvpValues.clear();
        }

        kvpValues.put("value", _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        if (_db.update("Kvp", kvpValues, "key = ?", new String[] {"naviMapPath"}) < 1) {
            throw new DbUpdateException("Update failed - kvp.key = naviMapPath, kvp.value = " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        }
        kvpValues.clear();

        if (_iMapOpType == OperationType.IMAP_UPDATE) {
            // The flag value is the transaction ID, for example 42, which handleUpgradeReq uses to
            // find the directories tagged with it and which checkDbIntegrity uses to report
            // UPDATE_UPGRADE after a restart.
            kvpValues.put("key", "iMapUpdateUpgradeFlag");
            kvpValues.put("value", _currTrxID);
            if (_db.insert("Kvp", null, kvpValues) == -1) {
                throw new DbUpdateException("Insertion failed - kvp.key = iMapUpdateUpgradeFlag, kvp.value = " + _currTrxID);
            }
            kvpValues.clear();

            kvpValues.put("key", "iMapUpdateUpgradeProgressTotal");
            kvpValues.put("value", _numEntriesForIMapUpdateProgress);
            if (_db.insert("Kvp", null, kvpValues) == -1) {
                throw new DbUpdateException("Insertion failed - kvp.key = iMapUpdateUpgradeProgressTotal, kvp.value = " + _currTrxID);
            }
            kvpValues.clear();
        }

        _db.setTransactionSuccessful();
        _db.endTransaction();
        logJournal("[Committed] " + _iMapOpType.name() + ", version = " + currentDesc.ver);

        // Refreshed after the commit so CompleteInd carries the version now in the database.
        _currVersion = getCurrVersion();
        CompleteInd completeInd = new CompleteInd(true, _currVersion, null, null);
        sendMessageToPapagoLife(MSG.IMAP.COMPLETE_IND.ordinal(), completeInd);
    }

    /**
     * Splits the query on ampersands, URL-decodes each name and value, and returns the first value
     * named id, or null when none exists; export=download&id=abc yields abc.
     */
    private String _retriveGogoleDriveFileID(URL url) {
        for (String pairStr: url.getQuery().split("&")) {
            int index = pairStr.indexOf("=");
            String name = URLDecoder.decode(pairStr.substring(0, index));
            String value = URLDecoder.decode(pairStr.substring(index+1));
            if (name.equals("id")) {
                return value;
            }
        }
        return null;
    }
    /**
     * Resolves a shared-file link in two requests. The first page is scanned line by line for an
     * anchor with an id attribute whose href contains id=fileID, keeping the last match. That href
     * is made absolute with the original protocol and authority and requested without following
     * redirects, sending only cookies whose names start with download. A 302 reply is required,
     * and its Location header is returned as the real download URL.
     */
    private String _getActualGoogleDriveDownloadUrl(String downloadUrlStr) throws IOException {
        URL url = new URL(downloadUrlStr);
        String fileID = _retriveGogoleDriveFileID(url);

        if (fileID == null) {
            String log = "Cannot retrive file ID (downloadUrlStr = " + downloadUrlStr + ")";
            HelperUtil.LogE(_LOG_TAG, log);
            throw new IOException(log);
        }
        URLConnection connection = url.openConnection();
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line, htmlAnchorURL = null;
        while ((line = bufferedReader.readLine()) != null) {
            // The pattern is rebuilt for every line and inserts fileID unescaped into the regex.
            Pattern pattern = Pattern.compile("<a\\s*id\\b.*?\\s*href=\"(.*?id=" + fileID + ".*?)\".*?</a>");
            Matcher matcher = pattern.matcher(line);
            while (matcher.find()) {
                htmlAnchorURL = line.substring(matcher.start(1), matcher.end(1));
            }
        }
        bufferedReader.close();
        if (htmlAnchorURL == null) {
            HelperUtil.LogE(_LOG_TAG, "Cannot retrive URL for step #2");
            throw new IOException("Cannot retrive URL for step #2");
        }
        // The href text is HTML-escaped, so &amp; is turned back into & after URL-decoding.
        htmlAnchorURL = URLDecoder.decode(htmlAnchorURL).replaceAll("&amp;", "&");
        String htmlAnchorFullURL = url.getProtocol() + "://" + url.getAuthority() + URLDecoder.decode(htmlAnchorURL);

        HttpURLConnection httpURLConnection = (HttpURLConnection) (new URL(htmlAnchorFullURL)).openConnection();
        httpURLConnection.setRequestProperty("Accept", "*/*");
        httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36");
        // Redirects are not followed so the 302 and its Location header can be read here.
        httpURLConnection.setInstanceFollowRedirects(false);
        String cookieList = "";
        // Each Set-Cookie value is cut before its first semicolon, so download_x=tok; Path=/
        // becomes download_x=tok; a value without a semicolon does not match the pattern and is
        // skipped.
        for (String cookieStr: cookies != null ? cookies : new ArrayList<String>()) {
            Pattern pattern = Pattern.compile(".*?;");
            Matcher matcher = pattern.matcher(cookieStr);
            if (matcher.find()) {
                String cookie = cookieStr.substring(matcher.start(), matcher.end()-1);
                if (cookie.startsWith("download")) {
                    cookieList += cookie + "; ";
                }
            }
        }
        httpURLConnection.setRequestProperty("Cookie", cookieList);
        httpURLConnection.connect();
        int responseCode = httpURLConnection.getResponseCode();
        if (responseCode != 302) {
            String log = "Step #2 (URL = " + htmlAnchorFullURL + ") receives HTTP response code " + responseCode + " (but 302 is supposed...)";
            HelperUtil.LogE(_LOG_TAG, log);
            throw new IOException(log);
        }
        return httpURLConnection.getHeaderField("Location");
    }
    /**
     * Starts downloading one package into the workspace. The URL may first be replaced by an
     * engineering-mode override and then resolved through _getActualGoogleDriveDownloadUrl for
     * matching hosts. The row's downloadID is then set inside a database transaction that rolls
     * back if any of these steps throws. The download starts only after that transaction ends, and
     * its ID, equal to the row id for every caller here, comes back in ItemDownloadedInd.
     */
    private void proceedDownloading(long id, String downloadUrlStr, long downloadID) throws DbUpdateException, MalformedURLException, IOException {
        _db.beginTransaction();
        try {
        String downloadUrlStr2 = EngineeringModeFunctions.getIMapDevModeInstZipFileUrlReplace(downloadUrlStr);
        if (downloadUrlStr2 != null) {
            Toast.makeText(_papagoLifeActivity, "Replace to " + downloadUrlStr2, Toast.LENGTH_LONG).show();
            downloadUrlStr = downloadUrlStr2;
            _isIMapDevModeInstUrlReplaceHappened = true;
        }

        URL url = new URL(downloadUrlStr);
        // Hosts whose authority contains google and ends in .com are resolved to a direct link
        // before downloading.
        if (url.getAuthority().matches(".*google.*\\.com")) {
            downloadUrlStr = _getActualGoogleDriveDownloadUrl(downloadUrlStr);
            if (downloadUrlStr == null) {
                throw new IOException("_getActualGoogleDriveDownloadUrl() returns null");
            }
        }
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<String, String>();
        // The header carries whatever cookie the login produced.
        headerMap.put("Cookie", _cookie);
        // Each package starts with a fresh timeout retry budget.
        _currRetryCount = 0;
        Log.i(_LOG_TAG, "downloadUrlStr: " + downloadUrlStr);
        _currHttpDownload = new HttpDownload(downloadID, new URL(downloadUrlStr), HTTP_DOWNLOAD_CONNECT_TIMEOUT, HTTP_DOWNLOAD_READ_TIMEOUT, headerMap, 1, _WORKSPACE_PATH, true, _totalSize);
        // Progress, completion and errors reach update() and from there the current state.
        _currHttpDownload.addObserver(this);
        ContentValues values = new ContentValues();
        // A non-null downloadID is one half of what the resume logic takes as a started download;
        // localPath, set on completion, is the other.
        values.put("downloadID", id);
        if (_db.update("IMapUpdateTrxSeq", values, "id = ?", new String[] {String.valueOf(id)}) == -1) {
            throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.downloadID\"");
        }
        _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
        _currHttpDownload.setSizeEveryNotify(_sizeEveryNotify);
        _currHttpDownload.beginDownload();
    }

    private void sendMessageToPapagoLife(int what, Object obj) {
        _papagoLifeHandler.sendMessage(_papagoLifeHandler.obtainMessage(what, obj));
    }

    public void sendMessageToPapagoLife(int what) {
        _papagoLifeHandler.sendEmptyMessage(what);
    }

    /**
     * Used for ITEM_DOWNLOADED_IND so completion work runs as its own message on this handler
     * instead of inside the download's observer callback.
     */
    private void selfMessage(int what, Object obj) {
        sendMessage(this.obtainMessage(what, obj));
    }

    /**
     * Reads column 2 of SELECT *, the value, of the currVer row, or null when the row is missing.
     */
    private String getCurrVersion() {
        String t;
        Cursor cCurr = _db.rawQuery("SELECT * FROM Kvp WHERE key = 'currVer'", null);
        if (cCurr.moveToFirst()) {
            t = cCurr.getString(2);
        } else {
            t = null;
        }
    
        cCurr.close();
        return t;
    }
    /**
     * Overwrites currVer when the given version is non-null and differs from the stored one, then
     * refreshes the cached version of the latest instance; it uses the static database and
     * instance, so a constructor must have run first.
     */
    public static void  upDateMapVersion(String version)
    {
        String srtVersion = null;
        Cursor cCurr = _db.rawQuery("SELECT * FROM Kvp WHERE key = 'currVer'", null);
        if (cCurr.moveToFirst()) {
            srtVersion = cCurr.getString(2);
        } 
        cCurr.close();
        if (version!=null && srtVersion.equals(version)==false)
        {
            ContentValues values = new ContentValues();
            values.put("value", version);
            _db.update("Kvp", values, "key = ?", new String[] {"currVer"});
            values.clear();
        }
        
        Cursor cursor = _db.rawQuery("SELECT * FROM Kvp WHERE key = 'currVer'", null);
        if (cursor.moveToFirst()) {
            String t = cursor.getString(2);
        } 
        cursor.close();
        _IMap._currVersion = _IMap.getCurrVersion();
    }
    /**
     * Posts the YAML form of the account info to the mobile server URL built from the app name and
     * credential. Success needs HTTP 200 and a Set-Cookie header, whose whole text becomes the
     * cookie. Any IOException, other status or missing cookie becomes NetworkFailureException,
     * which the begin path turns into PENDING.
     */
    private void loginGoLifeForIMapInitialDownload() throws NetworkFailureException {
        try {
            HttpsURLConnection connection = (HttpsURLConnection)((new URL(IAccountContract.getWebServiceForMobileServerUrl(Papago.cnx) + "/v1.5/aaaM11Tw/" + _APP_NAME + "/" + _APP_CRED)).openConnection());
            connection.setHostnameVerifier(_hostnameVerifier);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(_yaml.dump(_ppgmAccountInfoData).getBytes());
            os.close();
            if (connection.getResponseCode() != 200) {
                String log = "loginGoLifeForIMapInitialDownload() - code = " + connection.getResponseCode();
                throw new NetworkFailureException(log);
            }
            _cookie = connection.getHeaderField("Set-Cookie");
        } catch (IOException e) {
            throw new NetworkFailureException(e.toString());
        }
        String log = "loginGoLifeForIMapInitialDownload() - cookie = " + _cookie;
        if (_cookie == null) throw new NetworkFailureException(log);
    }

    /**
     * Used for updates and only when no cookie is cached. It takes the first account of the
     * configured type, invalidates its cached token so the next request cannot return that same
     * value, and fetches a new one as the cookie. blockingGetAuthToken blocks this handler's
     * thread, so it must not run on the main looper. No account or a null token raises
     * OperationCanceledException, while I/O or authenticator failures raise
     * NetworkFailureException.
     */
    private void loginGoLifeForIMapUpdate() throws OperationCanceledException, NetworkFailureException {
        if (_cookie == null) {
            Account[] accounts = _accountManager.getAccountsByType("com.quaravel.wsfms");
            Account ac = new Account("account@mail.example","account_type");
            if (accounts.length > 0) {
                try {
                    _accountManager.invalidateAuthToken("com.quaravel.wsfms",_accountManager.peekAuthToken(accounts[0], ""));
                    Log.i("devtag","loginGoLifeForIMapUpdate: "+ac.name+","+ac.type);
                    _cookie = _accountManager.blockingGetAuthToken(accounts[0], "", false);
                } catch (IOException e) {
                    logJournal("loginGoLife() - [FATAL] loginGoLife() failed - IOException (usually because of network trouble)");
                    _cookie = null;
                    throw new NetworkFailureException("loginGoLife() - [FATAL] loginGoLife() failed - IOException (usually because of network trouble)");
                } catch (AuthenticatorException e) {
                    logJournal("loginGoLife() - [FATAL] AuthenticatorException (authenticator failed to respond)");
                    _cookie = null;
                    throw new NetworkFailureException("loginGoLife() - [FATAL] AuthenticatorException (authenticator failed to respond)");
                }
                if (_cookie == null) {
                    logJournal("loginGoLife() - [FATAL] Probably authentication failed...");
                    _cookie = null;
                    throw new OperationCanceledException("loginGoLife() - [FATAL] Probably authentication failed...");
                }
            } else {
                logJournal("loginGoLife() - [FATAL] no account available");
                _cookie = null;
                throw new OperationCanceledException("loginGoLife() - [FATAL] no account available");
            }
        }
    }

    /**
     * Chooses the login by operation type; a SecurityException from either path shows a toast and
     * ends the whole process.
     */
    private void loginGoLife() throws OperationCanceledException, NetworkFailureException {
        try {
          if (_iMapOpType == OperationType.IMAP_DOWNLOAD) {
            loginGoLifeForIMapInitialDownload();
          } else {
            loginGoLifeForIMapUpdate();
          }
        } catch (SecurityException e) {
          Toast.makeText(_papagoLifeActivity.getBaseContext(), R.string.toastIMapUnableToContDueToIllegalInstall, Toast.LENGTH_LONG).show();
          e.printStackTrace();
          android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    /**
     * Requests the update descriptor for the given version with the session cookie. Initial
     * downloads use a path of app version code and version, updates one of app ID, name,
     * credential, version code and version; the version is URL-encoded, so 1.2 beta becomes
     * 1.2+beta. A 401 raises GooseEmailboxNeedValidationException, a 200 with no body yields an
     * empty descriptor marked ALREADY_UP_TO_DATE, and other codes raise NetworkFailureException.
     * The client is always disconnected.
     */
    private IMapUpdateDescData fetchIMapUpdateDescriptor(String currVersion) throws MalformedURLException, IOException, NetworkFailureException, GooseEmailboxNeedValidationException {
        AnyRestClient anyRestClient = null;
        try {
            try {
                anyRestClient = new AnyRestClient(_papagoLifeActivity.getApplicationContext());
                anyRestClient.initialize(IAccountContract.getWebServiceForMobileServerUrl(_papagoLifeActivity.getApplicationContext()));
            } catch (MalformedURLException|KeyManagementException|NoSuchAlgorithmException e) {
                logJournal("fetchIMapUpdateDescriptor() - e = " + String.valueOf(e));
                throw new NetworkFailureException("fetchIMapUpdateDescriptor() - e = " + String.valueOf(e));
            }
            anyRestClient.addHeader("Cookie", _cookie);

            String encodedVersion = URLEncoder.encode(currVersion);
            String command = (_iMapOpType == OperationType.IMAP_DOWNLOAD) ?
                    "v1.5/imap/update/" + String.valueOf(_APP_VER_CODE) + "/" + encodedVersion:
                    "m11/imap/update/" + _APP_ID + "/" + _APP_NAME + "/" + _APP_CRED + "/" + String.valueOf(_APP_VER_CODE) + "/" + encodedVersion;
            anyRestClient.get(command);
            logJournal("fetchIMapUpdateDescriptor() - " + IAccountContract.getWebServiceForMobileServerUrl(Papago.cnx) + "/" + currVersion);
            int code = anyRestClient.getHttpStatusCode();
            String log = "fetchIMapUpdateDescriptor() - code = " + String.valueOf(code) +
                    ", headers = " + anyRestClient.getHeaderFields().toString();
            IMapUpdateDescData deserializedObject;
            if (code == 401/*Unauthorized*/) {
                throw new GooseEmailboxNeedValidationException("GooseEmailboxNeedValidationException - " + anyRestClient.getBody());
            } else if (code == 200) {
                deserializedObject = (IMapUpdateDescData) anyRestClient.getDeserializedObject();
                if (deserializedObject == null) {
                    deserializedObject = new IMapUpdateDescData();
                    // Stored as an ordinal, the same encoding handleCheckUpdateReq reads back
                    // through NotAvailableCause.values().
                    deserializedObject.notAvailableCause = CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE.ordinal();
                }
                int numItems = (deserializedObject.items != null) ? deserializedObject.items.length : -1;
            } else {
                String log2 = "[FATAL] " + log;
                logJournal(log2);
                throw new NetworkFailureException(log2);
            }
            return deserializedObject;
        } finally {
            if (anyRestClient != null) {
                anyRestClient.disconnect();
            }
        }
    }

    /**
     * Writes a new transaction in one database transaction: Kvp rows keyed by the transaction ID
     * and a suffix, so trxID 42 gives 42.ver, 42.desc, 42.workspacePath and so on, plus one
     * IMapUpdateTrxSeq row per package with trxSeqID 0, 1, 2 in descriptor order. It returns the
     * id of the first row, which the caller uses as the first download ID. _currTrxID and
     * _WORKSPACE_PATH must be set before the call, and an empty package list raises
     * DbUpdateException.
     */
    private long deployIMapUpdateDescData(IMapUpdateDescData desc) throws DbUpdateException {
        _db.beginTransaction();
        ContentValues kvpValues = new ContentValues();
        kvpValues.put("key", String.valueOf(_currTrxID) + ".ver");
        kvpValues.put("value", desc.ver);
        if (_db.insert("Kvp", null, kvpValues) == -1) {
            throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + String.valueOf(_currTrxID) + ".ver = " + desc.ver);
        }
        kvpValues.clear();
        kvpValues.put("key", String.valueOf(_currTrxID) + ".opType");
        kvpValues.put("value", OperationType.IMAP_DOWNLOAD.name());
        if (_db.insert("Kvp", null, kvpValues) == -1) {
            throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + String.valueOf(_currTrxID) + ".opType = " + OperationType.IMAP_DOWNLOAD.name());
        }
        kvpValues.clear();
        kvpValues.put("key", String.valueOf(_currTrxID) + ".desc");
        kvpValues.put("value", _yaml.dump(desc));
        if (_db.insert("Kvp", null, kvpValues) == -1) {
            throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + String.valueOf(_currTrxID) + ".desc = " + _yaml.dump(desc));
        }
        kvpValues.clear();
        kvpValues.put("key", String.valueOf(_currTrxID) + ".workspacePath");
        kvpValues.put("value", _WORKSPACE_PATH);
        if (_db.insert("Kvp", null, kvpValues) == -1) {
            throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + String.valueOf(_currTrxID) + ".workspacePath = " + _WORKSPACE_PATH);
        }
        kvpValues.clear();
        kvpValues.put("key", String.valueOf(_currTrxID) + ".naviMapDestFullPath");
        kvpValues.put("value", _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        if (_db.insert("Kvp", null, kvpValues) == -1) {
            throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + String.valueOf(_currTrxID) + ".naviMapDestFullPath = " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        }
        kvpValues.clear();
        kvpValues.put("key", String.valueOf(_currTrxID) + ".totalSizeRequired");
        kvpValues.put("value", desc.totalSizeRequired);
        if (_db.insert("Kvp", null, kvpValues) == -1) {
            throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData - " + String.valueOf(_currTrxID) + ".totalSizeRequired = " + desc.totalSizeRequired);
        }
        kvpValues.clear();
        int trxSeqID = 0;
        long firstID = -1;
        for (IMapUpdateDescItemData item: desc.items) {
            ContentValues trxSeqValues = new ContentValues();
            trxSeqValues.put("trxID", _currTrxID);
            trxSeqValues.put("trxSeqID", trxSeqID);
            trxSeqValues.put("url", item.url);
            trxSeqValues.put("attr", _yaml.dump(item.attr));
            // The start timestamp stored is the transaction ID itself, which was taken from the
            // clock when the transaction was created.
            trxSeqValues.put("StartTimestamp", _currTrxID);
            long id = _db.insert("IMapUpdateTrxSeq", null, trxSeqValues);
            if (id == -1) {
                throw new DbUpdateException("Insertion failed - deployIMapUpdateDescData");
            }
            if (trxSeqID == 0) {
                firstID = id;
            }
            trxSeqValues.clear();
            trxSeqID++;
        }
        if (trxSeqID == 0) {
            throw new DbUpdateException("iMapUpdateDescData.items[] cannot be empty");
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
        return firstID;
    }

    /**
     * Any storage state other than MEDIA_MOUNTED, including read-only, counts as unavailable.
     */
    private void checkMediaAvailability() throws MediaNotAvailableException {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new MediaNotAvailableException("External media not available");
        }

    }

    /**
     * The destination itself may not exist yet; its parent must be an existing, writable
     * directory.
     */
    private void checkNaviMapDestParentPathAvailability() throws MediaNotAvailableException {
        File parentDir = _NAVI_MAP_DEST_FULL_PATH.getParentFile();
        if (!parentDir.isDirectory() || !parentDir.canWrite()) {
            throw new MediaNotAvailableException("Navi Map's parent path not writtable - " + _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
        }
    }

    /**
     * Requires at least totalRequiredSize free bytes on the destination's parent, then creates
     * destination/Download and destination/Download/papago_tmp_trxID. It sets _WORKSPACE_PATH and
     * _WORKSPACE_SUBDIR to the latter and returns the Download folder. For trxID 42 the workspace
     * is destination/Download/papago_tmp_42.
     */
    private File determineDownloadWorkspacePath(long totalRequiredSize, long currTrxID) throws MediaNotAvailableException, InsufficientStorageSpaceException, IOException {
        String naviMapDestFullPath = _NAVI_MAP_DEST_FULL_PATH.getAbsolutePath();
        long availableSize = AnyFileUtils.getAvaiableSizeInBytes(_NAVI_MAP_DEST_FULL_PATH.getParentFile());
        if (availableSize < totalRequiredSize) {
            throw new InsufficientStorageSpaceException("(available = " + availableSize + ") < (required = " + totalRequiredSize + ") ; path = " + _WORKSPACE_PATH, totalRequiredSize, availableSize);
        }
        File workspaceDir = new File (naviMapDestFullPath + File.separator + "Download");
        if (!workspaceDir.exists() && !workspaceDir.mkdirs()) {
            throw new MediaNotAvailableException("Cannot make directory - " + workspaceDir.getAbsolutePath());
        }
        _WORKSPACE_PATH = workspaceDir.getAbsolutePath() + File.separator + _WORKSPACE_SUBDIR_PREFIX + "_" + String.valueOf(currTrxID);
        _WORKSPACE_SUBDIR = _WORKSPACE_SUBDIR_PREFIX + "_" + String.valueOf(currTrxID);
        File trxWorkspaceDir = new File(_WORKSPACE_PATH);
        if (!trxWorkspaceDir.exists() && !trxWorkspaceDir.mkdirs()) {
            throw new MediaNotAvailableException("Cannot make directory - " + trxWorkspaceDir.getAbsolutePath());
        }

        return workspaceDir;
    }

    /**
     * Reloads the workspace stored for a transaction under key trxID.workspacePath; it fails when
     * the key or the directory is gone, and reports InsufficientStorageSpaceException when the
     * free space on the workspace's parent is below totalRequiredSize.
     */
    private void retrieveDownloadWorkspacePath(long totalRequiredSize, long trxID) throws MediaNotAvailableException, InsufficientStorageSpaceException {
        Cursor cursor = _db.rawQuery("SELECT value FROM Kvp WHERE key = '" + String.valueOf(trxID) + ".workspacePath'", null);
        if (cursor.moveToFirst()) {
            _WORKSPACE_PATH = cursor.getString(0);
            _WORKSPACE_SUBDIR = _WORKSPACE_SUBDIR_PREFIX + "_" + String.valueOf(trxID);
        } else {
            cursor.close();
            throw new MediaNotAvailableException("No workspace path stored in database");
        }
        cursor.close();
        File workspaceDir = new File(_WORKSPACE_PATH);
        if (!workspaceDir.exists()) {
            throw new MediaNotAvailableException("Workspace path not exists, cannot resume - " + workspaceDir.getAbsolutePath());
        }
        long availableSizeInBytes = AnyFileUtils.getAvaiableSizeInBytes(workspaceDir.getParentFile());
        if (availableSizeInBytes < totalRequiredSize) {
            throw new InsufficientStorageSpaceException("(available = " + availableSizeInBytes + ") < (required = " + totalRequiredSize + ") ; path = " + _WORKSPACE_PATH, totalRequiredSize, availableSizeInBytes);
        }
    }

    /**
     * An active network is required. WIFI accepts only TYPE_WIFI and MOBILE only TYPE_MOBILE,
     * while WIFI_AND_MOBILE and NULL accept either, and Papago.IsNetWorkConnected must also report
     * a connection.
     */
    private void checkConnectivityAvailability(AllowedNetworkTypes allowedNetworkTypes) throws ConnectivityNotAvailableException {
        NetworkInfo networkInfo;
        ConnectivityManager connMgr = (ConnectivityManager) _papagoLifeActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();
        if( networkInfo == null )
        {
            throw new ConnectivityNotAvailableException("Connectivity (WiFi or Mobile Data Network) Not Available");
        }
        if ((allowedNetworkTypes == AllowedNetworkTypes.WIFI && networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
                || (allowedNetworkTypes == AllowedNetworkTypes.MOBILE && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
            throw new ConnectivityNotAvailableException("Allowed network type not available - " + allowedNetworkTypes);
        }
        if(Papago.IsNetWorkConnected()==false)
        {
            throw new ConnectivityNotAvailableException("Connectivity (WiFi or Mobile Data Network) Not Available");
        }
    }

    /**
     * Both HttpDownload and Unzipper notify through here; the current state decides whether the
     * notice becomes progress, completion, a retry or is dropped.
     */
    @Override
    public void update(Observable observable, Object o) {
        _state.handleObservedStatusUpdate(this, observable, o);
    }

    public OperationType getIMapOpType() {
        return _iMapOpType;
    }

    /**
     * Body of INIT_REQ; isNaviMapDataFound becomes checkDbIntegrity's shouldAddDbTables and the
     * path becomes _NAVI_MAP_DEST_FULL_PATH.
     */
    public static class InitReq extends IMapMessageBody {
        public boolean isNaviMapDataFound;
        public String naviMapDestFullPath;
        public InitReq(boolean isNaviMapDataFound, String naviMapDestFullPath) {
            this.isNaviMapDataFound = isNaviMapDataFound;
            this.naviMapDestFullPath = naviMapDestFullPath;
        }
        public String toString() {
            return "[InitReq] isNaviMapDataFound = " + isNaviMapDataFound + ", naviMapDestFullPath = " + naviMapDestFullPath;
        }
    }

    /**
     * Body of INIT_CNF; a failed init carries NONE and a null version, and the machine stays in
     * NULL so init can be sent again.
     */
    public static class InitCnf extends IMapMessageBody {
        public boolean isSuccess;
        public PendingProc pendingProc;
        public final String currVersion;
        public Exception e;

        public InitCnf(boolean isSuccess, PendingProc pendingProc, String currVersion, Exception e) {
            this.isSuccess = isSuccess;
            this.pendingProc = pendingProc;
            this.currVersion = currVersion;
            this.e = e;
        }

        public String toString() {
            return "[InitCnf] isSuccess = " + isSuccess + ", pendingProc = " + pendingProc.name() + ", currVersion = " + currVersion;
        }
    }

    /**
     * What checkDbIntegrity found waiting: NONE, an initial download to resume, a committed update
     * whose files still need merging by UPGRADE_REQ, or an update to resume.
     */
    public static enum PendingProc {
        NONE, INITIALDOWNLOAD, UPDATE_UPGRADE, UPDATE
    }

    /**
     * Body used to start or resume either operation type; PENDING also builds one with
     * resetAndRestart false when connectivity returns or a resume is requested.
     */
    public static class BeginInitialDownloadReq extends IMapMessageBody {
        public boolean resetAndRestart;
        public AllowedNetworkTypes allowedNetworkTypes;
        public OperationType iMapOpType;
        public BeginInitialDownloadReq(boolean resetAndRestart, AllowedNetworkTypes allowedNetworkTypes, OperationType iMapOpType) {
            this.resetAndRestart = resetAndRestart;
            this.allowedNetworkTypes = allowedNetworkTypes;
            this.iMapOpType= iMapOpType;
        }

        public String toString() {
            return "[BeginInitialDownloadReq] resetAndRestart = " + resetAndRestart + ", allowedNetworkTypes = " + allowedNetworkTypes
                    + ", iMapOpType = " + iMapOpType.name();
        }
    }

    /**
     * Announces a phase and its progress scale; later PROGRESS_IND values count towards
     * totalSizeBytes, while totalSizeBytesRequired is the descriptor's declared requirement.
     */
    public static class ProceedingInd extends IMapMessageBody {
        public static enum OpType {INVALID, INITIALDOWNLOAD_DOWNLOADING, INITIALDOWNLOAD_EXTRACTING, UPDATE_DOWNLOADING, UPDATE_EXTRACTING}
        public OpType opType;
        public long totalSizeBytes;
        public long totalSizeBytesRequired;

        public ProceedingInd(OpType opType, long totalSizeBytes, long totalSizeBytesRequired) {
            this.opType = opType;
            this.totalSizeBytes = totalSizeBytes;
            this.totalSizeBytesRequired = totalSizeBytesRequired;
        }

        public String toString() {
            return "[ProceedingInd] opType = " + opType + ", totalSizeBytes = " + totalSizeBytes + ", totalSizeBytesRequired = " + totalSizeBytesRequired;
        }
    }

    /**
     * Tells the activity the operation is waiting for space, media or network; the machine is in
     * PENDING when this is sent.
     */
    public static class PendingInd extends IMapMessageBody {
        public static enum PendingCause {INSUFFICIENT_SPACE, MEDIA_NOT_AVAILABLE, INTERNET_NEEDED}

        public PendingCause cause;
        public Exception e;

        public PendingInd(PendingCause cause, Exception e) {
            this.cause = cause;
            this.e = e;
        }

        public String toString() {
            return "[PendingInd] cause = " + cause + ", e = " + e;
        }
    }

    /**
     * Final result of a run; on failure currVersion is null and message holds the exception text.
     */
    public static class CompleteInd extends IMapMessageBody {
        public boolean isSuccess;
        public final String currVersion;
        public String message;
        public Exception e;

        public CompleteInd(boolean isSuccess, String currVersion, String message, Exception e) {
            this.isSuccess = isSuccess;
            this.currVersion = currVersion;
            this.message = message;
            this.e = e;
        }

        public String toString() {
            return "[CompleteInd] isSuccess = " + isSuccess + ", message = " + message + ", e = " + e;
        }
    }

    /**
     * Posted by the machine to itself when a download completes; id is the download ID, which is
     * also the IMapUpdateTrxSeq row id.
     */
    public static class ItemDownloadedInd extends IMapMessageBody {
        public long id;
        public HttpDownload httpDownload;

        public ItemDownloadedInd(long id, HttpDownload httpDownload) {
            this.id = id;
            this.httpDownload = httpDownload;
        }

        public String toString() {
            return "[ItemDownloadedInd] id = " + id + ", status = " + httpDownload.getStatus() + ", url = " + httpDownload.getUrl();
        }
    }

    /**
     * Result of an update check; the descriptor's integer cause indexes
     * NotAvailableCause.values(), so the server must use 0 NULL, 1 EMAILBOX_NOT_YET_VALIDATED, 2
     * ALREADY_UP_TO_DATE, 3 SERVICE_CEASED.
     */
    public static class CheckUpdateCnf extends IMapMessageBody {
        public static enum NotAvailableCause { NULL, EMAILBOX_NOT_YET_VALIDATED,ALREADY_UP_TO_DATE, SERVICE_CEASED }

        public boolean isAvailable;
        public String promptMessageFromServer;
        public NotAvailableCause notAvailableCause;

        public CheckUpdateCnf(boolean isAvailable, String promptMessageFromServer, NotAvailableCause notAvailableCause) {
            this.isAvailable = isAvailable;
            this.promptMessageFromServer = promptMessageFromServer;
            this.notAvailableCause = notAvailableCause;
        }

        public String toString() {
            return "[CheckUpdateCnf] isAvailable = " + isAvailable + ", promptMessageFromServer = " + promptMessageFromServer + ", notAvailableCause = " + notAvailableCause;
        }
    }

    /**
     * Asks to record a version read from the map directory; it is applied only while currVer holds
     * the placeholder.
     */
    public static class ReEstIMapVerNumFromNaviDirReq extends IMapMessageBody {
        public String verNumFromNaviDir;

        public ReEstIMapVerNumFromNaviDirReq(String verNumFromNaviDir) {
            this.verNumFromNaviDir = verNumFromNaviDir;
        }

        public String toString() {
            return "[ReEstVerNumFromNaviDirReq] verNumFromNaviDir = " + verNumFromNaviDir;
        }
    }

    /**
     * Reply to the re-establish request; it carries the placeholder version when the database
     * update failed.
     */
    public static class ReEstIMapVerNumFromNaviDirCnf extends IMapMessageBody {
        public String verNumFromNaviDir;

        public ReEstIMapVerNumFromNaviDirCnf(String verNumFromNaviDir) {
            this.verNumFromNaviDir = verNumFromNaviDir;
        }

        public String toString() {
            return "[ReEstVerNumFromNaviDirCnf] verNumFromNaviDir = " + verNumFromNaviDir;
        }
    }

    /**
     * NULL and WIFI_AND_MOBILE both pass the network type check, but only the named types make
     * PENDING react to a connection indication.
     */
    public static enum AllowedNetworkTypes { NULL, WIFI, MOBILE, WIFI_AND_MOBILE }
    public static enum OperationType { NULL, IMAP_UPDATE, IMAP_DOWNLOAD }

    /**
     * Every message body supplies toString so handleMessage can log it.
     */
    public abstract static class IMapMessageBody {
        public abstract String toString();
    }

    /**
     * One constant per machine state, each implementing every handler. NULL accepts only INIT_REQ,
     * and INIT handles begin, check-update, upgrade and version requests. IN_PROGRESS runs
     * downloads and extraction and reacts to their notifications, and PENDING waits for network,
     * media or space and retries the begin path. ABORTING is held only while a download is being
     * cancelled.
     */
    private enum STATE {
        NULL {

            // Installs a process-wide default TLS socket factory built with the platform's default
            // key and trust managers, records the default hostname verifier, sets the destination
            // and reconciles the database. Any failure sends an unsuccessful InitCnf and stays in
            // NULL, without creating the YAML codec. On success it sends the InitCnf with the
            // pending work and current version and moves to INIT.
            protected void handleInitReq(IMap iMap, InitReq req) {
                PendingProc pendingProc;
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, null);
                    // This default applies to every HttpsURLConnection opened later in the
                    // process, not only to this class's.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                    iMap._hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                    iMap._NAVI_MAP_DEST_FULL_PATH = new File(req.naviMapDestFullPath);
                    pendingProc = iMap.checkDbIntegrity(req.isNaviMapDataFound);
                } catch (DbIntegrityException e) {
                    InitCnf initCnf = new InitCnf(false, PendingProc.NONE, null, null);
                    iMap.sendMessageToPapagoLife(MSG.IMAP.INIT_CNF.ordinal(), initCnf);
                    return;
                } catch (KeyManagementException e) {
                    InitCnf initCnf = new InitCnf(false, PendingProc.NONE, null, null);
                    iMap.sendMessageToPapagoLife(MSG.IMAP.INIT_CNF.ordinal(), initCnf);
                    return;
                } catch (NoSuchAlgorithmException e) {
                    InitCnf initCnf = new InitCnf(false, PendingProc.NONE, null, null);
                    iMap.sendMessageToPapagoLife(MSG.IMAP.INIT_CNF.ordinal(), initCnf);
                    return;
                }
                iMap._yaml = new Yaml();
                if (Features.IS_ENABLE_IMAP_VERSIONED_DIR_READER) {
                    // Only when the feature flag is on is a reader for the versioned navigation
                    // directory built for the same destination.
                    IMapVersionedDirReaderFile.constuctIMapVersionedNaviDirReader(req.naviMapDestFullPath);
                }
                InitCnf initCnf = new InitCnf(true, pendingProc, iMap._currVersion, null);
                iMap.sendMessageToPapagoLife(MSG.IMAP.INIT_CNF.ordinal(), initCnf);
                iMap.state(STATE.INIT);
            }

            // Before initialization only INIT_REQ has an effect; the other handlers of this state
            // route to the ignore or illegal helpers, which change nothing.
            protected void handleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleWifiConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleWifiDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleAbortReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleItemDownloadedInd(IMap iMap, ItemDownloadedInd ind) {
                handleIllegalMessage(iMap, ind);
            }

            protected void handlePauseReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleResumeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleObservedStatusUpdate(IMap iMap, Observable observable, Object o) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleCheckUpdateReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleUpgradeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleReEstIMapVerNumFromNaviDirReq(IMap iMap, ReEstIMapVerNumFromNaviDirReq req) {
                handleIllegalMessage(iMap, req);
            }
        },
        INIT {
            protected void handleInitReq(IMap iMap, InitReq req) {
                handleIllegalMessage(iMap, null);
            }

            // With resetAndRestart the old tables are set aside and the version reset to 0 before
            // the common path runs, so a new transaction is created instead of resuming one.
            protected void handleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req) {
                if (req.resetAndRestart) {
                    iMap.logJournal("[FATAL] iMap initial download restarted");
                    try {
                        iMap.reInitDbTables();
                        // On the freshly created tables this takes the no-row branch and inserts
                        // currVer = 0 and the path sentinel.
                        iMap.checkDbIntegrity(false);
                    } catch (DbIntegrityException e) { // not recoverable
                        CompleteInd ind = new CompleteInd(false, null, e.toString(), e);
                        iMap.sendMessageToPapagoLife(MSG.IMAP.COMPLETE_IND.ordinal(), ind);
                        iMap.state(STATE.INIT);
                        return;
                    }
                }
                intCommonHandleBeginInitialDownloadReq(iMap, req);
            }

            protected void handleWifiConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleWifiDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            // Nothing runs in INIT, so an abort is confirmed at once.
            protected void handleAbortReq(IMap iMap) {
                iMap.sendMessageToPapagoLife(MSG.IMAP.ABORT_CNF.ordinal(), null);
            }

            protected void handleItemDownloadedInd(IMap iMap, ItemDownloadedInd ind) {
                handleIllegalMessage(iMap, ind);
            }

            protected void handlePauseReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleResumeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleObservedStatusUpdate(IMap iMap, Observable observable, Object o) {
                handleIllegalMessage(iMap, null);
            }

            // Reports whether an update exists without starting one. A cached descriptor is
            // reused, otherwise login and fetch run and the result is cached for the begin path. A
            // SERVICE_CEASED version is never available, otherwise availability means a non-empty
            // package list and the cause comes from the descriptor. A null current version skips
            // the network and reports ALREADY_UP_TO_DATE. Network, I/O and cancel failures also
            // report ALREADY_UP_TO_DATE and clear the cache, while 401 reports
            // EMAILBOX_NOT_YET_VALIDATED.
            protected void handleCheckUpdateReq(IMap iMap) {
                CheckUpdateCnf.NotAvailableCause notAvailableCause = CheckUpdateCnf.NotAvailableCause.NULL;
                String promptMessageFromServer = null;
                boolean isAvailable = false;
                try {
                    IMapUpdateDescData iMapUpdateDescData = null;
                    if (iMap._currVersion != null) {
                        iMapUpdateDescData = iMap._fetchedIMapUpdateDescData;
                        if (iMapUpdateDescData == null) {
                            iMap.loginGoLife();
                          iMapUpdateDescData = iMap.fetchIMapUpdateDescriptor(iMap._currVersion);
                            iMap._fetchedIMapUpdateDescData = iMapUpdateDescData;
                        }
                        if (iMapUpdateDescData == null) {
                          iMapUpdateDescData = new IMapUpdateDescData();
                        }
                        iMap._fetchedIMapUpdateDescData = iMapUpdateDescData;
                        promptMessageFromServer = (iMapUpdateDescData.message != null && iMapUpdateDescData.message.length() > 0) ? iMapUpdateDescData.message : null;
                        if (iMapUpdateDescData.ver != null && iMapUpdateDescData.ver.equals(NAVI_MAP_DATA_VERSION_NUMBER_SERVICE_CEASED)) {
                            isAvailable = false;
                            notAvailableCause = CheckUpdateCnf.NotAvailableCause.SERVICE_CEASED;
                        } else {
                            isAvailable = (iMapUpdateDescData.items != null) && (iMapUpdateDescData.items.length > 0);
                            // The stored integer must be 0 to 3; for example 2 maps to
                            // ALREADY_UP_TO_DATE.
                            notAvailableCause = CheckUpdateCnf.NotAvailableCause.values()[iMapUpdateDescData.notAvailableCause];
                        }
                    } else {
                        notAvailableCause = CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE;
                    }
                } catch (NetworkFailureException e) {
                    notAvailableCause = CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE;
                    iMap._fetchedIMapUpdateDescData = null;
                } catch (IOException e) {
                    notAvailableCause = CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE;
                    iMap._fetchedIMapUpdateDescData = null;
                } catch (OperationCanceledException e) {
                    notAvailableCause = CheckUpdateCnf.NotAvailableCause.ALREADY_UP_TO_DATE;
                    iMap._fetchedIMapUpdateDescData = null;
                } catch (GooseEmailboxNeedValidationException e) {
                    notAvailableCause = CheckUpdateCnf.NotAvailableCause.EMAILBOX_NOT_YET_VALIDATED;
                    iMap._fetchedIMapUpdateDescData = null;
                }
                CheckUpdateCnf cnf = new CheckUpdateCnf(isAvailable, promptMessageFromServer, notAvailableCause);
                iMap.sendMessageToPapagoLife(MSG.IMAP.CHECK_UPDATE_CNF.ordinal(), cnf);
            }

            // Walks a staged directory recursively and moves each file to the same relative path
            // under the destination, deleting an existing target first and creating missing parent
            // directories. The relative part comes from replaceFirst, which treats
            // directoryTobeScanned as a regular expression. Staged d/U/p_T42 with file
            // d/U/p_T42/maps/a gives the relative part /maps/a, so the file lands at d/maps/a
            // after File collapses the doubled separator.
            private void moveUpdatedFileToOfficialLocation(final String directoryTobeScanned, final long storeIndex,final String currFilePath,final String fromFileNamePrefix)
            {
                File currentFile = new File(currFilePath);
                if (currentFile.isDirectory())
                {
                    for (File fileInCurDir: currentFile.listFiles())
                    {
                        moveUpdatedFileToOfficialLocation(directoryTobeScanned,storeIndex,fileInCurDir.getAbsolutePath(),fromFileNamePrefix);
                    }
                }
                else
                {
                    String officialFilePath = fromFileNamePrefix +Papago.fileSeparator+ currFilePath.replaceFirst(directoryTobeScanned,"");
                    if (IMap.logtimes<5) {
                        IMap.logtimes++;
                    }
                    File officialFile = new File(officialFilePath);
                    if (officialFile.exists() == true)
                        officialFile.delete();
                    officialFile.getParentFile().mkdirs();
                    currentFile.renameTo(officialFile);
                }
            }
            // Deletes directories depth first but never files; File.delete fails on a directory
            // that still holds files, so only empty trees disappear.
            private void removeSubDirectories(String directoryTobeScanned)
            {
                File directoryTobeScannedFile = new File(directoryTobeScanned);
                if (directoryTobeScannedFile.isDirectory())
                {
                    for (File subDir: directoryTobeScannedFile.listFiles())
                    {
                        removeSubDirectories(subDir.getAbsolutePath());
                    }
                    directoryTobeScannedFile.delete();
                }
            }
            // Applies removeSubDirectories to each child but keeps the top directory itself, which
            // the caller renames afterwards.
            private void removeUpdatedDirectories(String updatedDirectory)
            {
                File updatedDirectoryFile = new File(updatedDirectory);
                if (updatedDirectoryFile.isDirectory())
                {
                    for (File subDir: updatedDirectoryFile.listFiles())
                    {
                        removeSubDirectories(subDir.getAbsolutePath());
                    }
                }
            }


            // Merges a committed update into the map directory. It reads the transaction ID from
            // iMapUpdateUpgradeFlag and finds the package directories tagged not-yet-committed
            // with that ID. In download order each one's files are moved over the destination's
            // files, its emptied folders are removed, and it is renamed without the tag. In one
            // database transaction the flag keys are then renamed with the ID suffix and currVer
            // is set to the transaction's stored version. UPGRADE_CNF carries the new version.
            protected void handleUpgradeReq(IMap iMap) {
                Cursor cursor = _db.query("Kvp", new String[] {"value"}, "key = ?", new String[] {"iMapUpdateUpgradeFlag"}, null, null, null);
                long trxID;
                if (cursor.moveToNext()) {
                    trxID = cursor.getLong(0);
                } else {
                    // Without a flag the ID is -1, so only directories whose names end with the
                    // tag followed by -1 are selected.
                    trxID = _CURR_TRX_ID_INVALID;
                }
                cursor.close();
                final long trxIDTmp = trxID;


                String updatedDirectoryName = iMap._NAVI_MAP_DEST_FULL_PATH.getAbsolutePath()+Papago.fileSeparator+IMapVersionedDirReader.IMAP_UPDATE_DIR_NAME;
                File updatedDirectory = new File(updatedDirectoryName);

                // directories extracted for this transaction and not yet committed
                File[] updatedDirectoryLists = updatedDirectory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Keeps names ending with the not-committed tag followed by the
                        // transaction ID, for example the tag then 42 for trxID 42.
                        if (filename.endsWith(IMapVersionedDirReader.IMAP_UPDATE_DIR_TAG_NOT_YET_COMMITED+String.valueOf(trxIDTmp))==true)
                        {
                            return true;
                        }
                        return false;
                    }
                });
                // applied in the order the transaction downloaded them, so a later update's files win
                List<String> staged = new ArrayList<>();
                // The localExtractedPath values in trxSeqID order give the merge order used by the
                // sort below.
                cursor = _db.query("IMapUpdateTrxSeq", new String[] {"localExtractedPath"}, "trxID = ?", new String[] {String.valueOf(trxID)}, null, null, "trxSeqID");
                while (cursor.moveToNext()) staged.add(cursor.getString(0));
                cursor.close();
                // Each directory is ranked by its position in that list; a directory missing from
                // the list gets -1 and is merged first, so later packages overwrite earlier ones
                // on shared paths.
                Arrays.sort(updatedDirectoryLists, Comparator.comparingInt(f -> staged.indexOf(f.getAbsolutePath())));
                for (File currentFile : updatedDirectoryLists) {
                    String currentFilepath =currentFile.getAbsolutePath();
                    // When a package unpacked with an extra NaviOBU level holding maps, that
                    // level's contents are lifted into the package directory before merging.
                    if (new File(currentFilepath + "/NaviOBU/maps").exists()) {
                        try {
                            AnyFileUtils.moveDir(new File(currentFilepath + "/NaviOBU/"), new File(currentFilepath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    moveUpdatedFileToOfficialLocation(currentFilepath, 0, currentFilepath, iMap._NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
                    removeUpdatedDirectories(currentFilepath);
                    // Drops everything from the tag onward, so a directory named part1 plus the
                    // tag and 42 becomes part1 and no longer matches this transaction's filter.
                    new File(currentFilepath).renameTo(new File(currentFilepath.substring(0, currentFilepath.indexOf(IMapVersionedDirReader.IMAP_UPDATE_DIR_TAG_NOT_YET_COMMITED))));
                }

                _db.beginTransaction();


                final String version;
                cursor = _db.query("Kvp", new String[] {"value"}, "key = ?", new String[] {String.valueOf(trxID) + ".ver"}, null, null, null);
                if (cursor.moveToNext()) {
                    version = cursor.getString(0);
                } else {
                    version = null;
                }
                

                cursor.close();
                cursor = null;
                ContentValues values = new ContentValues();
                // Renaming the flag to iMapUpdateUpgradeFlag.42, for example, makes
                // checkDbIntegrity stop reporting UPDATE_UPGRADE; a failed update is only
                // journaled.
                values.put("key", "iMapUpdateUpgradeFlag" + "." + trxID);
                if (_db.update("Kvp", values, "key = ?", new String[] {"iMapUpdateUpgradeFlag"}) < 1) {
                    iMap.logJournal("Update failed - kvp.key = iMapUpdateUpgradeFlag" + ", trxID = " + trxID);
                }
                values.clear();
                values.put("key", "iMapUpdateUpgradeProgressTotal" + "." + trxID);
                if (_db.update("Kvp", values, "key = ?", new String[] {"iMapUpdateUpgradeProgressTotal"}) < 1) {
                    iMap.logJournal("Update failed - kvp.key = iMapUpdateUpgradeProgressTotal, trxID = " + trxID);
                }
            values.clear();
            // The stored trxID.ver becomes currVer; if that key was missing the version is null.
            values.put("value", version);

                if (_db.update("Kvp", values, "key = ?", new String[]{"currVer"}) < 1)
                {
                    iMap.logJournal("Update failed - kvp.key = currVer, ver = "+version);
                }
          values.clear();
            _db.setTransactionSuccessful();
            _db.endTransaction();
            iMap._currVersion = iMap.getCurrVersion();

            iMap.logJournal("[Committed] " + iMap._iMapOpType.name() + ", version = " + version);
            iMap.sendMessageToPapagoLife(MSG.IMAP.UPGRADE_CNF.ordinal(), iMap._currVersion);
        }

        // Only while currVer is the placeholder are the version read from the map directory and
        // the current path recorded and confirmed; otherwise no reply is sent. A database failure
        // replies with the placeholder version.
        protected void handleReEstIMapVerNumFromNaviDirReq(IMap iMap, ReEstIMapVerNumFromNaviDirReq req) {
          if (iMap._currVersion.equals(NAVI_MAP_DATA_VERSION_NUMBER_INITIAL)) {
            try {
              iMap.attachVersionNumberToDb(req.verNumFromNaviDir);
              iMap._currVersion = iMap.getCurrVersion();
              iMap.sendMessageToPapagoLife(MSG.IMAP.RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_CNF.ordinal(), new ReEstIMapVerNumFromNaviDirCnf(req.verNumFromNaviDir));
            } catch (DbIntegrityException e) {
              iMap.sendMessageToPapagoLife(MSG.IMAP.RE_EST_IMAP_VER_NUM_FROM_NAVI_DIR_CNF.ordinal(), new ReEstIMapVerNumFromNaviDirCnf(NAVI_MAP_DATA_VERSION_NUMBER_INITIAL));
            }
          }
        }
      },
        /**
         * A package is downloading or extraction is running; connectivity loss, download errors
         * and completions drive the transitions from here.
         */
        IN_PROGRESS {
            protected void handleInitReq(IMap iMap, InitReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleWifiConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            // A lost connection only matters when the active network no longer fits the allowed
            // types; then the activity is told and the state switches to PENDING before
            // cancelling, so notices the cancel produces are handled by PENDING, which drops them.
            protected void handleWifiDisConnInd(IMap iMap) {
              try {
                iMap.checkConnectivityAvailability(iMap._allowedNetworkTypes);
              } catch (ConnectivityNotAvailableException e) {
                PendingInd ind = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                iMap.state(STATE.PENDING);
                if (iMap._currHttpDownload != null) {
                  iMap._currHttpDownload.cancel();
                }
              }
            }

            protected void handleMobileConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            // Losing mobile data is handled exactly like losing Wi-Fi.
            protected void handleMobileDisConnInd(IMap iMap) {
                handleWifiDisConnInd(iMap);
            }

            // Cancels, marks the transaction aborted, confirms, and returns to INIT.
            protected void handleAbortReq(IMap iMap) {
                intCommonHandleAbortReq(iMap);
                iMap.state(INIT);
            }

            // Records where the package landed, checks its size against the stored attributes, and
            // either starts the next package or, after the last one, extracts and commits. An
            // invalid package or database failure abandons the whole transaction through
            // unrecoverableError.
            protected void handleItemDownloadedInd(IMap iMap, ItemDownloadedInd ind) {
              Cursor cursor = null;
              try {
                /* Update files' path in database */
                String localDestFullPath = ind.httpDownload.getLocalDestFullPath();
                ContentValues values = new ContentValues();
                values.put("localPath", localDestFullPath);
                if (_db.update("IMapUpdateTrxSeq", values, "id = ?", new String[] {String.valueOf(ind.id)}) < 1) {
                  throw new DbUpdateException("Update failed - \"iMapUpdateTrxSeq.localPath\"");
                }
                values.clear();

                /* Verify file integrity */
          cursor = _db.query("IMapUpdateTrxSeq", new String[] {"attr"}, "id = ?", new String[] {String.valueOf(ind.id)}, null, null, null);
                if (cursor.moveToFirst()) {
          IMapUpdateDescItemAttrData downloadedAttr = (IMapUpdateDescItemAttrData) iMap._yaml.load(cursor.getString(0));
                  if (!iMap.checkValidDownload(ind.httpDownload.getLocalDestFullPath(), downloadedAttr)) {
            cursor.close();
            cursor = null;
                    String log = "Download invalid - " + "id = " + ind.id + ", localDestFullPath = " + ind.httpDownload.getLocalDestFullPath() + ", url = " + ind.httpDownload.getUrl().toString() + ", size = " + downloadedAttr.size;
                    iMap.logJournal(log);
                    throw new IOException(log);
                  } else {
                    iMap.logJournal("Download ok - id = " + ind.id + ", localDestFullPath = " + ind.httpDownload.getLocalDestFullPath() + ", url = " + ind.httpDownload.getUrl().toString() + ", size = " + downloadedAttr.size);
                  }
                } else {
            cursor.close();
            cursor = null;
            throw new DbUpdateException("iMapUpdateTrxSeq record shall have exist - id = " + ind.id);
                }
                /* Pop next unit */
                iMap._currTrxSeqID++;
                cursor.close();
                cursor = null;
                // Looks up the next package by transaction and sequence; after sequence 0
                // completes it looks for sequence 1, and no row means every package is downloaded.
                cursor = _db.query("IMapUpdateTrxSeq", new String[] {"id", "trxID", "trxSeqID", "url"},
                        "trxID = ? AND trxSeqID = ?", new String[] {String.valueOf(iMap._currTrxID), String.valueOf(iMap._currTrxSeqID)}, null, null, null);
                if (cursor.moveToFirst()) {
                  // The row id doubles as the download ID reported back in ItemDownloadedInd.
                  long currID = cursor.getLong(0), currDownloadID = currID;
                  String currDownloadUrlStr = cursor.getString(3);
                  iMap.proceedDownloading(currID, currDownloadUrlStr, currDownloadID);
                  cursor.close();
                  cursor = null;
                } else { // download done for current IMAP update, proceed to extraction now...
                  cursor.close();
                  cursor = null;

                  /* Calculate staged size */
                  if (initStagedSizeAndSendProceedingOrPendingInd(iMap, ProceedingInd.OpType.INITIALDOWNLOAD_EXTRACTING, 0, false) != _INVALID_STAGED_SIZE) {
                    // Reset so extraction progress starts from zero against the extraction scale.
                    iMap._stagedSizeForProgressInd = 0;

                    /* Start extracting */
                    iMap.proceedExtracting(iMap._currTrxID);
                    iMap.state(INIT);
                  }
                }
              } catch (IOException e) {
                unrecoverableError(iMap, e);
              } catch (DbUpdateException e) {
                unrecoverableError(iMap, e);
              } finally {
                if (cursor != null) {
                  cursor.close();
                  cursor = null;
                }
              }
            }

            protected void handlePauseReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleResumeReq(IMap iMap) {
                // A resume while already running has no effect.
                handleIgnoreMessage(iMap, null);
            }

            // Turns download and unzip notices into progress. DOWNLOADING reports staged bytes
            // plus the current package's bytes, and COMPLETE reports once more, adds the package
            // to the staged total and posts ItemDownloadedInd to this handler. ERROR retries
            // socket timeouts on a fresh HttpDownload; any other error, or running out of retries,
            // moves to PENDING. With 300 MB staged and 40 MB into the current package, 340 MB is
            // reported.
            protected void handleObservedStatusUpdate(IMap iMap, Observable observable, Object arg) {
                if (observable instanceof HttpDownload) {
                    HttpDownload httpDownload = (HttpDownload)observable;
                    HttpDownload.STATUS status = httpDownload.getStatus();
                    switch (status) {
                      case DOWNLOADING:
                          iMap.sendMessageToPapagoLife(MSG.IMAP.PROGRESS_IND.ordinal(), iMap._stagedSizeForProgressInd + httpDownload.getCurrentSize());
                          break;
                        case COMPLETE:
                          /* send ProgressInd for 100% */
                          iMap.sendMessageToPapagoLife(MSG.IMAP.PROGRESS_IND.ordinal(), iMap._stagedSizeForProgressInd + httpDownload.getCurrentSize());
                          iMap._stagedSizeForProgressInd += httpDownload.getCurrentSize();
                          ItemDownloadedInd ind = new ItemDownloadedInd(httpDownload.getID(), httpDownload);
                          iMap.selfMessage(MSG.IMAP.ITEM_DOWNLOADED_IND.ordinal(), ind);
                          break;
                        case ERROR:
                            Exception e = httpDownload.getException();
                            PendingInd pendingInd;
                            if (e instanceof SocketTimeoutException) {
                                try {
                                    if (iMap._currRetryCount < TIMEOUT_MAX_RETRY) {
                                        long iMapUpdateId = httpDownload.getID();
                                        String downloadUrlStr = httpDownload.getUrl();
                                        LinkedHashMap<String, String> headerMap = new LinkedHashMap<String, String>();
                                        headerMap.put("Cookie", iMap._cookie);
                                        // The retry reuses the ID, the URL the failed download
                                        // actually used, and the current cookie and workspace,
                                        // writing into the same workspace.
                                        iMap._currHttpDownload = new HttpDownload(iMapUpdateId, new URL(downloadUrlStr), HTTP_DOWNLOAD_CONNECT_TIMEOUT, HTTP_DOWNLOAD_READ_TIMEOUT, headerMap, 1, _WORKSPACE_PATH, true, _totalSize);
                                        iMap._currHttpDownload.addObserver(iMap);
                                        iMap._currRetryCount++;
                                        iMap._currHttpDownload.setSizeEveryNotify(iMap._sizeEveryNotify);
                                        iMap._currHttpDownload.beginDownload();
                                        // Returning here keeps the state IN_PROGRESS while the
                                        // retry runs.
                                        return;
                                    }
                                    pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                                } catch (MalformedURLException e1) {
                                    pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                                }
                            } else if(e instanceof HttpDownloadException) {
                                pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                            } else {
                                pendingInd = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                            }
                            iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), pendingInd);
                            iMap.state(PENDING);
                          break;
                        default:
                          // ignore the message
                          break;
                    }
                } else if (observable instanceof Unzipper) {
                    Unzipper unzipper = (Unzipper)observable;
                    iMap.sendMessageToPapagoLife(MSG.IMAP.PROGRESS_IND.ordinal(), iMap._stagedSizeForProgressInd + unzipper.getCurrentSize());
                }
            }

            protected void handleCheckUpdateReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleUpgradeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleReEstIMapVerNumFromNaviDirReq(IMap iMap, ReEstIMapVerNumFromNaviDirReq req) {
                handleIllegalMessage(iMap, req);
            }
        },
        /**
         * Waiting for space, media or network; a matching connection indication or RESUME_REQ
         * reruns the common begin path, which resumes the unfinished transaction from the
         * database.
         */
        PENDING {
            protected void handleInitReq(IMap iMap, InitReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleWifiConnInd(IMap iMap) {
                // Wi-Fi restarts the work only when WIFI or WIFI_AND_MOBILE is allowed; with NULL
                // neither connection indication does anything.
                if (iMap._allowedNetworkTypes == AllowedNetworkTypes.WIFI || iMap._allowedNetworkTypes == AllowedNetworkTypes.WIFI_AND_MOBILE) {
                    intCommonHandleBeginInitialDownloadReq(iMap, new BeginInitialDownloadReq(false, iMap._allowedNetworkTypes, iMap._iMapOpType));
                }
            }

            protected void handleWifiDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileConnInd(IMap iMap) {
                if (iMap._allowedNetworkTypes == AllowedNetworkTypes.MOBILE|| iMap._allowedNetworkTypes == AllowedNetworkTypes.WIFI_AND_MOBILE) {
                    intCommonHandleBeginInitialDownloadReq(iMap, new BeginInitialDownloadReq(false, iMap._allowedNetworkTypes, iMap._iMapOpType));
                }
            }

            protected void handleMobileDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleAbortReq(IMap iMap) {
                // Cancels only a download still reporting DOWNLOADING, then marks the transaction
                // aborted and returns to INIT.
                intCommonHandleAbortReq(iMap);
                iMap.state(INIT);
            }

            protected void handleItemDownloadedInd(IMap iMap, ItemDownloadedInd ind) {
                handleIllegalMessage(iMap, ind);
            }

            protected void handlePauseReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleResumeReq(IMap iMap) {
                // Retries immediately with the stored network types and operation type, whatever
                // caused the pause.
                intCommonHandleBeginInitialDownloadReq(iMap, new BeginInitialDownloadReq(false, iMap._allowedNetworkTypes, iMap._iMapOpType));
            }

            protected void handleObservedStatusUpdate(IMap iMap, Observable observable, Object arg) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleCheckUpdateReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleUpgradeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleReEstIMapVerNumFromNaviDirReq(IMap iMap, ReEstIMapVerNumFromNaviDirReq req) {
                handleIllegalMessage(iMap, req);
            }
        },
        /**
         * Held only for the duration of a cancel inside intCommonHandleAbortReq, so notices the
         * cancel triggers are discarded rather than treated as progress or errors.
         */
        ABORTING {
            protected void handleInitReq(IMap iMap, InitReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req) {
                handleIllegalMessage(iMap, req);
            }

            protected void handleWifiConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleWifiDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleMobileDisConnInd(IMap iMap) {
                handleIgnoreMessage(iMap, null);
            }

            protected void handleAbortReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleItemDownloadedInd(IMap iMap, ItemDownloadedInd ind) {
                handleIllegalMessage(iMap, ind);
            }

            protected void handlePauseReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleResumeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleObservedStatusUpdate(IMap iMap, Observable observable, Object arg) {
                HttpDownload httpDownLoad = (HttpDownload)observable;
                HttpDownload.STATUS status = httpDownLoad.getStatus();
                switch (status) {
                case COMPLETE:
                case ERROR:
                default:
                    handleIllegalMessage(iMap, null);
                }
            }

            protected void handleCheckUpdateReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleUpgradeReq(IMap iMap) {
                handleIllegalMessage(iMap, null);
            }

            protected void handleReEstIMapVerNumFromNaviDirReq(IMap iMap, ReEstIMapVerNumFromNaviDirReq req) {
                handleIllegalMessage(iMap, req);
            }
        };

        /**
         * Entry and exit hooks that state() calls on each transition; both do nothing.
         */
        private void entry(IMap iMap) {
        }

        private void exit(IMap iMap) {
        }

        /**
         * Computes the state name and body text and discards them, so an ignored message has no
         * effect.
         */
        protected void handleIgnoreMessage(IMap iMap, IMapMessageBody messageBody) {
            name();
            if (messageBody != null) {
                messageBody.getClass().getName();
                Objects.toString(messageBody);
            }
        }

        /**
         * Same as handleIgnoreMessage: an illegal message changes nothing.
         */
        protected void handleIllegalMessage(IMap iMap, IMapMessageBody messageBody) {
            name();
            if (messageBody != null) {
                messageBody.getClass().getName();
                Objects.toString(messageBody);
            }
        }

        /**
         * Starts a new transaction or continues the unfinished one after storing the requested
         * network and operation types. An unfinished transaction must target the same destination
         * and continues at its first row without downloadID or localPath, or, when all are
         * downloaded, at extraction or directly at commit. Without one, login and the descriptor
         * give a new transaction whose first package starts downloading. Lack of media, space or
         * network and login or 401 failures become PendingInd and PENDING. I/O, database and
         * cancel failures abandon the transaction.
         */
        protected void intCommonHandleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req) {
            iMap._allowedNetworkTypes = req.allowedNetworkTypes;
            iMap._iMapOpType = req.iMapOpType;
            Cursor cursor = null;
            try {
                cursor = iMap.getOngoingTransaction();
                if (cursor.moveToFirst()) {
                    iMap._currTrxID = cursor.getLong(1);
                    iMap.checkNaviMapDestFullPath(iMap._currTrxID);
                    // moveToPosition(-1) rewinds to before the first row and returns false, so the
                    // scan below starts at the first row.
                    if (cursor.moveToPosition(-1)) {
                        throw new DbUpdateException("Impossible - cannot move cursor to position -1");
                    }

                    // Counts rows already downloaded before the first unfinished one; with rows 0
                    // and 1 done and row 2 missing localPath the count is 2 and the cursor stays
                    // on row 2.
                    int downloadNotFinishedCount = 0;
                    boolean isDownloadFinished = true;
                    while (cursor.moveToNext()) {
                        // Columns 6 and 7 are downloadID and localPath; either being null means
                        // this package still has to be downloaded.
                        if (cursor.isNull(6) || cursor.isNull(7)) { // downloadID or localPath is null
                            isDownloadFinished = false;
                            break;
                        }
                        downloadNotFinishedCount++;
                    }

                    if (!isDownloadFinished) { // download not finished
                        iMap.doPrerequisiteCheck();
                        iMap.loginGoLife();
                        long id, currDownloadID;
                        String currDownloadUrlStr;
                        id = cursor.getLong(0);
                        iMap._currTrxID = cursor.getLong(1);
                        iMap._currTrxSeqID = cursor.getLong(2);
                        iMap._currOpType = OperationType.IMAP_DOWNLOAD;
                        currDownloadID = id;
                        currDownloadUrlStr = cursor.getString(3);
                        cursor.close();
                        cursor = null;

                        // Reloads the workspace and checks free space against the descriptor's
                        // requirement; on failure that call has already reported and changed
                        // state, so nothing more happens here.
                        if (initStagedSizeAndSendProceedingOrPendingInd(iMap, ProceedingInd.OpType.INITIALDOWNLOAD_DOWNLOADING, downloadNotFinishedCount, true) != _INVALID_STAGED_SIZE) {
                            iMap.proceedDownloading(id, currDownloadUrlStr, currDownloadID);
                            iMap.state(IN_PROGRESS);
                        }
                    } else {
                        if (cursor.moveToPosition(-1)) {
                            throw new DbUpdateException("Impossible - cannot move cursor to position -1");
                        }
                        // Counts rows already extracted before the first row without
                        // localExtractedPath, giving the progress already covered.
                        int extractionNotFinishedCount = 0;
                        boolean isExtractionFinished = true;
                        while (cursor.moveToNext()) {
                            if (cursor.isNull(8)) { // localExtractedPath is null
                                isExtractionFinished = false;
                                break;
                            }
                            extractionNotFinishedCount++;
                        }
                        if (isExtractionFinished) {
                            cursor.close();
                            cursor = null;
                            // Every package is downloaded and extracted but not completed, so only
                            // the commit remains.
                            iMap.proceedCommitting(iMap._currTrxID);
                            iMap.state(INIT);
                        } else { // localExtractedPath is null
                            iMap.doPrerequisiteCheck();
                            iMap.loginGoLife();
                            iMap._currTrxID = cursor.getLong(1);
                            iMap._currTrxSeqID = cursor.getLong(2);
                            cursor.close();
                            cursor = null;
                            if (initStagedSizeAndSendProceedingOrPendingInd(iMap, ProceedingInd.OpType.INITIALDOWNLOAD_EXTRACTING, extractionNotFinishedCount, true) != _INVALID_STAGED_SIZE) {
                                // IN_PROGRESS is entered before extraction so Unzipper notices
                                // become progress, and INIT is restored after proceedExtracting
                                // has also committed.
                                iMap.state(IN_PROGRESS);
                                iMap.proceedExtracting(iMap._currTrxID);
                                iMap.state(INIT);
                            }
                        }
                    }
                } else {
                    cursor.close();
                    cursor = null;
                    iMap.doPrerequisiteCheck();
                    iMap.loginGoLife();
                    IMapUpdateDescData iMapUpdateDescData;
                    // A descriptor cached by a recent update check is reused instead of fetched
                    // again.
                    if (iMap._fetchedIMapUpdateDescData == null) {
                        iMapUpdateDescData = iMap.fetchIMapUpdateDescriptor(iMap._currVersion);
                    } else {
                        iMapUpdateDescData = iMap._fetchedIMapUpdateDescData;
                    }
                    // Without a package list there is nothing to download, and the run is reported
                    // as successful with the current version.
                    if (iMapUpdateDescData != null && iMapUpdateDescData.items != null) {
                        // The clock value becomes the transaction ID, used as the Kvp key prefix
                        // and in the workspace name.
                        iMap._currTrxID = System.currentTimeMillis();
                        // Must precede deployIMapUpdateDescData, which stores _WORKSPACE_PATH
                        // under the new transaction's key.
                        iMap.determineDownloadWorkspacePath(iMapUpdateDescData.totalSizeRequired, iMap._currTrxID);
                        long downloadID = iMap.deployIMapUpdateDescData(iMapUpdateDescData);
                        if (!iMap._NAVI_MAP_DEST_FULL_PATH.exists() && !iMap._NAVI_MAP_DEST_FULL_PATH.mkdirs())
              throw new MediaNotAvailableException("Cannot make directory - " + iMap._NAVI_MAP_DEST_FULL_PATH.getAbsolutePath());
                        long trxSeqTotalSize = 0;
                        for (IMapUpdateDescItemData itemData: iMapUpdateDescData.items) {
                            // Package sizes of 100, 250 and 50 MB give 400 MB, the download
                            // progress scale also passed to each HttpDownload.
                            trxSeqTotalSize += itemData.attr.size;
                        }
                        _totalSize = trxSeqTotalSize;
                        ProceedingInd proceedingInd = new ProceedingInd(ProceedingInd.OpType.INITIALDOWNLOAD_DOWNLOADING, trxSeqTotalSize, iMapUpdateDescData.totalSizeRequired);
                        iMap.sendMessageToPapagoLife(MSG.IMAP.PROCEEDING_IND.ordinal(), proceedingInd);
                        iMap._currTrxSeqID = 0;
                        iMap._currOpType = OperationType.IMAP_DOWNLOAD;
                        // The first package is sequence 0, and the returned downloadID is the id
                        // of its row.
                        String downloadUrlStr = iMapUpdateDescData.items[(int)iMap._currTrxSeqID].url;
                        iMap._stagedSizeForProgressInd = 0;
                        iMap.proceedDownloading(downloadID, downloadUrlStr, downloadID);
                        iMap.state(IN_PROGRESS);
                    } else {
                        CompleteInd ind = new CompleteInd(true, iMap._currVersion, null, null);
                        iMap.sendMessageToPapagoLife(MSG.IMAP.COMPLETE_IND.ordinal(), ind);
                        iMap.state(INIT);
                    }
                }
            } catch(MediaNotAvailableException e) {
                PendingInd ind = new PendingInd(PendingInd.PendingCause.MEDIA_NOT_AVAILABLE, e);
                iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                iMap.state(PENDING);
            } catch(ConnectivityNotAvailableException e) {
                PendingInd ind = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                iMap.state(PENDING);
            } catch(InsufficientStorageSpaceException e) {
                PendingInd ind = new PendingInd(PendingInd.PendingCause.INSUFFICIENT_SPACE, e);
                iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                iMap.state(PENDING);
            } catch(NetworkFailureException e) {
                PendingInd ind = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                // Clearing the cookie and cached descriptor forces a fresh login and fetch when
                // the work resumes.
                iMap._cookie = null;
                iMap._fetchedIMapUpdateDescData = null;
                iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                iMap.state(PENDING);
            } catch(GooseEmailboxNeedValidationException e) {
                iMap._cookie = null;
                iMap._fetchedIMapUpdateDescData = null;
                PendingInd ind = new PendingInd(PendingInd.PendingCause.INTERNET_NEEDED, e);
                iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                iMap.state(PENDING);
            } catch(IOException e) {
                unrecoverableError(iMap, e);
            } catch(DbUpdateException e) {
                unrecoverableError(iMap, e);
            } catch(DbIntegrityException e) {
                unrecoverableError(iMap, e);
            } catch(OperationCanceledException e) {
                unrecoverableError(iMap, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        /**
         * If a download is running, ABORTING is held around the cancel so its notices are dropped,
         * and the previous state is restored; the transaction is then marked aborted and ABORT_CNF
         * sent. The caller moves to INIT.
         */
        protected void intCommonHandleAbortReq(IMap iMap) {
            STATE curStatus = iMap.state();
            if (iMap._currHttpDownload != null && iMap._currHttpDownload.getStatus() == HttpDownload.STATUS.DOWNLOADING) {
                iMap.state(ABORTING);
                iMap._currHttpDownload.cancel();
                iMap.state(curStatus);
            }
            iMap.abandonCurrentIMapUpdateTrxSeq();
            iMap.sendMessageToPapagoLife(MSG.IMAP.ABORT_CNF.ordinal());
        }

        /**
         * Loads the stored descriptor, optionally reloads the workspace with a space check, and
         * computes progress figures. All package sizes are summed, and _stagedSizeForProgressInd
         * becomes the sum of the first stagedCount packages. For extraction the scale is
         * totalSizeRequired minus that sum when the requirement is larger, else the sum times 1.5.
         * Sizes 100, 200 and 300 with stagedCount 2 give 300 staged and 600 total; extracting with
         * requirement 1000 gives 400, with 500 gives 900.
         */
        protected long initStagedSizeAndSendProceedingOrPendingInd(IMap iMap, ProceedingInd.OpType opType, int stagedCount, boolean isWorkspacePathRequired) throws DbUpdateException {
            long totalStagedSize;
            Cursor cursor = null;
            cursor = _db.query("Kvp", new String[] {"value"}, "key = ?", new String[] {iMap._currTrxID + ".desc"}, null, null, null);
            if (!cursor.moveToFirst()) {
                cursor.close();
        throw new DbUpdateException("iMapUpdateDescData cannot be deserialzed");
            }
        
            IMapUpdateDescData iMapUpdateDescData = (IMapUpdateDescData) iMap._yaml.load(cursor.getString(0));
            cursor.close();
            if (isWorkspacePathRequired) {
                try {
          iMap.retrieveDownloadWorkspacePath(iMapUpdateDescData.totalSizeRequired, iMap._currTrxID);
                } catch(MediaNotAvailableException e) {
                    // A missing workspace cannot be resumed, so the whole transaction is
                    // abandoned; low space only pauses it.
                    unrecoverableError(iMap, e);
                    return _INVALID_STAGED_SIZE;
                } catch(InsufficientStorageSpaceException e) {
                    PendingInd ind = new PendingInd(PendingInd.PendingCause.INSUFFICIENT_SPACE, e);
                    iMap.sendMessageToPapagoLife(MSG.IMAP.PENDING_IND.ordinal(), ind);
                    iMap.state(PENDING);
                    return _INVALID_STAGED_SIZE;
                }
            }
            int index = 0;
            iMap._stagedSizeForProgressInd = 0;
            totalStagedSize = 0;
            for (IMapUpdateDescItemData itemData: iMapUpdateDescData.items) {
                totalStagedSize += itemData.attr.size;
                if (index++ < stagedCount) {
                    iMap._stagedSizeForProgressInd = totalStagedSize;
                }
            }
            if (opType == ProceedingInd.OpType.INITIALDOWNLOAD_EXTRACTING || opType == ProceedingInd.OpType.UPDATE_EXTRACTING) {
                if (totalStagedSize < iMapUpdateDescData.totalSizeRequired) {
                    totalStagedSize = iMapUpdateDescData.totalSizeRequired - totalStagedSize;

                } else {
                    totalStagedSize = (long)(totalStagedSize * _ESTIMATED_ZIP_FILE_COMPRESSION_RATIO);

                }
            }
            ProceedingInd ind = new ProceedingInd(opType, totalStagedSize, iMapUpdateDescData.totalSizeRequired);
            iMap.sendMessageToPapagoLife(MSG.IMAP.PROCEEDING_IND.ordinal(), ind);
            return totalStagedSize;
        }
        /**
         * Prints the stack trace, abandons the current transaction, sends an unsuccessful
         * CompleteInd with the error text, and returns to INIT.
         */
        protected void unrecoverableError(IMap iMap, Exception e) {
            e.printStackTrace();
            iMap.abandonCurrentIMapUpdateTrxSeq();
            CompleteInd ind = new CompleteInd(false, null, e.toString(), e);
            iMap.sendMessageToPapagoLife(MSG.IMAP.COMPLETE_IND.ordinal(), ind);
            iMap.state(INIT);
        }

        /**
         * Every state must provide each of these handlers; handleMessage and update dispatch to
         * them.
         */
        abstract protected void handleInitReq(IMap iMap, InitReq req);
        abstract protected void handleBeginInitialDownloadReq(IMap iMap, BeginInitialDownloadReq req);
        abstract protected void handleWifiConnInd(IMap iMap);
        abstract protected void handleWifiDisConnInd(IMap iMap);
        abstract protected void handleMobileConnInd(IMap iMap);
        abstract protected void handleMobileDisConnInd(IMap iMap);
        abstract protected void handleAbortReq(IMap iMap);
        abstract protected void handleItemDownloadedInd(IMap iMap, ItemDownloadedInd ind);
        abstract protected void handlePauseReq(IMap iMap);
        abstract protected void handleResumeReq(IMap iMap);
        abstract protected void handleObservedStatusUpdate(IMap iMap, Observable observable, Object o);
        abstract protected void handleCheckUpdateReq(IMap iMap);
        abstract protected void handleUpgradeReq(IMap iMap);
        abstract protected void handleReEstIMapVerNumFromNaviDirReq(IMap iMap, ReEstIMapVerNumFromNaviDirReq req);
    }
    /**
     * Runs and closes the currVer queries without using the value read, and returns null in every
     * case.
     */
    public String getCurrVersionFromCompare()
    {
      String t;
      Cursor cCurr = _db.rawQuery("SELECT * FROM Kvp WHERE key = 'currVer'", null);
        if (cCurr.moveToFirst()) {
            t = cCurr.getString(2);
        } 
        cCurr.close();
        _db.rawQuery("SELECT * FROM Kvp WHERE key = 'currVer'", null).close();
        return null;
    }
}
