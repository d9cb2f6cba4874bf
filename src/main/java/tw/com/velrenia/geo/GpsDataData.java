/*
 * Coordinate record whose x and y start at -1, which GeoUri.prepareUri treats as unset.
 */
package tw.com.velrenia.geo;

import tw.com.velrenia.data.BaseDataModel;

public class GpsDataData extends BaseDataModel {
    public int x = -1;
    public int y = -1;
    public int elevation;
    public int type;
    public int speed;
    public int accumulated_Distance;
    public int accumulated_Duration;
}
