/*
 * Shows the preference screen from R.xml.preferences_menu, backed by the named shared-preferences
 * file, and reports RESULT_OK to the activity that started it.
 */
package tw.com.velrenia.papago;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.ixretix.s1OBU.R;

public class ShowPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // This must run before addPreferencesFromResource, so that the inflated preferences read
		 // and write this file rather than the default one.
		 getPreferenceManager().setSharedPreferencesName("com.ixretix.GoPad_preferences");
	     addPreferencesFromResource(R.xml.preferences_menu);
	     setResult(Activity.RESULT_OK);
	}
	
	protected void onResume() {
		Log.v("ShowPreferencesActivity", "onResume()");
		super.onResume();
	}
	
	protected void onPause() {
		Log.v("ShowPreferencesActivity", "onPause()");
		super.onPause();
	}
	
	protected void onStop() {
        Log.v("ShowPreferencesActivity", "onStop()");
		setResult(Activity.RESULT_OK);
		super.onStop();
    }
}
