/*
 * A started, unbound service that puts itself in the foreground as soon as it is created, with an
 * ongoing notification titled PAPAGO S2, and takes that notification down when it is destroyed. On
 * Android O and later a notification needs a channel. For that case showNotification registers the
 * channel first, and getNotification attaches the channel ID to the builder.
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
import android.util.Log;

import com.ixretix.s1OBU.R;

public class NotifyService extends Service
{
    private final String notificationId = "PAPAGOService";
    @Override
    public void onCreate()
    {
        super.onCreate();
        showNotification();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients can only start this service.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Leaves the foreground state and removes the notification along with it.
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    private void showNotification()
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Registering the same channel ID again does not create a second channel.
            NotificationChannel serviceChannel = new NotificationChannel(notificationId, "PAPAGO S2", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(serviceChannel);
        }
        Notification notification = getNotification();
        startForeground(1, notification);
    }

    private Notification getNotification()
    {
        Notification.Builder builder = new Notification.Builder(this).setContentTitle("PAPAGO S2").setSmallIcon(R.drawable.s1_title)
                .setContentText("正在背景執行中");
        Log.i("NotifyService", "PAPAGO S2");
        //针对8及以上版本对Notification进行修改
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Log.i("NotifyService", "builder.setChannelId");
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }
}
