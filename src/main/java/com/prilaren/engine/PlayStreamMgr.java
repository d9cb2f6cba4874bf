package com.prilaren.engine;

public class PlayStreamMgr {

	static {
		// Shares the native library with Lexicon; the load runs once per class initialization.
		System.loadLibrary("CBSDKToolPro");
	}

	/**
	 * Implementations receive a type, a byte buffer and its size; runCallbackMethod passes their
	 * int result back unchanged.
	 */
	public static interface AudioCallback {
		int audioCallbackMethod(int lType, byte[] szBuffer, int nBufSize);
	}

	private AudioCallback mCallback = null;

	/**
	 * Constructor.
	 *
	 * @param callback
	 *            The reference of a callback interface. It will be called when
	 *            TTSProcess needs more samples.
	 */

	public PlayStreamMgr(AudioCallback callback) {
		// Null is accepted; runCallbackMethod then answers 0 without calling anything.
		mCallback = callback;
	}

	/**
	 * Private and not called from Java here, so native code reaches the callback through it; keep
	 * its name and signature.
	 */
	private int runCallbackMethod(int lType, byte[] szBuffer, int nBufSize) {
		if (mCallback != null)
			return mCallback.audioCallbackMethod(lType, szBuffer, nBufSize);
		else
			return 0;
	}

	/**
	 * Initialize PCM Player device.
	 */
	public native boolean init();

	/**
	 * Release memory used.
	 *
	 */
	public native void release();

	/**
	 * Stop PCM play thread.
	 *
	 */
	public native void stop();

	/**
	 * Play multiple audio streams.
	 *
	 * @param nstreams
	 *            The array stores heterogenous streams. The first element of
	 *            the stream object must be integer (STREAM_AUDIO_TYPE_TTS,
	 *            STREAM_AUDIO_TYPE_FILE, STREAM_AUDIO_TYPE_BUFFER,
	 *            STREAM_AUDIO_TYPE_SIL). For integer with value 1, the second
	 *            element in the stream will be TTSStream object. For integer
	 *            with value 3, the second element in the
	 *            stream will be FileStream object. For integer with value 4,
	 *            the second element in the stream will be
	 *            BufferStream object. For integer with value 5, the second
	 *            element in the stream will be SilenceStream
	 *            object.
	 * @return If ture, successfully play the streams. If false, fail to play the
	 *         steams.
	 */
	public native boolean process(Object[] nstreams);

	/**
	 * Return whether the Process function is running or not.
	 */
	public native boolean isProcessing();

	/**
	 * Expected as the first element of each stream passed to process; value 2 is not assigned.
	 */
	public final static int STREAM_AUDIO_TYPE_TTS = 1; /*! TTS type */
	public final static int STREAM_AUDIO_TYPE_FILE = 3; /*! Sound file type */
	public final static int STREAM_AUDIO_TYPE_BUFFER = 4; /*! Sound buffer type */
	public final static int STREAM_AUDIO_TYPE_SIL = 5; /*! Silence type */
	public final static int STREAM_AUDIO_TYPE_ERROR = -1; /*! Error type */
	
	/**
	 * TTS type codes are contiguous from 0 to 10.
	 */
	public final static int TTS_TYPE_NORMAL = 0;
	public final static int TTS_TYPE_NAME = 1;
    public final static int TTS_TYPE_TIME = 2;
    public final static int TTS_TYPE_DATE = 3;
    public final static int TTS_TYPE_WEEKDAY = 4;
    public final static int TTS_TYPE_ORDINAL = 5;
    public final static int TTS_TYPE_WORD = 6;
    public final static int TTS_TYPE_PROMPT = 7;
    public final static int TTS_TYPE_NUMBER = 8;
    public final static int TTS_TYPE_DIGIT = 9;
    public final static int TTS_TYPE_DIGIT2 = 10;
    
    public native boolean setVolume(int volume);
    public native boolean setSpeed(int speed);

}
