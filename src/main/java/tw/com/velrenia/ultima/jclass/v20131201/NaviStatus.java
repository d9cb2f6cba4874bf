/*
 * Serializable navigation status holding shared-destination details and a code string, both set to
 * empty values rather than null.
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import java.io.Serializable;

public class NaviStatus implements Serializable {

    private static final long serialVersionUID = -9221471870936668450L;

    public PAUserShareDest shareDest;
    public String togetherCode;

    public NaviStatus(){
        shareDest = new PAUserShareDest();
        togetherCode = "";
    }
}
