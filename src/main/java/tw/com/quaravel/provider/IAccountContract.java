/*
 * Holds the constants that clients of the account content provider share: account type, provider
 * URIs, bundle keys and result codes. It also builds base URLs for several back-end hosts, each in
 * a Production, Sandbox or Developer variant. Every URL getter first calls getEnvironment, which
 * resolves the environment once per process into the static mSelectEnviornment, then joins a
 * scheme with that environment's host. The environment comes from an environment-selector content
 * provider if that package is installed, and otherwise falls back to Production. A helper reads
 * one key from a properties file. isSandbox depends on the static mContext being assigned by other
 * code first.
 */
package tw.com.quaravel.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import tw.com.velrenia.io.FileIO_Common_Variable;

public final class IAccountContract {
    /**
     * The private constructor means the class is never instantiated; every member is static.
     */
    private IAccountContract() {
    }

    public final static String ACCOUNT_TYPE = "com.quaravel.wsfms";
    public final static String AUTH_TOKEN_TYPE = "";
    public final static String AUTHORITY = "com.quaravel.account";
    /**
     * These URIs repeat the authority as a literal instead of building it from AUTHORITY, so
     * changing AUTHORITY does not change any URI; both must be edited together.
     */
    public final static Uri ACCOUNT_GENERAL_PROPERTIES_URI = Uri.parse("content://com.quaravel.account/me/properties");
    public final static String ACCOUNT_GENERAL_PROPERTIES_KEY = "com.quaravel.account.properties";
    public final static String ACCOUNT_FIELD_EMAIL_KEY = "com.quaravel.account.field.email";
    public final static String ACCOUNT_FIELD_PASSWORD_KEY = "com.quaravel.account.field.password";
    public final static String ACCOUNT_FIELD_FULLNAME_KEY = "com.quaravel.account.field.fullname";

    public final static String ACCOUNT_MEMBERSHIP_KEY = "com.quaravel.account.membership";
    public final static Uri ACCOUNT_MEMBERSHIP_URI = Uri.parse("content://com.quaravel.account/me/membership");
    public final static String ACCOUNT_MEMBERSHIP_VALUE_RESTRICTED = "com.quaravel.account.membership.restricted";
    public final static String ACCOUNT_MEMBERSHIP_VALUE_PREMIUM = "com.quaravel.account.membership.premium";
    public final static String ACCOUNT_MEMBERSHIP_VALUE_FULL = "com.quaravel.account.membership.full";
    public final static String ACCOUNT_FEATURE_KEY = "com.quaravel.account.feature";
    public final static String ACCOUNT_FEATURE_VALUE_ULTIMA = "com.quaravel.account.feature.ultima";
    public final static String ACCOUNT_FEATURE_ULTIMA_PROPERTIES_KEY = "com.quaravel.account.features.ultima.properties";
    /**
     * Built at class initialization from ACCOUNT_FEATURE_VALUE_ULTIMA, so it always holds exactly
     * that one value.
     */
    public final static String[] ACCOUNT_REQUEST_FEATURE_ULTIMA = new String[] {ACCOUNT_FEATURE_VALUE_ULTIMA};
    public final static Uri ACCOUNT_FEATURE_ULTIMA_PROPERTIES_URI = Uri.parse("content://com.quaravel.account/me/features/ultima/properties");
    public final static Uri ACCOUNT_FEATURE_ULTIMA_HAS_SUBSCRIBED_URI = Uri.parse("content://com.quaravel.account/me/features/ultima");
    public final static int ACCOUNT_FEATURE_ULTIMA_NOT_SUBSCRIBED = 0;
    public final static int ACCOUNT_FEATURE_ULTIMA_SUBSCRIBED = 1;


    public final static String ACCOUNT_OPTION_APP_ID_KEY = "com.quaravel.com.wsfms.appID";
    public final static String ACCOUNT_OPTION_FACEBOOK_PROPERTIES_KEY = "com.quaravel.account.options.facebook";
    public final static String ACCOUNT_OPTION_FACEBOOK_PROPERTIES_KEY_V20141007 = "com.quaravel.account.options.facebookv20141007";
    public final static String ACCOUNT_OPTION_WEIBO_PROPERTIES_KEY = "com.quaravel.account.options.weibo";
    public final static String ACCOUNT_OPTION_QQ_PROPERTIES_KEY = "com.quaravel.account.options.qq";
    public final static String ACCOUNT_OPTION_COMMUNITY_PROPERTIES_KEY = "com.quaravel.account.options.community";
    public final static Uri ACCOUNT_OPTION_FACEBOOK_PROPERTIES_URI = Uri.parse("content://com.quaravel.account/me/account/facebook/properties");
    public final static Uri ACCOUNT_OPTION_FACEBOOK_PROPERTIES_URI_V20141007 = Uri.parse("content://com.quaravel.account/me/account/facebookv20141007/properties");
    public final static Uri ACCOUNT_OPTION_WEIBO_PROPERTIES_URI = Uri.parse("content://com.quaravel.account/me/account/weibo/properties");
    public final static Uri ACCOUNT_OPTION_QQ_PROPERTIES_URI = Uri.parse("content://com.quaravel.account/me/account/qq/properties");
    public final static Uri ACCOUNT_OPTION_COMMUNITY_PROPERTIES_URI = Uri.parse("content://com.quaravel.account/me/account/community/properties");

    public final static String IMAP_DEVELOPMENT_MODE_KEY = "IMAP_DEV_MODE";
    public final static String IMAP_DEVELOPMENT_MODE_EXTRA_NAME = "com.quaravel.imap";
    public final static String IMAP_DEVELOPMENT_MODE_SERVER_URL_REPLACE_KEY = "IMAP_DEV_MODE_SERVER_URL_REPLACE";
    public final static String IMAP_DEVELOPMENT_MODE_SERVER_URL_REPLACE_EXTRA_NAME = "com.quaravel.imap.server";

    /**
     * Neither result code is final, so any code can reassign them; their values -1 and 0 equal
     * Android's Activity.RESULT_OK and RESULT_CANCELED.
     */
    public static int ADD_ACCOUNT_ACTION_RESULT_OK = -1;
    public static int ADD_ACCOUNT_ACTION_RESULT_CANCELED = 0;
    public final static String STATUS_DOWNLOAD_APK_FINISH = "Download APK Finish";

    public final static String ERROR_MESSAGE_BAD_REQUEST_ONLY_ONE_ACCOUNT_ALLOWED = "Only one GoLife account is allowed system wide";
    /**
     * Has the same numeric value (-1) as ADD_ACCOUNT_ACTION_RESULT_OK, so the two codes can only
     * be told apart by the context they are returned in.
     */
    public final static int ERROR_CODE_BAD_REQUEST_ONLY_ONE_ACCOUNT_ALLOWED = -1;

    public final static String AUTHENTICATOR_RESULT_HTTP_STATUS_CODE =
            "com.quaravel.wsfms.auth.result.httpStatusCode";
    public final static String AUTHENTICATOR_RESULT_DETAIL_MESSAGE =
            "com.quaravel.wsfms.auth.result.detailMessage";

    /**
     * The index and the name describe the same column of cursors returned by the provider, so they
     * must be kept consistent with each other.
     */
    public final static int ACCOUNT_PROVIDER_RETURNED_CURSOR_COLUMN_INDEX = 0;
    public final static String ACCOUNT_PROVIDER_RETURNED_CURSOR_COLUMN_NAME = "value";

    /**
     * none means not yet resolved; getEnvironment replaces it with one of the other three values
     * the first time it gets a non-null Context.
     */
    private static enum emSelectEnvironment {none, Production, Sandbox, Developer};
    /**
     * Static and shared by every URL getter, so after the first resolution all getters in the
     * process agree on one environment.
     */
    private static emSelectEnvironment mSelectEnviornment = emSelectEnvironment.none;

    public static enum emDownloadStatus {none, finish, fail};
    /**
     * The value is copied once, when this class initializes.
     */
    public static final String apkDdownloadPath = FileIO_Common_Variable.external_storage;

    public final static String getWebServiceForMobileServerUrl(Context ctx){
        String serverUrl = "";

        // The return value is ignored; the call runs only to set mSelectEnviornment before the
        // switch reads it.
        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTPS_ + _URL_WSFMS_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTPS_ + _URL_WSFMS_DEV_;
                break;
            case Production:
            // none can still reach this switch only when no environment has been resolved and ctx
            // was null, and it is treated as Production.
            case none:
            default:
                serverUrl = _HTTPS_ + _URL_WSFMS_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    public final static String getAccountServerUrl(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTPS_ + _URL_ACCOUNT_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTPS_ + _URL_ACCOUNT_DEV_;
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTPS_ + _URL_ACCOUNT_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    /**
     * The resource server is the only base URL here built with the plain http scheme; the other
     * getters use https, except getRunServerUrlWithoutSSL.
     */
    public final static String getResourceServiceForMobileServerUrl(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTP_ + _URL_RES_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTP_ + _URL_RES_DEV_;
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTP_ + _URL_RES_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    /**
     * The resource path is URL-encoded twice before being appended to the resource server URL.
     */
    public final static String getPhotoThumbForMobileServerUrl(String profile_id, Context ctx) throws UnsupportedEncodingException
    {
        // Uses the http resource base URL, so the photo URL has that scheme as well.
        String serverUrl = getResourceServiceForMobileServerUrl(ctx);
        // A null profile_id is formatted as the text "null", giving
        // "profiles/null/photo.thumb.jpg".
        String _temp = String.format(_URL_RES_PHOTO_THUMB_, profile_id);
        // Trace for profile_id "a b": the first pass gives "profiles%2Fa+b%2Fphoto.thumb.jpg", and
        // the second pass encodes '%' and '+' again, giving
        // "profiles%252Fa%2Bb%252Fphoto.thumb.jpg".
        String urlPathPart = URLEncoder.encode(URLEncoder.encode(_temp, "UTF-8"), "UTF-8");
        return serverUrl + _URL_DOWN_PHOTO_ + urlPathPart;
    }

    public final static String getUltimaServerUrl(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTPS_ + _URL_APIAPI_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTPS_ + _URL_APIAPI_DEV_;
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTPS_ + _URL_APIAPI_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    public final static String getBuyUrlNew(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                // The saleItem query value differs by environment: 20 for Sandbox and Developer,
                // and 1 for Production and the unresolved case.
                serverUrl = _HTTPS_ + _URL_SHOP_SANDBOX_ + "/purchase/paymentConfirm?saleItem=20";
                break;
            case Developer:
                serverUrl = _HTTPS_ + _URL_SHOP_DEV_ + "/purchase/paymentConfirm?saleItem=20";
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTPS_ + _URL_SHOP_PRODUCTION_ + "/purchase/paymentConfirm?saleItem=1";
                break;
        }
        return serverUrl;
    }

    public final static String getOnLineShopUrl(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTPS_ + _URL_SHOP_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTPS_ + _URL_SHOP_DEV_;
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTPS_ + _URL_SHOP_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    public final static String getRunServerUrl(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTPS_ + _URL_RUN_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTPS_ + _URL_RUN_DEV_;
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTPS_ + _URL_RUN_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    /**
     * Uses the same run hosts as getRunServerUrl, only with the http scheme.
     */
    public final static String getRunServerUrlWithoutSSL(Context ctx){
        String serverUrl = "";

        getEnvironment(ctx);
        switch (mSelectEnviornment)
        {
            case Sandbox:
                serverUrl = _HTTP_ + _URL_RUN_SANDBOX_;
                break;
            case Developer:
                serverUrl = _HTTP_ + _URL_RUN_DEV_;
                break;
            case Production:
            case none:
            default:
                serverUrl = _HTTP_ + _URL_RUN_PRODUCTION_;
                break;
        }
        return serverUrl;
    }

    /**
     * The version-check endpoint is the WSFMS base URL itself, with no extra path.
     */
    public final static String getCheckAppVersionUrl(Context context) { return getWebServiceForMobileServerUrl(context); }

    private final static String _HTTP_ = "http://";
    private final static String _HTTPS_ = "https://";
    private final static String _URL_RES_PRODUCTION_ = "res.service.example";
    private final static String _URL_RES_SANDBOX_ = "res.sandbox.service.example";
    private final static String _URL_RES_DEV_ = "res.dev.service.example";
    private final static String _URL_DL_PRODUCTION_ = "dl.service.example";
    private final static String _URL_DL_SANDBOX_ = "gm.sandbox.service.example";
    private final static String _URL_DL_DEV_ = "gm.dev.service.example";

    private final static String _URL_WSFMS_PRODUCTION_ = "wsfms.service.example";
    private final static String _URL_WSFMS_SANDBOX_ = "wsfms.sandbox.service.example";
    private final static String _URL_WSFMS_DEV_ = "wsfms.dev.service.example";

    private final static String _URL_ACCOUNT_PRODUCTION_ = "accounts.service.example";
    private final static String _URL_ACCOUNT_SANDBOX_ = "accounts.sandbox.service.example";
    private final static String _URL_ACCOUNT_DEV_ = "accounts.dev.service.example";

    private final static String _URL_APIAPI_PRODUCTION_ = "apiapi.service.example";
    private final static String _URL_APIAPI_SANDBOX_ = "apiapi.sandbox.service.example";
    private final static String _URL_APIAPI_DEV_ = "apiapi.dev.service.example";

    private final static String _URL_SHOP_PRODUCTION_ = "shop.service.example";
    private final static String _URL_SHOP_SANDBOX_ = "shop.sandbox.service.example";
    private final static String _URL_SHOP_DEV_ = "shop.dev.service.example";

    private final static String _URL_RUN_PRODUCTION_ = "run.service.example";
    private final static String _URL_RUN_SANDBOX_ = "run.sandbox.service.example";
    private final static String _URL_RUN_DEV_ = "run.dev.service.example";

    private final static String _URL_FIT_PRODUCTION_ = "fit.service.example";
    private final static String _URL_FIT_SANDBOX_ = "fit.sandbox.service.example";
    private final static String _URL_FIT_DEV_ = "fit.dev.service.example";

    private final static String _URL_TRAVEL_PRODUCTION_ = "travel.service.example";
    private final static String _URL_TRAVEL_SANDBOX_ = "travel.sandbox.service.example";
    private final static String _URL_TRAVEL_DEV_ = "travel.dev.service.example";

    private final static String _URL_VIDEO_PRODUCTION_ = "video.service.example";
    private final static String _URL_VIDEO_SANDBOX_ = "video.sandbox.service.example";
    private final static String _URL_VIDEO_DEV_ = "video.dev.service.example";

    /**
     * The %s receives the profile id in getPhotoThumbForMobileServerUrl before that result is
     * encoded twice.
     */
    private final static String _URL_RES_PHOTO_THUMB_ = "profiles/%s/photo.thumb.jpg";
    private final static String _URL_DOWN_PHOTO_ = "/app/get/res/";

    private static final String _LOG_TAG = IAccountContract.class.getSimpleName();

    public static boolean isSandbox()
    {
        // Any exception, including the one thrown when the package is not installed, is swallowed
        // and yields false.
        try {
            // Reads the static mContext rather than taking a parameter, so it returns false until
            // mContext has been assigned.
            if (mContext != null) {
                mContext.getPackageManager().getPackageInfo("com.golife.sandbox", PackageManager.GET_ACTIVITIES);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
    /**
     * Works the same way as isSandbox, but probes the environment-selector package through the
     * Context passed in.
     */
    private static boolean isSetEnvironmentAppInstall(Context context)
    {

        try {
            if (context != null) {
                context.getPackageManager().getPackageInfo("com.golife.selectenvironment", PackageManager.GET_ACTIVITIES);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Resolves the server environment once: asks the environment selector app if it is installed,
     * otherwise falls back to Production.
     */
    private static emSelectEnvironment getEnvironment(Context context)
    {
        // Runs only while nothing is cached and a Context is given; once a value is set, it is
        // never queried again, so a change made in the selector takes effect only in a new
        // process.
        if (mSelectEnviornment == emSelectEnvironment.none && context != null)
        {
            boolean isOK = false;
            Cursor query = null;
            String query_content = "content://com.golife.selectenvironment/tb_GOLiFEforQueryEnvironment";

            if (isSetEnvironmentAppInstall(context))
            {

                ContentResolver resolver = context.getContentResolver();
                // A null projection and null selection ask for every column and row; a null cursor
                // skips straight to the Production fallback.
                query = resolver.query(Uri.parse(query_content), null, null, null, null);

                if (query != null)
                {
                    // The result of moveToFirst is ignored; the getCount check below is what keeps
                    // getString off an empty cursor.
                    query.moveToFirst();

                    // Only column 0 of the first row is read. "sandbox" matches case-insensitively
                    // and gives Sandbox, while any other non-null text, such as "staging", gives
                    // Production.
                    if (query.getCount() > 0 && query.getString(0) != null)
                    {
                        isOK = true;
                        String strEnvironment = query.getString(0);
                        if (strEnvironment.equalsIgnoreCase("Developer"))
                            mSelectEnviornment = emSelectEnvironment.Developer;
                        else if (strEnvironment.equalsIgnoreCase("Sandbox"))
                            mSelectEnviornment = emSelectEnvironment.Sandbox;
                        else
                            mSelectEnviornment = emSelectEnvironment.Production;
                    }
                    query.close();
                }
            }

            // isOK stays false when the selector is not installed, the cursor is null or empty, or
            // the value is null; all of these settle on Production.
            if (!isOK)
                mSelectEnviornment = emSelectEnvironment.Production;
        }
        return mSelectEnviornment;
    }


    /**
     * Parses the file with Properties.load from an InputStream, which reads key=value lines as
     * ISO-8859-1. It returns "" when the file is missing, reading fails or the key is absent, so
     * callers cannot tell these cases apart. A null fileName throws NullPointerException, which is
     * not caught here.
     */
    public static  String GetIniFileKeyValue(String fileName , String key_value){
        String strRetuen = "";
        Properties prop = new Properties();
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileName);
            prop.load(fis);
            strRetuen = prop.getProperty(key_value,"");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fis is null when the FileInputStream constructor itself threw, so there is nothing
            // to close in that case.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strRetuen;
    }


    /**
     * Public and assigned by outside code; isSandbox is its only reader in this class.
     */
    public static Context mContext = null;
}
