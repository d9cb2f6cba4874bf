package com.prilaren.engine;

/**
 * Settings of the native voice engine library: the language, where its libraries and resources
 * are, and which engine it runs.
 */
public class CBSDKTool {

	static {
		// Same library that Lexicon, PlayStreamMgr and Vsr load.
		System.loadLibrary("CBSDKToolPro");
	}

	public static native void specifyLanguage(byte nLang, byte nAccent);

	/**
	 * szLibDir may be null.
	 */
	public static native void setLibResDir(String szLibDir, String szResDir);

	public static native int getEngineSupported();

	public static native void setEngineSupported(int nEngine);

}
