/*
 * Tests that start the app, call the engine's sound entries on PapagoJNI and watch the results
 * through Robolectric shadows. Every MediaPlayer created is kept in players. Every AudioTrack
 * write is logged in written as "rate Hz length", and its bytes collect in pcm. The start and end
 * of voice output show as broadcasts, whose VOICEPROTOCOL extras voiceProtocol() lists in order;
 * engine-side calls come from AppHarness.engineCalls(). The listeners are registered before each
 * test, so the lists start empty for each one.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import com.ixretix.S1.AppHarness;
import com.ixretix.S1.Papago;

/** J5: the engine's sound calls and the TTS queue, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private final List<MediaPlayer> players = new ArrayList<>();
	private final List<String> written = new ArrayList<>();
	private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

	@Before
	public void listen() {
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		ShadowAudioTrack.addAudioDataListener((t, b, f) -> {
			// Locked on pcm because AudioTrack data can arrive from playback threads while the
			// test reads the lists.
			synchronized (pcm) {
				written.add(f.getSampleRate() + " Hz " + b.length);
				pcm.write(b, 0, b.length);
			}
		});
	}

	/** A 16-bit mono 16 kHz WAV file of ms milliseconds in the navi folder, known to the player as such. */
	private static String wav(String name, int ms) throws Exception {
		// 16 kHz of 16-bit mono is 32 bytes a millisecond, so 500 ms gives n = 16000 data bytes.
		int n = ms * 32;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte header: the RIFF size 36 + n, a 16-byte fmt chunk with PCM format 1, one
		// channel, 16000 Hz, a byte rate of 32000, block align 2 and 16 bits, then a data chunk of
		// n bytes. The samples stay zero.
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(n);
		File f = new File(AppHarness.naviFolder(), "Sounds/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		// Tells the MediaPlayer shadow that this path lasts ms and takes 10 ms to prepare, so
		// playback ends after ms of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 10));
		return f.getPath();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 rounds of 100 ms (about 10 s) and returns without failing; the assertion
		// after it reports a timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			AppHarness.idle(100);
	}

	private static List<String> voiceProtocol() {
		List<String> said = new ArrayList<>();
		// Broadcasts recorded on the application, kept only for this action and listed in the
		// order sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.vietmap.s1OBU.protocal".equals(i.getAction()))
				said.add(i.getStringExtra("VOICEPROTOCOL"));
		return said;
	}

	@Test
	public void engineSoundCallsPlayTheFilesOnTheVoiceStream() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		PapagoJNI.SetPIDToJni("SPPWN002");
		PapagoJNI.SetVoiceStreamType(4, 4);

		PapagoJNI.PlaySound(wav("turn.wav", 500));
		MediaPlayer p = players.get(players.size() - 1);
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(p).getTheAudioStreamType());
		assertEquals(List.of("Play"), voiceProtocol());
		// "stop" comes once the 500 ms clip has ended and its player has been released (END).
		await(() -> voiceProtocol().size() == 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		assertEquals(List.of("Play", "stop"), voiceProtocol());
		assertFalse(app.m_bPlaying);

		// The beep plays its clip through the synchronous player.
		String click = wav("Click04.wav", 100);
		PapagoJNI.PlayBeep();
		MediaPlayer beep = players.get(players.size() - 1);
		// The beep's player is awaited until END, then its data source is checked to be
		// Click04.wav.
		await(() -> shadowOf(beep).getState() == ShadowMediaPlayer.State.END);
		assertEquals(DataSource.toDataSource(click), shadowOf(beep).getDataSource());

		// Two queued clips play one after the other on the SemaphoreAudio thread.
		int before = players.size();
		PapagoJNI.PlaySoundBlock(wav("a.wav", 300));
		PapagoJNI.PlaySoundBlock(wav("b.wav", 300));
		// Waiting for the second player is enough, since the queue plays them in order; the check
		// after it confirms that the first one also ended.
		await(() -> shadowOf(players.get(before + 1)).getState() == ShadowMediaPlayer.State.END);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(before)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(before + 1)).getState());
		// the engine's volume change reaches the queued clip that plays
		PapagoJNI.PlaySoundBlock(wav("c.wav", 3000));
		PapagoJNI.SetVolume(3);
		PapagoJNI.ResetVolume();
		// SetVolume(3) reaches the clip that is playing as a left volume of 0.3, a tenth of the
		// level.
		assertEquals(0.3f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0);
		await(() -> shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.END);

		// Raw PCM goes to an AudioTrack at 22000 Hz.
		File raw = new File(AppHarness.naviFolder(), "Sounds/beep.pcm");
		try (FileOutputStream out = new FileOutputStream(raw)) {
			// 4400 zero bytes, which one AudioTrack write at 22000 Hz takes whole.
			out.write(new byte[4400]);
		}
		PapagoJNI.PlayPCMBlock(raw.getPath());
		await(() -> !written.isEmpty());
		assertTrue(written.toString(), written.contains("22000 Hz 4400"));

		PapagoJNI.PlaySysBeep();
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());

		// A preloaded clip keeps its track: the second play reloads it instead of writing again. It plays on the
		// voice stream that the engine set last.
		PapagoJNI.SetVoiceStreamType(5, 5);
		written.clear();
		PapagoJNI.WavInfo info = new PapagoJNI.WavInfo(16000, 1, 16, 3200);
		PapagoJNI.playStatic(info, new byte[3200], true, 10);
		PapagoJNI.playStatic(info, new byte[3200], true, 10);
		// Both calls gave the same info, yet there is only one write: the second play reused the
		// stored track.
		assertEquals(List.of("16000 Hz 3200"), written);
		assertEquals(1, PapagoJNI.s_mAudioTrackStore.size());
		// The stored track plays on STREAM_ALARM, the stream that SetVoiceStreamType(5, 5) chose.
		assertEquals(AudioManager.STREAM_ALARM, PapagoJNI.s_mAudioTrackStore.values().iterator().next().getAudioAttributes().getVolumeControlStream());
	}

	@Test
	public void volumeAndStreamFollowTheProduct() throws Exception {
		Papago app = (Papago) AppHarness.start(true, 3000);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		PapagoJNI.SetPIDToJni("S2PPG001");
		assertEquals(1, PapagoJNI.SetVolume(5));
		assertEquals(0.5f, Papago.m_NowVolume, 0);
		assertTrue(AppHarness.engineCalls().contains("PlayStreamMgr.setVolume(200)"));

		// SPHOM003 sets the stream's own volume instead.
		PapagoJNI.SetPIDToJni("SPHOM003");
		PapagoJNI.SetVoiceStreamType(5, 5);
		// For this product, type 5 gives STREAM_ALARM as the voice stream.
		assertEquals(AudioManager.STREAM_ALARM, Papago.m_Voice_STREAM_TYPE);
		// 1..10 maps onto the stream's 0..7 and back, rounding: 8 -> 5 -> 7.
		assertEquals(7, am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		assertEquals(5, PapagoJNI.SetVolume(8));
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_ALARM));
		// GetVolumeLevel maps the stream's 5 of 7 back onto 1..10: 5 × 10 / 7 ≈ 7.1, read as 7.
		assertEquals(7, PapagoJNI.GetVolumeLevel());
		// Back in front, the app tells the engine the stream's volume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		// On resume the stream's level, 5, goes back to the engine as jniSetVolume.
		assertTrue(AppHarness.engineCalls().contains("jniSetVolume(5)"));

		PapagoJNI.SetVoiceStreamType(8, 0);
		assertEquals(11, Papago.m_Voice_STREAM_TYPE);
		assertEquals(AudioManager.STREAM_MUSIC, Papago.m_Voice_HOTKET_STREAM_TYPE);

		// These devices use the alarm stream with audio focus: a clip asks for focus, then plays.
		PapagoJNI.SetPIDToJni("S2MSD005");
		ShadowBuild.setModel("hla1280x480");
		PapagoJNI.SetVoiceStreamType(1, 1);
		assertEquals(AudioManager.STREAM_ALARM, Papago.m_Voice_STREAM_TYPE);
		assertTrue(Papago.b_EnableAudioFocus);
		PapagoJNI.PlaySound(wav("focus.wav", 200));
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(am).getLastAudioFocusRequest().streamType);
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(players.get(players.size() - 1)).getTheAudioStreamType());
		// The flag is static, so it is reset here to keep audio focus from carrying over into
		// later tests in the same JVM.
		Papago.b_EnableAudioFocus = false;
	}

	@Test
	public void ttsQueuePlaysEachTextAndAnnouncesStartAndEnd() throws Exception {
		AppHarness.start(true, 3000);
		PapagoJNI.SetPIDToJni("SPPWN002");
		PapagoJNI.playPrilarenTTS("左轉");
		PapagoJNI.playPrilarenTTS("直走");
		// Two queued texts give one "Play" at the start and, once both are done, one "stop".
		assertEquals(List.of("Play"), voiceProtocol());
		await(() -> voiceProtocol().size() == 2);
		String log = AppHarness.engineCalls();
		assertTrue(log, log.contains("PlayStreamMgr.process(tts \"AA左轉\")"));
		// Each text goes to PlayStreamMgr with "AA" in front, four characters in all. At 80 ms a
		// character that is 320 ms, and 16000 samples/s × 0.32 s × 2 bytes = 10240 bytes.
		assertTrue(log, log.contains("PlayStreamMgr.process(tts \"AA直走\")"));
		// 4 characters each, 80 ms a character at 16 kHz: 10240 bytes of tone per text.
		assertEquals(2 * 10240, pcm.size());
		assertEquals(List.of("Play", "stop"), voiceProtocol());
		assertTrue(PapagoJNI.TTS_Start);

		// With the product's TTS option on, the engine's clean-up empties the queue while the first text plays.
		Files.write(new File(AppHarness.naviFolder(), "options.txt").toPath(),
				String.valueOf(S1Def.OPT.EM_OPT_TTS.ordinal()).getBytes());
		// Emptied so that only the tone of the texts below is counted.
		pcm.reset();
		PapagoJNI.playPrilarenTTS("一");
		PapagoJNI.playPrilarenTTS("二");
		PapagoJNI.playPrilarenTTS("三");
		PapagoJNI.CleanTTSList();
		await(() -> PapagoJNI.TTS_Start);
		// Each text is now three characters, so one text is 3 × 1280 samples (80 ms at 16 kHz) × 2
		// bytes = 7680 bytes: only the first text played.
		assertEquals(3 * 1280 * 2, pcm.size());
		// and CleanSoundList stops the stream.
		int from = AppHarness.engineCalls().length();
		PapagoJNI.CleanSoundList();
		assertTrue(AppHarness.engineCalls().substring(from).contains("PlayStreamMgr.stop()"));
	}

	@Test
	public void pcmDummyDrainsItsQueue() throws Exception {
		// With a capacity of 3, the five puts block until PCMDummy takes clips, so the loop
		// finishing shows that the queue is being drained.
		LinkedBlockingQueue<String> q = new LinkedBlockingQueue<>(3);
		Thread t = new Thread(new PCMDummy(q));
		t.start();
		for (int i = 0; i < 5; i++)
			q.put("clip" + i);
		Thread.sleep(100);
		assertTrue(q.isEmpty());
		// The interrupt ends the consumer; join waits up to 1 s before the check that the thread
		// has stopped.
		t.interrupt();
		t.join(1000);
		assertFalse(t.isAlive());
	}
}
