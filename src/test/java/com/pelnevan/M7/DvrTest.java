/*
 * Tests the engine-driven dashcam recorder and player on Papago. PapagoJNI.StartRecordVideo builds
 * Papago.mDVR, whose MediaRecorder writes timestamped .3gp files into the DVR folder, and the
 * Preview and Navi buttons switch between the camera pane and the map. Robolectric's shadows
 * provide the camera, camcorder profile, storage state and media player. Each test therefore sets
 * up the device first, then calls the engine entry points and idles the looper for the steps that
 * run later. Playback is checked through the video pane's views and through the PapagoJNI fields
 * playnextvideo, stopplayvideo and bstartvideoplay.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import com.ixretix.S1.AppHarness;
import com.ixretix.S1.Papago;
import com.ixretix.s1OBU.R;

@RunWith(RobolectricTestRunner.class)
public class DvrTest {
	/**
	 * Reads whichever recorder Papago.mDVR holds at the moment. It must be called again after each
	 * restart, because a new MediaRecorder replaces the old one.
	 */
	private static ShadowMediaRecorder recorder() {
		return Shadow.extract(Papago.mDVR.mRecorder);
	}

	@Test
	public void engineRecordsIntoTheDvrFolderWhileTheUserSwitchesBetweenMapAndCamera() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		// the device: a card in, a camera that records 720p
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A back-facing camera at index 0 with a 720p profile gives StartRecordVideo a camera and
		// a quality to record with.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(120, CamcorderProfile.QUALITY_720P,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720,
				MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		PapagoJNI.StartRecordVideo();
		// Recording starts in steps posted to the looper; 1.6 s of idling lets it reach the
		// recording state.
		AppHarness.idle(1600);

		// A dialog shows when recording starts, and it is dismissed so the panes can be checked.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		ViewGroup sample = app.findViewById(R.id.papago_panesample);
		assertEquals(View.VISIBLE, sample.getVisibility());
		assertTrue(sample.getChildAt(0) instanceof SurfaceView);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		String first = recorder().getOutputPath();
		// The file is named by a timestamp as year_month_day_hour_minute_second, like
		// 2026_12_17_10_00_00.3gp.
		assertTrue(first, first.matches(AppHarness.naviFolder() + "/DVR/\\d{4}(_\\d\\d){5}\\.3gp"));

		View toPreview = app.findViewById(R.id.topreview_btn), toNavi = app.findViewById(R.id.tonavi_btn);
		// Preview moves the sample pane to the last child of its parent, swaps which button is
		// shown and sets bypassmouseevent to 1. Navi sets it back to 0.
		toPreview.performClick();
		assertEquals(sample, ((ViewGroup) sample.getParent()).getChildAt(((ViewGroup) sample.getParent()).getChildCount() - 1));
		assertEquals(View.VISIBLE, toNavi.getVisibility());
		assertEquals(View.GONE, toPreview.getVisibility());
		assertEquals(1, PapagoJNI.bypassmouseevent);
		toNavi.performClick();
		assertEquals(0, PapagoJNI.bypassmouseevent);
		assertEquals(View.VISIBLE, toPreview.getVisibility());

		// after the longest time the recorder says so, and the next part goes to a new file
		MediaRecorder r = Papago.mDVR.mRecorder;
		// Simulates the recorder reaching its maximum duration. After idling, a recorder must be
		// running again on a new file.
		recorder().getInfoListener().onInfo(r, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		AppHarness.idle(1600);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertFalse(first.equals(recorder().getOutputPath()));

		String second = recorder().getOutputPath();

		// the preview surface goes away (screen off) and comes back: recording pauses, then goes on
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) sample.getChildAt(0)).getFakeSurfaceHolder();
		MediaRecorder running = Papago.mDVR.mRecorder;
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
		AppHarness.idle(300);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(running)).getState());
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		AppHarness.idle(1600);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertTrue(new File(recorder().getOutputPath()).getParent().endsWith("/DVR"));
		toPreview.performClick();
		// ChangeMainMenuButtonStatus hides the Navi button and ChangeNaviButtonStatus shows it
		// again.
		PapagoJNI.ChangeMainMenuButtonStatus();
		assertEquals(View.GONE, toNavi.getVisibility());
		PapagoJNI.ChangeNaviButtonStatus();
		assertEquals(View.VISIBLE, toNavi.getVisibility());

		// Stopping releases the recorder kept in r, clears Papago.mDVR, hides the sample pane and
		// both buttons, and sets recordvideo to 0.
		PapagoJNI.StopRecordVideo();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(r)).getState());
		assertNull(Papago.mDVR);
		assertEquals(View.GONE, sample.getVisibility());
		assertEquals(View.GONE, toPreview.getVisibility());
		assertEquals(View.GONE, toNavi.getVisibility());
		assertEquals(0, PapagoJNI.recordvideo);

		// the recorder wrote both files; the engine clears the play list
		assertTrue(new File(first).createNewFile() && new File(second).createNewFile());
		// ClearDVRPlaylist deletes both recorded files.
		PapagoJNI.ClearDVRPlaylist();
		assertFalse(new File(first).exists() || new File(second).exists());

		// without a card nothing is recorded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		PapagoJNI.StartRecordVideo();
		// Without mounted storage no recorder is made and no preview surface is added.
		assertNull(Papago.mDVR);
		assertEquals(0, sample.getChildCount());
	}

	@Test
	public void enginePlaysARecordingAndTheButtonsTellItWhatNext() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		File video = new File(AppHarness.naviFolder(), "DVR/2026_12_17_10_00_00.3gp");
		video.getParentFile().mkdirs();
		assertTrue(video.createNewFile());
		// Registers the file with the shadow player as a 5000 ms video, so preparing it succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

		// The 0 and 2 show as "1/2", with Previous hidden and Next shown, as for the first of two
		// videos.
		PapagoJNI.DVRPlayVideo(video.getName(), video.getPath(), 0, 2);
		AppHarness.idle(300);
		// the player reports the video's size once prepared
		app.myPlayer.onVideoSizeChanged(null, 1280, 720);
		AppHarness.idle(500);

		ViewGroup pane = app.findViewById(R.id.video_pane);
		assertEquals(View.VISIBLE, pane.getVisibility());
		assertTrue(pane.getChildAt(0) instanceof SurfaceView);
		// The pane shows the file's timestamp as a date and time, followed by the position label.
		assertEquals("2026/12/17 10:00:00", ((TextView) pane.getChildAt(1)).getText().toString());
		assertEquals("1/2", ((TextView) pane.getChildAt(2)).getText().toString());
		View prev = app.findViewById(R.id.vpbtn_previous), next = app.findViewById(R.id.vpbtn_next);
		View pause = app.findViewById(R.id.vpbtn_pause), play = app.findViewById(R.id.vpbtn_play);
		assertEquals(View.GONE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.vpbtn_back).getVisibility());

		// Pause and Play each hide themselves and show the other.
		pause.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertEquals(View.VISIBLE, pause.getVisibility());
		// Next sets playnextvideo to 1 and hides the pane; ResetPlayback sets it back to 0.
		next.performClick();
		assertEquals(1, PapagoJNI.playnextvideo);
		assertEquals(View.GONE, pane.getVisibility());
		PapagoJNI.ResetPlayback();
		assertEquals(0, PapagoJNI.playnextvideo);
	}

	@Test
	public void aRecordingThePlayerCannotOpenIsLeftAfterThreeSeconds() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		String bad = AppHarness.naviFolder() + "/DVR/broken.3gp";
		// The shadow player throws this IOException when it is given this path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));

		PapagoJNI.DVRPlayVideo("broken.3gp", bad, 0, 1);
		AppHarness.idle(100);
		// The failure toast shows at once, while the pane stays visible.
		assertEquals("Video play failed", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, app.findViewById(R.id.video_pane).getVisibility());
		// About 3 s later the pane is hidden, stopplayvideo is 1 and bstartvideoplay is false.
		AppHarness.idle(3200);
		assertEquals(View.GONE, app.findViewById(R.id.video_pane).getVisibility());
		assertEquals(1, PapagoJNI.stopplayvideo);
		assertFalse(PapagoJNI.bstartvideoplay);
	}
}
