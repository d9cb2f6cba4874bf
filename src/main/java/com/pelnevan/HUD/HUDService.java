/*
 * Android service that keeps a HUD overlay up through HUDViewManager and switches it on and off
 * with broadcasts. onCreate shows the view, may start a loop that checks every 2 seconds whether
 * one package is in the foreground, and registers a receiver. The loop broadcasts DismissHUD or
 * ShowHUD, and the receiver turns ShowHUD, DismissHUD and UpdateHUD into HUDViewManager calls. The
 * loop and the receiver share the static HUDViewManager.isForeground flag, and both run through
 * one Handler on the thread that created the service.
 */
package com.pelnevan.HUD;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pelnevan.M7.PapagoJNI;
import com.ixretix.S1.Papago;

public class HUDService extends Service {
    /**
     * Schedules both the delayed ShowHUD after a restart and each tick of the foreground loop.
     */
    private final Handler mHandler = new Handler();
    private final String TAG = "HUDService";
    HUDViewManager hudViewManager;

    public HUDService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (hudViewManager ==null)
            hudViewManager = new HUDViewManager(this);
        hudViewManager.showHUDView();
        hudViewManager.goHiddenMode(false);

        // The loop starts only when PapagoJNI.init is true and the listed PID and system model are
        // not both matched; otherwise isForeground keeps whatever value it already has.
        if (PapagoJNI.init &&
                !(Papago.M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")))
            startCheckForegroundThread();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ShowHUD");
        intentFilter.addAction("DismissHUD");
        intentFilter.addAction("UpdateHUD");
        registerReceiver(updateBroadcastReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // show the HUD again 1 second after a restart
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Android may deliver a null intent when it restarts the service, so that case is
                // skipped; a missing isRestart extra counts as false.
                if (intent != null && intent.getBooleanExtra("isRestart", false)) {
                    sendBroadcast(new Intent("ShowHUD"));
                }
            }
        }, 1000);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        if (hudViewManager!=null) {
            // Removing the queued tick stops the loop before the view goes away, and the null
            // manager makes any later broadcast return early.
            mHandler.removeCallbacks(checkForegroundRunnable);
            hudViewManager.dismissHUDView();
            hudViewManager = null;
        }
        unregisterReceiver(updateBroadcastReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only starting the service is supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    Runnable checkForegroundRunnable = new Runnable() {
        @Override
        public void run() {
            // If PapagoJNI.init has turned false, this tick does not reschedule, and the loop
            // ends.
            if(PapagoJNI.init) {
                startCheckForegroundThread();
            }
        }
    };

    /**
     * Each tick stores the foreground state, broadcasts the matching action and queues the next
     * tick 2000 ms later.
     */
    private void startCheckForegroundThread() {
        HUDViewManager.isForeground = Papago.isAppOnForeground("com.ixretix.s1OBU");
        Log.i(TAG, "startCheckForegroundThread isForeground: "+HUDViewManager.isForeground);

        if (HUDViewManager.isForeground){
            sendBroadcast(new Intent("DismissHUD"));
        }else {
            sendBroadcast(new Intent("ShowHUD"));
        }

        mHandler.postDelayed(checkForegroundRunnable, 2000);
    }


    BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after onDestroy has cleared the manager are ignored.
            if (hudViewManager == null)
                return;

            String action = intent.getAction();
            switch (action) {
                case "ShowHUD":
                    // When the package is not in the foreground, ShowHUD leaves hidden mode unless
                    // isHideMode is set and then redraws; showMode() is called in both cases.
                    if (!hudViewManager.isForeground){
                        if (!hudViewManager.isHideMode){
                            hudViewManager.exitHiddenMode();
                        }
                        hudViewManager.updateView();
                    }
                    hudViewManager.showMode();
                    break;
                case "DismissHUD":
                    // Switches to hide mode and then redraws so the view reflects that state.
                    hudViewManager.hideMode();
                    hudViewManager.updateView();
                    break;
                case "UpdateHUD":
                    // Only refreshes the view; the mode is unchanged.
                    hudViewManager.updateView();
                    break;
            }
        }
    };
}
