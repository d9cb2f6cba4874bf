/*
 * Holds a POI category's id, name, icon and action URLs and integer time fields as public fields,
 * with no behavior.
 */
package tw.com.velrenia.geo;

import tw.com.velrenia.data.BaseDataModel;

public class ProfilePoiCategoryData extends BaseDataModel {
    public int id;
    public int lastUpdate;
    public int createTime;
    public int deleteTime;

    public String name;
    public String iconUrl;
    public String updateActionUrl;
    public String deleteActionUrl;
}
