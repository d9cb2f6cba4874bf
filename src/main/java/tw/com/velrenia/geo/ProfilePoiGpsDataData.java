/*
 * Holds one point of interest as public fields; GeoUri and PoiFreeTextParser fill it, and GeoUri
 * reads it when building geo URIs.
 */
package tw.com.velrenia.geo;

import tw.com.velrenia.data.BaseDataModel;

public class ProfilePoiGpsDataData extends BaseDataModel {

    public ProfilePoiCategoryData category;
    /**
     * Created eagerly so parsers can set coordinates directly.
     */
    public GpsDataData gpsDataData = new GpsDataData();
    public String name;
    public String address;
    public String tel;
    public String photoUrl;
    public String description;
    public String labels;

    public int lastUpdateTime;
    public int createTime;
    public int deleteTime;

    public String deleteActionUrl;
    public String updateActionUrl;

    @Override
    public String toString() {
        // Picks the first non-null of tel, address and name, otherwise the coordinates. It returns
        // null only when both are 0, so unset -1 values print as "-0.000001,-0.000001".
        if (tel != null) {
            return String.valueOf(tel);
        }

        if (address != null) {
            return address;
        }

        if (name != null) {
            return name;
        }

        if ((gpsDataData.x == 0) && (gpsDataData.y == 0)) {
            return null;
        }

        return GeoUri.toCoordinateString(gpsDataData.y, gpsDataData.x);
    }
}
