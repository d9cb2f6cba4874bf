/*
 * Integer codes for handler messages: each group has a start and end code used as the message
 * kind, plus status values sent in arg1. Values are reused across groups, so a status is read
 * according to its message kind.
 */
package com.prilaren.utility;

public class SDKMessage
{
	public final static int MSG_TRAIN_START = 49;
	public final static int MSG_TRAIN_END = 50;
	public final static int MSG_TRAIN_OK = 1;
	public final static int MSG_TRAIN_ABORT = 2;
	public final static int MSG_TRAIN_TIMEOUT = 3;
	public final static int MSG_TRAIN_OPEN_WAVE_FAIL = 4;
	public final static int MSG_TRAIN_FAIL = 5;

	/**
	 * Unlike the train, play and recognition pairs (49/50, 17/18, 33/34), these start and end
	 * codes are 1 and 2, the same numbers as the OK and ABORT statuses.
	 */
	public final static int MSG_ADAPT_START = 1;
	public final static int MSG_ADAPT_END = 2;
	public final static int MSG_ADAPT_OK = 1;
	public final static int MSG_ADAPT_ABORT = 2;
	public final static int MSG_ADAPT_TIMEOUT = 3;
	public final static int MSG_ADAPT_OPEN_WAVE_FAIL = 4;
	public final static int MSG_ADAPT_FAIL = 5;

	public final static int MSG_PLAY_START = 17;
	public final static int MSG_PLAY_END = 18;
	public final static int MSG_PLAY_OK = 1;
	public final static int MSG_PLAY_ABORT = 2;

	public final static int MSG_RECOGNITION_START = 33;
	public final static int MSG_RECOGNITION_END = 34;
	public final static int MSG_RECOGNITION_OK = 1;
	public final static int MSG_RECOGNITION_ABORT = 2;
	public final static int MSG_RECOGNITION_TIMEOUT = 3;
	public final static int MSG_RECOGNITION_OPEN_WAVE_FAIL = 4;
	public final static int MSG_RECOGNITION_FAIL = 5;
	/**
	 * Sent as a message kind of its own, with arg1 0, when the recorder cannot be opened.
	 */
	public final static int MSG_RECORDER_INITIALIZE_FAIL = 35;
	
	public final static int MSG_TTS_START = 1;
	public final static int MSG_TTS_END = 2;
}
