package tw.com.velrenia.data;

/**
 * The device identity sent as YAML when logging in to the map update service.
 */
public class PpgmAccountInfoData extends BaseDataModel {
    public String imei;
    public String deviceName;
}
