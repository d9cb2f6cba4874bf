package tw.com.velrenia.nativeui;

/**
 * Counts drawn frames: makeFPS() once per frame, and about once a second the rate over the
 * passed second becomes the value getFPS() prints.
 */
public class CFPSMaker
{
	private static final long ONE_SECOND = 1000000000L;

	private long m_lStartTime;
	private int m_nFrames = 0;
	private double m_dFPS = 0;

	/** Starts counting at the given System.nanoTime(). */
	public void setNowFPS(long nanoTime)
	{
		m_lStartTime = nanoTime;
		m_nFrames = 0;
	}

	public void makeFPS()
	{
		m_nFrames++;
		long now = System.nanoTime();
		long passed = now - m_lStartTime;
		if (passed >= ONE_SECOND)
		{
			m_dFPS = m_nFrames * (double) ONE_SECOND / passed;
			m_lStartTime = now;
			m_nFrames = 0;
		}
	}

	public String getFPS()
	{
		return String.format("%.1f", m_dFPS);
	}
}
