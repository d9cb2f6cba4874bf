/*
 * A process-wide player reached through getInstance, which builds it on first use and runs init,
 * logging whether init succeeded. The default volume, speed and pitch and the timing fields are
 * static. play only sets isPlaying on the first call, and nothing here clears that flag, so later
 * calls return at once. setSpeed, setVolume and the reader listener's callbacks have empty bodies.
 */
package com.ixretix.S1;

import android.content.Context;
import android.util.Log;

import com.prilaren.utility.ICReaderListener;

public class PrilarenPlayer
{
    private static PrilarenPlayer prilarenPlayer = null;
    private static final String TAG = "PrilarenPlayer";
    private static int defaultVolume = 400;
    private static int defaultSpeed = 100;
    private static int defaultPitch = 100;

    private static long startTime = 0;
    private static long endTime = 0;
    private static boolean bTimeMeasure = false;

    private PrilarenPlayer() {}
    private PrilarenPlayer(Context context)
    {
        if (init(context))
            Log.i(TAG, "PrilarenPlayer init success: ");
        else
            Log.i(TAG, "PrilarenPlayer init fail: ");
    }

    /**
     * Only the first caller's Context is used; later calls return the same instance whatever
     * Context they pass.
     */
    public static PrilarenPlayer getInstance(Context context)
    {
        if (prilarenPlayer == null)
        {
            synchronized (PrilarenPlayer.class)
            {
                prilarenPlayer = new PrilarenPlayer(context);
            }
        }

        return prilarenPlayer;
    }

    private boolean isPlaying = false;
    private ICReaderListener icReaderListener = new ICReaderListener()
    {
        @Override
        public void onCReaderPlayText(String s)
        {
        }

        @Override
        public void onCReaderStatusChanged(int i)
        {
        }

        @Override
        public void onCReaderSynthesizeData(byte[] bytes, int i)
        {
        }
    };

    public void play(String text)
    {
        if (isPlaying)
            return;
        else
            isPlaying = true;
    }

    public void setSpeed(int speed)
    {
    }

    public void setVolume(int volume)
    {

    }

    /**
     * Returns true unconditionally, so construction always logs success.
     */
    static private boolean init(Context context)
    {
      return true;
    }

    static private int selectInitLanguage(int iLanguage, String strResPath, Context context, String strDirPath, String strLicense)
    {
        return 0;
    }
}
