/*
 * SAX base handler that keeps the text from the latest characters callback and a caller-supplied
 * hashtable for subclasses to fill.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

import org.xml.sax.helpers.DefaultHandler;

public class ExtDefaultHandler extends DefaultHandler{

	protected String content;
	private Hashtable<String, Object> dataset;
	
	
	public void setHashtable(Hashtable<String, Object> hb) {
		dataset = hb;
	}
	
	public Hashtable<String, Object> getHashtable() {
		return dataset;
	}
	
	public void characters(char[] ch, int start, int length) {
		// Each call replaces content rather than appending to it.
		content = new String(ch, start, length);
	}

	public String getContent() {
		return content;
	}
	
}
