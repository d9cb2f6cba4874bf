/*
 * Backs a debug menu: Contract supplies the item labels, each of items 0, 1, 7 and 8 suffixed with
 * [V] or [X] from the current toggle state, and onClick maps the chosen index to an action and
 * then dismisses the dialog. State lives in static fields and in the activity's private
 * preferences, so an instance must be constructed first to set _activity, which the preference and
 * toast code relies on. The iMap dev mode toggle persists a flag and restarts a service with it.
 * When the mode is turned on, it also reads a text file from external storage for URL
 * replacements, which two getters expose.
 */
package tw.com.velrenia.papago;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.S1.Papago;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;

import tw.com.velrenia.util.HelperUtil;

public class EngineeringModeFunctions implements DialogInterface.OnClickListener {
   /**
    * Set by the constructor and shared by every static method; it stays null until an instance
    * exists, so a preference read before then throws a NullPointerException.
    */
   private static Activity _activity = null;

    /**
     * Item 6 shows the dialog whose id is DialogMsg on this activity; both are assigned from
     * outside this class.
     */
    public static Activity parentActivity  = null;
    public static int DialogMsg       = 0;
    
    private static final String _LOG_TAG = "EngineeringModeContract";
    
    /**
     * Cached copy of the profile-info preference, loaded in the constructor and kept equal to the
     * stored value by changeProfileInfoMode.
     */
    private static boolean _isShowProfileInfo;
    
    /**
     * Resolved against the external storage root by readIMapDevModeInstructions.
     */
    private static final String _IMAP_DEV_MODE_INSTRUCTION_FILENAME = "iMapDevInst.txt";
    /**
     * A line is recognised only if it starts with the prefix exactly, including the space after
     * the equals sign.
     */
    private static final String _IMAP_DEV_MODE_INSTRUCTION_ZIP_FILE_URL_REPLACE = "ZIP_FILE_URL_REPLACE = ";
    private static final String _IMAP_DEV_MODE_INSTRUCTION_SERVER_URL_REPLACE = "SERVER_URL_REPLACE = ";
    /**
     * split treats this as a regular expression, but it has no special characters, so it matches a
     * literal space, slash, space.
     */
    private static final String _IMAP_DEV_MODE_INSTRUCTION_URL_REPLACE_SPLIT_PATTERN = " / ";
    /**
     * Maps a key to a replacement URL; entries accumulate across reads, and the whole map is set
     * to null when a read fails.
     */
    private static Hashtable<String,String> _iMapDevModeInstZipFileUrlReplace = null;
    /**
     * Last SERVER_URL_REPLACE value read, or null when that value was blank; a failed read leaves
     * it unchanged.
     */
    private static String _iMapDevModeInstServerUrlReplace = null;
    
    private static Timer gpsTimer = null;
    
    public EngineeringModeFunctions(Activity parent) {
        _activity = parent;
        _isShowProfileInfo = _activity.getPreferences(Context.MODE_PRIVATE).getBoolean(Contract.PROFILE_INFO_KEY, false);
    }
    
    public static void changeProfileInfoMode(boolean enabled)
    {
       SharedPreferences preferences = _activity.getPreferences(Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = preferences.edit();

       // The cached flag and the stored preference are updated together; commit writes
       // synchronously before the method returns.
       _isShowProfileInfo = enabled;
       editor.putBoolean(Contract.PROFILE_INFO_KEY, enabled);
       editor.commit();
    }
    
    public static boolean isShowProfileInfo()
    {
        return _isShowProfileInfo;
    }

    public static void changeSkipRegMode(boolean enabled)
    {
        // Commits an editor that holds no changes, then calls SetDemoMode on the activity held in
        // the static mActivity field.
        SharedPreferences.Editor editor = _activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.commit();        
        
        Papago pg = PapagoJNI.mActivity;
        pg.SetDemoMode();
    }

    /**
     * Reports false in every case, so item 8 is always labelled [X].
     */
    public static boolean isSkipReg()
    {
        return false;
    }

    /**
     * Holds the preference keys and the menu labels; the private constructor prevents instances.
     */
    public static class Contract {
        private Contract() { 
        }

        /**
         * These keys are private, yet the outer class can read them because Java lets enclosing
         * and nested classes share private members.
         */
        private static final String PROFILE_INFO_KEY = "PIMGPS";    // PIM -> Profile Info Mode
        private static final String DEMO_SKIP_REGISTER_KEY = "SRMGPS"; // SRM -> Skip Register Mode

        /**
         * Each label's index equals the whichButton value handled in onClick, so reordering or
         * inserting entries changes which action runs.
         */
        public static final String[] ENGINEERING_FUNCTIONS = { 
            "0. [Logging]", 
            "1. [iMap] Dev. mode (toggle)",
            "2. [iMap] Version number",
            "3. [GPS] Disable recording", 
            "4. [GPS] Enable recording", 
            "5. [GPS] Disable playback", 
            "6. [GPS] Enable playback", 
            "7. [Info] Profile Info", 
            "8. [Sys] SR mode",
            "9. [Sys] getExternalStorageDirectory()",
            "10. [GPS] Enable Satellites View",
            "11. [GPS] Disable Satellites View"
        };

        /**
         * Copies the labels and appends a state marker to items 0, 1, 7 and 8; for example, with
         * logging on, item 0 becomes "0. [Logging] [V]". Item 1 reads preferences through
         * _activity, so an instance must exist first.
         */
        public static String[] GetFuncItemString() {
            int count = ENGINEERING_FUNCTIONS.length;
            String[] strs = new String[count]; 
            
            for (int i = 0; i < strs.length; ++i) {
                strs[i] = ENGINEERING_FUNCTIONS[i];

                if (i == 0) 
                    strs[i] += (HelperUtil._isEnableLogging) ? " [V]" : " [X]";
                else if (i == 1)
                    strs[i] += (EngineeringModeFunctions.isIMapDevMode()) ? " [V]" : " [X]";
                else if (i == 7)
                    strs[i] += (EngineeringModeFunctions.isShowProfileInfo()) ? " [V]" : " [X]";
                else if (i == 8)
                    strs[i] += (EngineeringModeFunctions.isSkipReg()) ? " [V]" : " [X]";
            }

            return strs;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        HelperUtil.LogD(_LOG_TAG, "[Engineering Mode] clicked - item = " + whichButton);

        switch (whichButton) {
        case 0: loggingEnable(!HelperUtil._isEnableLogging); break;
        case 3: gpsLoggerEnable(false); break; 
        case 4: gpsLoggerEnable(true); break;
        case 5: gpsLoggerPlayback(false); break;
        case 6: 
                int msg = EngineeringModeFunctions.DialogMsg;
                // Item 6 has no effect until a parent activity has been supplied.
                if (EngineeringModeFunctions.parentActivity != null) {
                    EngineeringModeFunctions.parentActivity.showDialog(msg);
                }
                break; 
        case 7: changeProfileInfoMode(!isShowProfileInfo()); break;
        // Shows the absolute external storage path as a long toast.
        case 9: String msgStr = "getExternalStorageDirectory() = "
                    + Environment.getExternalStorageDirectory().getAbsolutePath();
                Toast.makeText(_activity, msgStr, Toast.LENGTH_LONG).show();
                break;
        case 1: iMapDevModeToggle(); break;
        case 10: 
            break;
        case 11: 
        	break;
        case 2:
            break;
        case 8: 
            break;
        default: HelperUtil.LogD(_LOG_TAG, "[Engineering Mode] None matched - ignore."); break;
        }

        dialog.dismiss();
    }

    public static void LogError(String message) {
    }

    public static boolean loggingEnable() {
        return HelperUtil._isEnableLogging;
    }

    public static void loggingEnable(boolean isEnable) {
        // Writes the shared flag in HelperUtil that item 0 reads to choose its marker.
        HelperUtil._isEnableLogging = isEnable;
        HelperUtil.LogD(_LOG_TAG, "enableLogging() - _isEnableLogging = " + HelperUtil._isEnableLogging);
    }
    
    public static void gpsLoggerEnable(boolean isEnable){
    }
    
    public static void gpsLoggerPlayback(boolean enable) {
    }
        
    /**
     * Reads the instruction file line by line until readLine returns null. A ZIP_FILE_URL_REPLACE
     * line counts only if its remainder splits into exactly two parts. For example,
     * "ZIP_FILE_URL_REPLACE = a / b" leaves "a / b" and stores a -> b, while "a / b / c" gives
     * three parts and is skipped. A later SERVER_URL_REPLACE line overwrites an earlier one.
     */
    public static void readIMapDevModeInstructions() {
        BufferedReader bufferedReader = null;
        String line = null;
        String[] arrTokens = null;
        boolean eof = false;

        try {
            bufferedReader = new BufferedReader(new FileReader(
                    new File(
                            Environment.getExternalStorageDirectory(),
                            _IMAP_DEV_MODE_INSTRUCTION_FILENAME
                    )
            ));

            while (!eof) {
                if ((line = bufferedReader.readLine()) == null) {
                    eof = true;
                }
                else if (line.startsWith(_IMAP_DEV_MODE_INSTRUCTION_ZIP_FILE_URL_REPLACE)) {
                    // ZIP_FILE_URL_REPLACE.
                    line = line.substring(_IMAP_DEV_MODE_INSTRUCTION_ZIP_FILE_URL_REPLACE.length(), line.length());
                    if (line != null) {
                        if ((arrTokens = line.split(_IMAP_DEV_MODE_INSTRUCTION_URL_REPLACE_SPLIT_PATTERN)) != null
                                && arrTokens.length == 2) {
                            // Created lazily and never cleared on success, so a key that is
                            // missing from the file keeps any value from an earlier read.
                            if (_iMapDevModeInstZipFileUrlReplace == null) {
                                _iMapDevModeInstZipFileUrlReplace = new Hashtable<String, String>();
                            }
                            _iMapDevModeInstZipFileUrlReplace.put(arrTokens[0], arrTokens[1]);

                            HelperUtil.LogD(
                                    _LOG_TAG,
                                    "ZIP_FILE_URL_REPLACE =  = " + arrTokens[0] + " / " + arrTokens[1]
                            );
                        }
                    }
                }
                else if (line.startsWith(_IMAP_DEV_MODE_INSTRUCTION_SERVER_URL_REPLACE)) {
                    // Trimmed, so a line holding only the prefix and spaces clears the server
                    // replacement to null.
                    line = line.substring(_IMAP_DEV_MODE_INSTRUCTION_SERVER_URL_REPLACE.length(), line.length()).trim(); 
                    _iMapDevModeInstServerUrlReplace = 
                            line.length() == 0 ? null : line;

                    HelperUtil.LogD(_LOG_TAG, "SERVER_URL_REPLACE =  = " + _iMapDevModeInstServerUrlReplace);
                }
            }
        }
        catch (FileNotFoundException fnfex) {
            HelperUtil.LogD(_LOG_TAG, fnfex.toString());

            // A missing file or a read error drops all zip replacements, while the server
            // replacement keeps its previous value.
            _iMapDevModeInstZipFileUrlReplace = null;
        }
        catch (IOException ioex) {
            HelperUtil.LogD(_LOG_TAG, ioex.toString());
            
            _iMapDevModeInstZipFileUrlReplace = null;
        }
        finally {
            // Closes the reader whenever it was opened, even after a read error; a failure to
            // close is only logged.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException ioex) {
                    HelperUtil.LogD(_LOG_TAG, ioex.toString());
                }
            }
        }
    }//readIMapDevModeInstructions()
    
    public static String getIMapDevModeInstServerUrlReplace()
    {
        return _iMapDevModeInstServerUrlReplace;
    }
    
    /**
     * Returns null when no successful read has filled the map or when the key has no entry; keys
     * must match exactly as written before the separator.
     */
    public static String getIMapDevModeInstZipFileUrlReplace(String province)
    {
        return (
                _iMapDevModeInstZipFileUrlReplace == null ? 
                null 
                : _iMapDevModeInstZipFileUrlReplace.get(province)
        );
    }
    
    /**
     * Order matters here. The new flag is committed before isIMapDevMode is read again below, so
     * that check sees the new value. The service is stopped and restarted with the flag as an
     * extra. The file is re-read, and a non-empty server URL added, only when the mode is now on.
     */
    public static void iMapDevModeToggle() {
	    SharedPreferences.Editor editor = _activity.getPreferences(Context.MODE_PRIVATE).edit();
        boolean isIMapDevModeOld = isIMapDevMode();
        boolean isIMapDevModeNew = !isIMapDevModeOld;
            
        editor.putBoolean("IMAP_DEV_MODE", isIMapDevModeNew);
        editor.commit();
        
        Intent intent = new Intent(
            Intent.ACTION_EDIT, 
            Uri.parse("content://wsfms.quaravel.com/")
        );
        intent.setPackage("com.quaravel.services"); // the account service app; service intents must be explicit
        // The same intent stops the service and then restarts it below, so the service receives
        // the extras added in between when it starts.
        _activity.stopService(intent);
        intent.putExtra("com.quaravel.imap", isIMapDevModeNew);
        if(isIMapDevMode()){
            readIMapDevModeInstructions();
            if (_iMapDevModeInstServerUrlReplace != null
                    && _iMapDevModeInstServerUrlReplace.length() > 0) {
                
                intent.putExtra("com.quaravel.imap.server", _iMapDevModeInstServerUrlReplace);
            }
        }
        _activity.startService(intent);
        
        String msgStr = "iMapDevMode() = " + isIMapDevMode() + " - will be applied next run";
        HelperUtil.LogD(_LOG_TAG, msgStr);
        Toast.makeText(_activity, msgStr, Toast.LENGTH_LONG).show();
    }

    /**
     * Read from preferences on every call rather than cached, so it reflects the last commit.
     */
    public static boolean isIMapDevMode() {
        return _activity.getPreferences(Context.MODE_PRIVATE).getBoolean("IMAP_DEV_MODE", false);
    }
}
