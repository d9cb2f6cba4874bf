/*
 * Holds the integer constants that Recognizer posts through its Handler. MSG_RECOGNITION_START,
 * MSG_RECOGNITION_END and MSG_RECORD_FINISH are sent as message kinds, and the outcome codes 1 to
 * 6 match the values in SDKMessage.
 */
package com.pelnevan.cvr;

public class CSpotterMessage {
	public final static int MSG_RECOGNITION_START = 0x21;
	public final static int MSG_RECOGNITION_END = 0x22;
	public final static int MSG_RECOGNITION_OK = 1;
	public final static int MSG_RECOGNITION_ABORT = 2;
	public final static int MSG_RECOGNITION_TIMEOUT = 3;
	public final static int MSG_RECOGNITION_OPEN_WAVE_FAIL = 4;
	public final static int MSG_RECOGNITION_FAIL = 5;

	public final static int MSG_RECORD_FAIL = 6;
	
	public final static int MSG_RECORDER_INITIALIZE_FAIL = 0x50;
	public final static int MSG_RECORD_FINISH = 0x23;

}
