/*
 * Binds Java to the native CSpotter library, which a static initializer loads when the class is
 * first initialized. Every method is a native call that returns an int status, to be compared
 * against the constants below. CSpotterInit takes an int array, while all the other calls take a
 * plain int handle.
 */
package com.prilaren.engine;

public class CSpotter {

	/**
	 * Java passes an int by value, so the array is the only way this call can hand a value back
	 * besides its return code.
	 */
	public native int CSpotterInit(String szCSPOT, int[] lCSpotterHandle);

	public native int CSpotterSetRecogCommand(int lCSpotterHandle, String szCredit, int lCommandNum);

	public native int CSpotterRecogStart(int lCSpotterHandle);

	public native int CSpotterAddSample(int lCSpotterHandle, short[] sample, int nSize);

	/**
	 * The caller must allocate result before calling, since the callee cannot resize a Java array.
	 */
	public native int CSpotterGetResult(int lCSpotterHandle, char[] result);

	public native int CSpotterRelease(int lCSpotterHandle);
	
	/** @name Error code definitions */
	//@{
	public static final int CSPOTTER_SUCCESS = 0; /*! No Error */
	/**
	 * Every error code is negative and success is zero.
	 */
	public static final int CSPOTTER_ERR_SDKError = -2000; /*! Unknown Error */
	public static final int CSPOTTER_ERR_IllegalHandle = -2001; /*! Illegal Handle */
	public static final int CSPOTTER_ERR_IllegalParam = -2002; /*! Illegal Parameter */
	public static final int CSPOTTER_ERR_LeaveNoMemory = -2003; /*! Insufficent Memory */
	public static final int CSPOTTER_ERR_InitializeFailed = -2004;
	public static final int CSPOTTER_ERR_LoadDLLFailed = -2005;
	public static final int CSPOTTER_ERR_LoadModelFailed = -2006;
	public static final int CSPOTTER_ERR_LoadFuncFailed = -2007;
	public static final int CSPOTTER_ERR_DecodeINIFailed = -2008;
	public static final int CSPOTTER_ERR_SetNoParam = -2009;
	public static final int CSPOTTER_ERR_ParseEINFailed = -2010;
	public static final int CSPOTTER_ERR_OpenFileFailed = -2011;
	public static final int CSPOTTER_ERR_CheckFileFailed = -2012;
	public static final int CSPOTTER_ERR_OpenRecognizer = -2014;
	
	public static final int CSPOTTER_ERR_NoUttrStart = -2050;
	public static final int CSPOTTER_ERR_NoResult = -2051;
	public static final int CSPOTTER_ERR_NeedMoreSample = -2052;
	public static final int CSPOTTER_ERR_FeaBufEmpty = -2053;
	
	public static final int CSPOTTER_ERR_Expired = -2100;
	public static final int CSPOTTER_ERR_UnknownError = -2099;
	//@}
	

	static {
		// This runs once, before any native method can be used. If the library is not found, it
		// throws UnsatisfiedLinkError.
		System.loadLibrary("CSpotter");
	};
	
}
