/*
 * Holds app and map version details (APK name, date number and URL; map version, URL and update
 * URL; and a pid) and converts them to and from JSON with Gson. Gson matches JSON keys to the
 * field names as written, such as "apk_name". Conversion failures are logged and give an empty
 * string or null instead of an exception.
 */
package com.pelnevan.objs;

import android.util.Log;

import com.google.gson.Gson;

public class VersionData {
    String apk_name;
    String apk_date_no;
    String apk_url;
    String map_version;
    String map_url;
    String map_update_url;
    /**
     * Has no accessor and is not set by either constructor. It is filled only through fromJson.
     */
    String pid;

    public VersionData() {
    }

    public VersionData(String apk_name, String apk_date_no, String apk_url, String map_version, String map_url, String map_update_url) {
        this.apk_name = apk_name;
        this.apk_date_no = apk_date_no;
        this.apk_url = apk_url;
        this.map_version = map_version;
        this.map_url = map_url;
        this.map_update_url = map_update_url;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public String getApk_date_no() {
        // A missing or empty value is reported as "0".
        if (apk_date_no == null || apk_date_no.equals(""))return "0";
        return apk_date_no;
    }

    public void setApk_date_no(String apk_date_no) {
        this.apk_date_no = apk_date_no;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getMap_version() {
        return map_version;
    }

    public void setMap_version(String map_version) {
        this.map_version = map_version;
    }

    public String getMap_url() {
        return map_url;
    }

    public void setMap_url(String map_url) {
        this.map_url = map_url;
    }

    public String getMap_update_url() {
        return map_update_url;
    }

    public void setMap_update_url(String map_update_url) {
        this.map_update_url = map_update_url;
    }

    /**
     * Serializes the fields as they are, so apk_date_no comes out raw, not replaced by "0".
     * Returns "" if Gson throws.
     */
    public String toJson() {
        String jsonString = "";
        try {
            jsonString = new Gson().toJson(this);
        }catch (Exception e){
            Log.e("VersionData","toJson: "+e);
        }
        return jsonString;
    }
    public static VersionData fromJson(String jsonString) {
        VersionData data=null;
        Log.i("VersionData", "fromJson: "+jsonString);
        try {
            // Newline characters are stripped before parsing. A null input throws inside the try,
            // so it is logged and returns null like any other parse failure.
            data = new Gson().fromJson(jsonString.replaceAll("\\n",""),VersionData.class);
        }catch (Exception e){
            Log.e("VersionData","fromJson: "+e);
        }
        return data;
    }
}
