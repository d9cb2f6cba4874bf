package tw.com.velrenia.nativeui.ppgclass;

/**
 * One point of the current route from the engine: its position and name.
 */
public class javaRouteResultData {
	public int pntPnt_X;
	public int pntPnt_Y;
	public String wszName;

	public javaRouteResultData() {
	}
}
