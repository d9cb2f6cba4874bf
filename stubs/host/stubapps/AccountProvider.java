/*
 * Stand-in for the account app's provider (authority com.quaravel.account, tw.com.quaravel.provider.IAccountContract),
 * a sign-in service that is not rebuilt. The start installs it into the Robolectric device. It answers from the
 * device's accounts of type com.quaravel.wsfms: with none (the user has not signed in) it says "not subscribed" and
 * has no properties; with one, it says "subscribed" and gives the account name as the profile's gid.
 */
package stubapps;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class AccountProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.quaravel.wsfms");
		MatrixCursor c = new MatrixCursor(new String[] { "value" });
		String path = uri.getPath();
		if ("/me/features/ultima".equals(path))
			c.addRow(new Object[] { accounts.length > 0 ? 1 : 0 });
		else if ("/me/properties".equals(path) && accounts.length > 0)
			c.addRow(new Object[] { "!!tw.com.velrenia.data.ProfileSummaryData {gid: '" + accounts[0].name + "'}" });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
