/*
 * Defines the Handler message kinds and result codes used by PlayStreamAudio and Recognizer. Kinds
 * are grouped by their high nibble: 0x1x for play, 0x2x for recognition, 0x3x for training.
 * Results 1 to 5 share one numbering across play, recognition, training and adaptation, so
 * MSG_PLAY_OK, MSG_RECOGNITION_OK and MSG_TRAIN_OK are all 1.
 */
package com.pelnevan.cvr;

public class SDKMessage {
	public final static int MSG_PLAY_START = 0x11;
	public final static int MSG_PLAY_END = 0x12;
	public final static int MSG_TRAIN_START = 0x31; 
	public final static int MSG_TRAIN_END = 0x32; 
	public final static int MSG_RECOGNITION_START = 0x21;
	public final static int MSG_RECOGNITION_END = 0x22;
	
	public final static int MSG_PLAY_OK = 1;
	public final static int MSG_PLAY_ABORT = 2;
	public final static int MSG_TTS_START = 1;
	public final static int MSG_TTS_END = 2;
	public final static int MSG_ADAPT_START = 1;
	public final static int MSG_ADAPT_END = 2;
	public final static int MSG_RECOGNITION_OK = 1;
	public final static int MSG_TRAIN_OK = 1;
	public final static int MSG_ADAPT_OK = 1;

	public final static int MSG_RECOGNITION_ABORT = 2;
	public final static int MSG_TRAIN_ABORT = 2;
	public final static int MSG_ADAPT_ABORT = 2;
	
	public final static int MSG_RECOGNITION_TIMEOUT = 3;
	public final static int MSG_TRAIN_TIMEOUT = 3;
	public final static int MSG_ADAPT_TIMEOUT = 3;
	
	public final static int MSG_RECOGNITION_OPEN_WAVE_FAIL = 4;
	public final static int MSG_TRAIN_OPEN_WAVE_FAIL = 4;
	public final static int MSG_ADAPT_OPEN_WAVE_FAIL = 4;
	
	public final static int MSG_RECOGNITION_FAIL = 5;
	public final static int MSG_TRAIN_FAIL = 5;
	public final static int MSG_ADAPT_FAIL = 5;

	/**
	 * Equals CSpotterMessage.MSG_RECORD_FINISH (0x23), which Recognizer posts when its recorder
	 * cannot be initialized.
	 */
	public final static int MSG_RECORDER_INITIALIZE_FAIL = 0x23;
	
}
