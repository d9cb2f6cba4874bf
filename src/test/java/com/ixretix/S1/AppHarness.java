package com.ixretix.S1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import stubapps.AccountProvider;
import tw.com.quaravel.provider.IAccountContract;

/**
 * Starts the app as a user does, with Robolectric as the device: installed map data (from stubs/mapdata) in the
 * app's external storage, which has room, the account app's stand-in installed, the launcher activity resolved from the manifest
 * and launched, the permissions it asks for granted at the prompt. Then lets the looper run and reads the screen.
 */
public final class AppHarness {
	private static long engineLogStart;

	private AppHarness() {
	}

	/** The app's NaviOBU folder, where an installed copy keeps its data. */
	public static File naviFolder() {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParent(), "NaviOBU");
	}

	/** Prepares the device and launches the launcher activity; runs it for the given looper time. */
	public static Activity start(boolean mapData, long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File log = engineLog();
		engineLogStart = log.exists() ? log.length() : 0;
		if (mapData)
			copy(Path.of("stubs/mapdata/NaviOBU"), naviFolder().toPath());
		Robolectric.setupContentProvider(AccountProvider.class, IAccountContract.AUTHORITY);
		ShadowEnvironment.addExternalDir("sdcard");
		// storage with room: 16 GiB, 8 GiB free, for the app's external folders (files, NaviOBU)
		ShadowStatFs.registerStats(app.getExternalFilesDir(null).getParentFile(), 4 << 20, 2 << 20, 2 << 20);
		// on Wi-Fi, which map downloads may use when mobile data is not allowed
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		String name = found.get(0).activityInfo.name;
		launch.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		}
		idle(millis);
		return activity;
	}

	/** Runs the main looper for this much of its time, and as much real time for the background threads. */
	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file that the engine stand-ins also write their lines into (ENGINE_LOG, set by the pom). */
	public static File engineLog() {
		return new File(System.getenv().getOrDefault("ENGINE_LOG", "target/engine.log"));
	}

	/** What reached the engine stand-ins since the start. */
	public static String engineCalls() throws IOException {
		File log = engineLog();
		if (!log.exists())
			return "";
		try (RandomAccessFile f = new RandomAccessFile(log, "r")) {
			f.seek(engineLogStart);
			byte[] b = new byte[(int) (f.length() - engineLogStart)];
			f.readFully(b);
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	/** What the screen shows: the window's visible views, the dialogs showing and the toasts. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("window of ").append(activity.getClass().getName()).append('\n');
		views(activity.getWindow().getDecorView(), "  ", sb);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				sb.append("dialog: ").append(shadowOf(d).getTitle()).append('\n');
				views(d.getWindow().getDecorView(), "  ", sb);
			}
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("latest toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	private static void views(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		sb.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(v.getId());
			}
		}
		sb.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		sb.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
	}

	/** Draws the activity's window into a bitmap (Robolectric's native graphics) and saves it as PNG. */
	public static Bitmap screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return b;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
