package tw.com.velrenia.data.ultima.v20131201;

/**
 * The v20131201 form of a traffic-sharing user: adds mileage and the facebook id.
 */
public class UPAUSERS extends tw.com.velrenia.data.ultima.UPAUSERS {
    public String mileage;
    public String fbid;
}
