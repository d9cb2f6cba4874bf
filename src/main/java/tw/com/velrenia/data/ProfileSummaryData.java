package tw.com.velrenia.data;

/**
 * The account's general properties, read as YAML from the account provider.
 */
public class ProfileSummaryData extends BaseDataModel {
    public String gid;
}
