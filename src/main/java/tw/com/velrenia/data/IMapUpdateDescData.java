package tw.com.velrenia.data;

/**
 * The map update descriptor the server sends as YAML: the new version, a message for the user,
 * why no update is available (an ordinal of IMap.CheckUpdateCnf.NotAvailableCause), the space
 * the whole update needs, and the files to download.
 */
public class IMapUpdateDescData extends BaseDataModel {
    public String ver;
    public String message;
    public int notAvailableCause;
    public long totalSizeRequired;
    public IMapUpdateDescItemData[] items;
}
