/*
 * Serializable navigation session that pairs a source and a destination point with a setting
 * string and shared-destination details. The constructor fills every reference field with an empty
 * object or an empty string, so callers can write nested fields without a null check.
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import java.io.Serializable;

public class NaviSession implements Serializable {

    private static final long serialVersionUID = -357446096235596451L;

    public String id;
    public NaviSessionPOI source;
    public NaviSessionPOI destination;
    public String setting;

    public PAUserShareDest shareDest;

    public NaviSession(){
        id = "";
        source = new NaviSessionPOI();
        destination = new NaviSessionPOI();
        setting = "";
        shareDest = new PAUserShareDest();
    }
}
