package com.prilaren.engine;

/**
 * Plain data holder; every field stays null or false until something assigns it.
 */
public class CReaderVersionInfo {

	
	public String szSDKVersion	= null;		/*! The version of this SDK */
	public String szSDKName		= null;		/*! The name of this SDK */
	public String szReleaseTo		= null;		/*! The name of usage of this SDK */
	public String szReleaseDate	= null;		/*! The release date of this SDK */
	public boolean bTrialVersion	= false;		/*! Whether this SDK is a trial version or not */
	public boolean bLicense		= false;		
};
