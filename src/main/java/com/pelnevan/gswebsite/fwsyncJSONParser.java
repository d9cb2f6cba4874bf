/*
 * Fetches JSON from a URL and turns its "pois" array into a fwsyncResult. getJSONFromUrl sends a
 * POST with no body, reads the UTF-8 response line by line, and parses it. The static json and
 * jObj fields are shared by all instances and overwritten on each call.
 */
package com.pelnevan.gswebsite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fwsyncJSONParser {
	 
    static JSONObject jObj = null;
    static String json = "";
 
    // constructor
    public fwsyncJSONParser() {
 
    }
    
	private static final int WAIT_TIMEOUT = 1000*30;
	private static final int REGISTRATION_TIMEOUT = 1000 * 3;
 
    public JSONObject getJSONFromUrl(String url) {
 
        // Making HTTP request
        HttpURLConnection c =  null;
        try {
        	URL u = new URL(url);
 			c = (HttpURLConnection) u.openConnection();
			c.setReadTimeout(WAIT_TIMEOUT);
			c.setConnectTimeout(REGISTRATION_TIMEOUT);
			c.setRequestMethod("POST");
			c.setDoInput(true);
			c.setDoOutput(true);
			c.connect();

			// Each line gets "\n" appended, so the line breaks survive into the text that is
			// parsed.
			BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = is.readLine()) != null) {
				builder.append(line + "\n");
			}
			is.close();
			
			json = builder.toString();        	
 
        } catch (Exception e) {
            // Any connection or read error clears json, which makes the method return null.
            json = "";
			System.out.println("getJSONFromUrl Exception Error :" + e);
        } finally {
        	 if (c != null)
        		c.disconnect();
        }
 
        try {
            if (!json.equals("")) {
                jObj = new JSONObject(json);
            } else {
                jObj = null;
            }
        } catch (JSONException e) {
            Log.e("JSON Parser", "getJSONFromUrl Error parsing data " + e.toString());
            // Invalid JSON also returns null, so callers cannot tell a parse error from a network
            // failure.
            jObj = null;
        }

        return jObj;
 
    }
    
    public fwsyncResult readJason_fwsync(JSONObject jObj) {
    	fwsyncResult res = new fwsyncResult();
    	try {
	    		// A missing "pois" key, or a bad entry, throws JSONException. That ends the loop
	    		// and returns the entries added before it.
	    		JSONArray jPOIs = jObj.getJSONArray("pois");  
	    		
	    		int size = jPOIs.length();
	    		for(int i = 0; i < size; i++){
	    			fwsyncResult.SPoiResult obj = res.getNewData();
	    			JSONObject jPOI = jPOIs.getJSONObject(i); 
	    			// Keys absent from an entry leave those fields as getNewData created them.
	    			if (jPOI.has("poi"))
	    				obj.poi = jPOI.getString("poi");
	    			if (jPOI.has("latlng")) {
	    				String szGPS = jPOI.getString("latlng");
	    				String[] GPS = szGPS.split(",");
	    				// Latitude first: "25.0,121.5" gives lat 25.0 and lng 121.5.
	    				obj.lat = Float.parseFloat(GPS[0]);
	    				obj.lng = Float.parseFloat(GPS[1]);
	    			}
	    			if (jPOI.has("date"))
	    				obj.date = jPOI.getString("date");
	    			
	    			res.list.add(obj);
	    		}
    	}catch (JSONException e) {
		 e.printStackTrace();
		}
    	return res;
    	
    }

    
    /**
     * Returns the text after the last "/", for example "c.txt" from "a/b/c.txt". With no slash,
     * index -1 plus 1 gives 0, so the whole string is returned.
     */
    private String getFilename(String filepath) {
    	return filepath.substring(filepath.lastIndexOf("/")+1);
    }
}
