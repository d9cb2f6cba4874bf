/*
 * Part of the Robolectric device (the host), not of the app: stands in for the authenticator of the sign-in service's
 * account type com.quaravel.wsfms (an app that is not rebuilt). Robolectric's AccountManager shadow only hands out
 * tokens set beforehand and keeps none after invalidateAuthToken; an authenticator signs in again. So here an account
 * that the user added (name and password) gets its token by signing in at https://wsfms.service.example/v1.5/signin
 * (stubserver.MapUpdateServer): the session cookie. Without such an account, or when the sign-in is refused or fails, there is
 * no token. Tests that need it name it in @Config(shadows = ...).
 */
package stubdevice;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class SignInAccountManager extends ShadowAccountManager {
	@Implementation
	protected String blockingGetAuthToken(Account account, String type, boolean notify) {
		String token = super.blockingGetAuthToken(account, type, notify);
		if (token != null || !"com.quaravel.wsfms".equals(account.type)
				|| !Arrays.asList(getAccountsByType(account.type)).contains(account))
			return token;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://wsfms.service.example/v1.5/signin").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write((account.name + "\n" + getPassword(account)).getBytes(StandardCharsets.UTF_8));
			}
			token = c.getResponseCode() == 200 ? c.getHeaderField("Set-Cookie") : null;
		} catch (IOException e) {
			return null;
		}
		if (token != null)
			setAuthToken(account, type, token);
		return token;
	}
}
