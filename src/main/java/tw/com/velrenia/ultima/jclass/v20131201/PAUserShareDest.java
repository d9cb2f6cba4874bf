/*
 * Serializable shared destination made of a Location and an ETA string, both created empty so
 * callers can fill dest directly.
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import java.io.Serializable;

public class PAUserShareDest implements Serializable {

    private static final long serialVersionUID = -5433627897606289384L;

    public Location dest;
    public String eta;

    public PAUserShareDest(){
        dest = new Location();
        eta = "";
    }
}
