/*
 * SAX handler that copies the text of return-code, description and info elements into the shared
 * hashtable and also stores successive info values in static fields. It relies on the text
 * captured by ExtDefaultHandler and on setHashtable having been called; without a table, end tags
 * are ignored.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

public class AuthenticationHandler extends ExtDefaultHandler
{
	// xml keys
	public static final String SDK_RESPONSE = "sdk-response";
	public static final String RETURN_CODE  = "return-code";
	public static final String RETURN_STATUS = "info";
	public static final String RETURN_DESC  = "description";
	/**
	 * Position of the next info element within the current sdk-response, 1 to 5, reset to 1 when
	 * sdk-response closes.
	 */
	int info_counter = 1;
	// values of the consecutive info elements
	public static String callerID       = "-1";
	public static String service_ID     = "-1";
	public static String userGroup      = "-1";
	public static String status         = "-1";
	public static String usageRight     = "-1";

	public void endElement(String uri, String localName, String qName) 
	{
		Hashtable<String, Object> ht = getHashtable();
		if (ht == null) return;
		if (localName.equals(RETURN_CODE)==true)
		{
			ht.put(localName, getContent());
		} else if (localName.equals(RETURN_DESC)==true) {
			ht.put(localName, getContent());
		} else if (localName.equals(RETURN_STATUS)==true) {
			// Every info element writes the same key, so the table keeps only the last one, while
			// the switch keeps each in its own field.
			ht.put(localName, getContent());
			switch (info_counter)
			{
			 case 1:
				 callerID = getContent();
				 info_counter++;
				 break;
			 case 2: 
				 service_ID = getContent();
				 info_counter++;
				 break;
			 case 3: 
				 userGroup = getContent();
				 info_counter++;
				 break;
			 case 4: 
				 status = getContent();
				 info_counter++;
				 break;
			 // The counter is not advanced here, so a sixth or later info overwrites usageRight
			 // again.
			 case 5: 
				 usageRight = getContent();
				 break;
			}
		}
		else if (localName.equals(SDK_RESPONSE)==true) 
		{
			info_counter = 1;
		}		
	}
	
}
