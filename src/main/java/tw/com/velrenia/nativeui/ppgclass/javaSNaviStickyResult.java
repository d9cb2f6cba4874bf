package tw.com.velrenia.nativeui.ppgclass;

/**
 * The engine's position snapped onto the road.
 */
public class javaSNaviStickyResult {
	public int nPntfixGis_X;
	public int nPntfixGis_Y;

	public javaSNaviStickyResult() {
	}
}
