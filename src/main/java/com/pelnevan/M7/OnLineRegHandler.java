/*
 * Parses an online registration web-service XML reply, copying the text of the ReturnCode,
 * RegCode, systemdatetime and RegDate elements into the parent handler's hashtable, keyed by
 * element local name.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

public class OnLineRegHandler extends ExtDefaultHandler {

	public static final String SDK_RESPONSE = "WebService";
	public static final String RETURN_ONLINEREG_ERRORCODE = "ReturnCode";
	public static final String RETURN_ONLINEREG_REGCODE = "RegCode";
	public static final String RETURN_SYSTEMDATETIME = "systemdatetime";
	public static final String RETURN_RegDATETIME = "RegDate";
	
	
	@Override
	public void endElement(String uri, String localName, String qName) 
	{
		Hashtable<String,Object> table = getHashtable();
		// Without a table nothing is kept, and text of any other element is dropped.
		if (table == null) {
			return;
		}
		if (localName.equals(RETURN_ONLINEREG_ERRORCODE)) 
		{
			table.put(localName, getContent());
		}
		if (localName.equals(RETURN_ONLINEREG_REGCODE)) 
		{
			table.put(localName, getContent());
		}
		if (localName.equals(RETURN_SYSTEMDATETIME)) 
		{
			table.put(localName, getContent());
		}
		if (localName.equals(RETURN_RegDATETIME)) 
		{
			table.put(localName, getContent());
		}
	}
	
}
