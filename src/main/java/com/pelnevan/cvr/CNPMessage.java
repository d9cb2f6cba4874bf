/*
 * Defines integer constants for recognition and recording. The values 0x21 to 0x23 and 0x50 sit
 * apart from the small codes 1 to 7, and the codes 1 to 6 repeat the numbering that SDKMessage and
 * CSpotterMessage use.
 */
package com.pelnevan.cvr;

public class CNPMessage {
	public final static int MSG_RECOGNITION_START = 0x21;
	public final static int MSG_RECOGNITION_END = 0x22;
	public final static int MSG_RECOGNITION_OK = 1;
	public final static int MSG_RECOGNITION_ABORT = 2;
	public final static int MSG_RECOGNITION_TIMEOUT = 3;
	public final static int MSG_RECOGNITION_OPEN_WAVE_FAIL = 4;
	public final static int MSG_RECOGNITION_FAIL = 5;

	public final static int MSG_RECORD_FAIL = 6;
	public final static int MSG_RECORDER_INITIALIZE_FAIL = 0x50;
	
	public final static int MSG_RECORDER_PERCENT_NUM = 7;
	public final static int MSG_RECORD_FINISH = 0x23;
}
