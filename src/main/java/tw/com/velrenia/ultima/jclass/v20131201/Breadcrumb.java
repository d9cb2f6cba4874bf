/*
 * Serializable record of one user action with type and behaviour text, and a timestamp string that
 * the constructor fills from PapagoJNI.sdf_timezone_utc plus a trailing "Z".
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import com.pelnevan.M7.PapagoJNI;

import java.io.Serializable;
import java.util.Date;

public class Breadcrumb implements Serializable {

    private static final long serialVersionUID = -8180875828693139246L;

    public String type;
    public String userbehavior;
    public String timestamp;

    public Breadcrumb(){
        type = "";
        userbehavior = "";
        timestamp = PapagoJNI.sdf_timezone_utc.format(new Date()) + "Z";
    }
}
