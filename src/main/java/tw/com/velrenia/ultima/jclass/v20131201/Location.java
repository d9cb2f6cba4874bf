/*
 * Serializable named place whose coordinates and address are all strings; the constructor sets
 * every field to an empty string, so none starts null.
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import java.io.Serializable;

public class Location implements Serializable {

    private static final long serialVersionUID = 3620203067433098518L;

    public String name;
    public String lx;
    public String ly;
    public String address;

    public Location() {
        name = "";
        lx = "";
        ly = "";
        address = "";
    }
}
