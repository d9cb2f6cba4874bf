package com.prilaren.engine;

/**
 * The Vsr provides the Application Programming Interface (API) layer for the native voice
 * recognizer: grammar commands, recognition and voice tag training.
 */
public class Vsr {

	static {
		// Same library that Lexicon and PlayStreamMgr load.
		System.loadLibrary("CBSDKToolPro");
	}

	public static native void SetVsrUse16kModel(boolean bUse16k);

	/**
	 * nTimeout is in milliseconds.
	 */
	public static native int SetTimeout(int hVSR, short nTimeout);

	/**
	 * Returns the recognizer handle, 0 on failure.
	 */
	public static native int CreateRecognizer(int hLex, CVCGrammarCmd[] singleCmds, int nSingle, CVCGrammarCmd[] preCmds, int nPre, CVCGrammarCmd[] postCmds, int nPost, int nReserved);

	public static native int DestroyRecognizer(int hVSR);

	public static native int AddCommandEx(int hVSR, String szCmd, boolean bEnable, int nID, int nType);

	public static native int AddSDCommand(int hVSR, String szCmd, int[] model, int nModelSize, int nID, int nType);

	public static native int DelCommandByIDEx(int hVSR, int nID, int nType);

	/**
	 * Returns 0 when started.
	 */
	public static native int StartRecognition(int hVSR);

	/**
	 * Returns 0 when a result is ready, -2 on timeout; any other value means go on.
	 */
	public static native int AddSample(int hVSR, short[] sample, int nSize);

	/**
	 * nSize holds the buffer sizes on entry and the result lengths, terminator included, on
	 * return. An nID of Integer.MAX_VALUE marks an empty slot.
	 */
	public static native int GetResultEx(int hVSR, char[] szPre, char[] szCmd, char[] szPost, int[] nSize, int[] nID);

	/**
	 * With a null szHomonym only nHomonymSize and nCount are filled. The labels come NUL-separated
	 * and end with a double NUL.
	 */
	public static native int GetResultHomonym(int hVSR, char[] szPre, int[] nPreSize, char[] szPost, int[] nPostSize, char[] szHomonym, int[] nHomonymSize, int[] nHomonymID, int[] nCount, int[] nPreID, int[] nPostID, int[] nPreScore, int[] nPostScore);

	/**
	 * Returns 0 when path nIndex exists. With null buffers only nSize and nID are filled.
	 */
	public static native int GetNBestPath(int hVSR, int nIndex, short[] nHomonym, char[] szPre, char[] szCmd, char[] szPost, int[] nSize, int[] nID);

	public static native int InitSyncTrainerEx(int hVSR, String szCmd, int nID, int nType);

	/**
	 * Returns 0 when the voice tag is trained, -2 when training failed; any other value means go on.
	 */
	public static native int AddSyncTrainSample(int hVSR, short[] sample, int nSize, short nReserved);

	/**
	 * Start and length of the trained speech, in samples.
	 */
	public static native int CloseSyncTrainer(int hVSR, int[] nStart, int[] nLength, int[] nStart2, int[] nLength2);

	/**
	 * With a null model only nModelSize is filled.
	 */
	public static native int GetSDCommandByID(int hVSR, int nID, char[] szCmd, int[] nCmdSize, int[] model, int[] nModelSize, int nType);

}
