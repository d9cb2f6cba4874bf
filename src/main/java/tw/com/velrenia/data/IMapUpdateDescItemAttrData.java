package tw.com.velrenia.data;

/**
 * Attributes of one update file; a download is complete when its length equals size.
 */
public class IMapUpdateDescItemAttrData extends BaseDataModel {
    public long size;
}
