package tw.com.velrenia.nativeui.ppgclass;

/**
 * The route options: the means of transport and the route preference.
 */
public class javaSOption {
	public int nTransportation;
	public int nRoutePrefer;

	public javaSOption() {
	}
}
