/*
 * Turns system close-dialogs broadcasts into home, recent-apps and power callbacks. The
 * constructor prepares a filter for ACTION_CLOSE_SYSTEM_DIALOGS, setOnHomePressedListener creates
 * the receiver, and startWatch and stopWatch register and unregister it on the given context, so
 * the listener must be set before startWatch does anything. The receiver reads the reason extra
 * and calls the matching listener method.
 */
package tw.com.velrenia.nativeui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public  class HomeKeyWatch {
    static final String TAG = "PAPAGO!Life";
	private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerRecevier mRecevier;


    public interface OnHomePressedListener
    {
        public void onHomePressed();

        public void onHomeLongPressed();

        public void onPowerPressed();
    }



    public HomeKeyWatch(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Creates the receiver together with the listener; until this is called, startWatch and
     * stopWatch do nothing.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener){
        mListener = listener;
        mRecevier = new InnerRecevier();
    }


    public void startWatch()
    {
        if(mRecevier != null)
            mContext.registerReceiver(mRecevier, mFilter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this only after startWatch.
     */
    public void stopWatch(){
        if(mRecevier != null)
            mContext.unregisterReceiver(mRecevier);
    }



    class InnerRecevier extends BroadcastReceiver
    {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";

        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";

        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        final String SYSTEM_DIALOG_REASON_POWER_KEY="lock";

        /**
         * Maps the reason extra: homekey to onHomePressed, recentapps to onHomeLongPressed, lock
         * to onPowerPressed. A missing reason, any other reason or a null listener does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason != null)
                {
                    Log.i(TAG, "receive action:" + action + ",reason:" + reason);


                    if (mListener != null)
                    {
                        if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                        {
                            mListener.onHomePressed();
                        }
                        else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                        {
                            mListener.onHomeLongPressed();
                        }
                        else if(reason.equals(SYSTEM_DIALOG_REASON_POWER_KEY))
                        {
                            mListener.onPowerPressed();
                        }
                    }

                }
            }
        }

    }


}
