/*
 * Stores the text of APK, APKBOOL, APKURL and APKDATENUM elements in the inherited hashtable as
 * each element closes, keyed by local name; other elements are ignored.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

public class SignHandler extends ExtDefaultHandler {
	
	public static final String SDK_RESPONSE = "WebService";
	public static final String RETURN_APK = "APK";
	public static final String RETURN_APKBOOL = "APKBOOL";
	public static final String RETURN_APKDATENUM = "APKDATENUM";
	public static final String RETURN_APKURL = "APKURL";

	@Override
	public void endElement(String uri, String localName, String qName) {

		    Hashtable<String,Object> hash = getHashtable();
		    
		    // With no hashtable, nothing is stored.
		    if(hash == null)
		    	return;
		    
	        // A repeated element overwrites the earlier value, since put replaces by key.
	        if (localName.equals(RETURN_APKBOOL)) {
	        	hash.put(localName, getContent());
	        }
	        if(localName.equals(RETURN_APK)){
	        	hash.put(localName, getContent());
	        }
	        if(localName.equals(RETURN_APKURL)){
	        	hash.put(localName, getContent());
	        }
	        if(localName.equals(RETURN_APKDATENUM)){
	        	hash.put(localName, getContent());
	        }
	}
}
