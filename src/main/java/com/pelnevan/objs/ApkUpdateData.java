/*
 * Reads an XML update response into four strings (an update flag, an APK name, a date number and a
 * download URL) matched by element name. parseXml walks the pull-parser events and hands the text
 * found inside each open element to parserValue, which stores it only for the four known names.
 * All fields start empty and keep their previous values when a tag is missing or parsing fails
 * part way.
 */
package com.pelnevan.objs;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApkUpdateData {
    /**
     * Element names that parserValue matches exactly, case-sensitive.
     */
    public static final String RETURN_APKBOOL = "APKBOOL";
    public static final String RETURN_APK = "APK";
    public static final String RETURN_APKDATENUM = "APKDATENUM";
    public static final String RETURN_APKURL = "APKURL";

    private String apkBool = "";
    private String apkName = "";
    private String apkUrl = "";
    private String apkDateNum = "";

    public ApkUpdateData() {
    }

    public String getApkBool() {
        return apkBool;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkDateNum() {
        return apkDateNum;
    }

    /**
     * For "<APK>app.apk</APK>", START_TAG records "APK", TEXT sets apkName to "app.apk", and
     * END_TAG clears the record. Parse and IO errors are printed, and values stored before the
     * error are kept.
     */
    public void parseXml(String strXml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(strXml));
            int eventType = xpp.getEventType();
            String TagName = "";
            // True only between a start tag and the next end tag. Whitespace between a closing tag
            // and the next opening tag is therefore dropped.
            boolean TagState=false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d("parseXml", "Start document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    TagName=xpp.getName();
                    Log.d("parseXml", "Start tag " + xpp.getName());
                    TagState=true;
                } else if (eventType == XmlPullParser.END_TAG) {
                    Log.d("parseXml", "End tag " + xpp.getName());
                    TagName="";
                    TagState=false;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (TagState){
                        // Text inside an outer element, such as the newline after "<root>", also
                        // reaches here, but parserValue ignores any name it does not know.
                        parserValue(TagName,xpp.getText());
                        Log.d("parseXml", "Text " + xpp.getText());
                    }
                }
                eventType = xpp.next();
            }
            Log.d("parseXml", "End document");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A repeated element overwrites the earlier value. Unknown names fall through the switch and
     * change nothing.
     */
    private void parserValue(String TagName, String text) {
        switch (TagName){
            case RETURN_APKBOOL:
                this.apkBool=text;
                break;
            case RETURN_APK:
                this.apkName=text;
                break;
            case RETURN_APKDATENUM:
                this.apkDateNum=text;
                break;
            case RETURN_APKURL:
                this.apkUrl=text;
                break;
        }
    }
}
