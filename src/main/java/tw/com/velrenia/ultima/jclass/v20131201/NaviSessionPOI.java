/*
 * Serializable point of interest with int coordinates, unlike Location's string ones, plus name
 * and address; coordinates start at 0 and the text fields start empty.
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import java.io.Serializable;

public class NaviSessionPOI implements Serializable {

    private static final long serialVersionUID = 3340380247931769294L;

    public int lx;
    public int ly;
    public String name;
    public String address;

    public NaviSessionPOI(){
        lx = 0;
        ly = 0;
        name = "";
        address = "";
    }
}
