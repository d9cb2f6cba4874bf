/*
 * Runs as a started, unbound service whose foreground notification keeps it running. ServiceInit
 * mirrors whether the service is alive, and onDestroy takes down both the ball and the
 * notification.
 */
package com.ixretix.S1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.pelnevan.M7.ViewManager;
import com.ixretix.s1OBU.R;

/**
 * Foreground service started by BootCompleteReceiver that keeps the process, and with it the
 * Stt2Navi float ball, alive. The receiver shows or hides the ball itself; stopping the service
 * removes it.
 */
public class ViewMangerService extends Service
{
    /**
     * Set in onCreate and cleared in onDestroy; it is static, so it can be read without a
     * reference to the service.
     */
    public static boolean ServiceInit = false;
    private final String notificationId = "ViewMangerService";

    @Override
    public void onCreate()
    {
        super.onCreate();
        ServiceInit = true;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this).setContentTitle("PAPAGO S2").setSmallIcon(R.drawable.s1_title)
                .setContentText("Stt2Navi");
        // From Android O a notification needs a channel; low importance posts it without sound.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel serviceChannel = new NotificationChannel(notificationId, "PAPAGO S2 Stt2Navi", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(serviceChannel);
            builder.setChannelId(notificationId);
        }
        // Has to come after the channel is created, because the builder already names that
        // channel.
        startForeground(2, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ServiceInit = false;
        ViewManager.getInstance(this).hideFloatBall();
        // REMOVE also takes the notification away.
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
