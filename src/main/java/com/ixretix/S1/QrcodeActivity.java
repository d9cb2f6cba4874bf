/*
 * Full-screen activity that shows a web QR code made by Papago and polls Papago for web POIs while
 * it is open. onCreate draws the code into the image view, registers a receiver for the
 * finishQrcode broadcast and starts a Handler loop that fetches the web UID and POIs every five
 * seconds. The loop stops when that broadcast arrives or the activity is destroyed. One button
 * returns to the previous screen; the other also calls PapagoJNI.BackToNavi.
 */
package com.ixretix.S1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelnevan.HUD.HUDViewManager;
import com.pelnevan.M7.PapagoJNI;
import com.ixretix.s1OBU.R;

public class QrcodeActivity extends Activity
{
    Handler handler = new Handler();
    String web_uid = "";

    String TAG = "QrcodeActivity";
    Bitmap bitmap;
    ImageView ivQRcode;
    ImageView ivBackToMain,ivGoNavi;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        // On the listed PID with that system model, the HUD is marked as foreground and told to
        // dismiss itself while this screen shows.
        if ((Papago.M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")))
        {
            HUDViewManager.isForeground = true;
            sendBroadcast(new Intent("DismissHUD"));
        }
        findViewsId();
        hideSpaceMenu();
        // The image shown is whatever Papago.m_QRCodBmp holds once this call returns.
        Papago.DisplayPPGWebQRCode("",100, 50, 200, 200);
        bitmap =  Papago.m_QRCodBmp;
        ivQRcode.setImageBitmap(bitmap);

        IntentFilter filter = new IntentFilter();
        filter.addAction("finishQrcode");
        registerReceiver(qrcodeBroadcastReceiver,filter);

        startGetWebPOILoop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Bar hiding and the HUD steps from onCreate are applied again on each resume.
        hideSpaceMenu();
        if ((Papago.M_jstrPID.equals("S2PWN003") && PapagoJNI.getSystemModel().equals("msm8953 for arm64")))
        {
            HUDViewManager.isForeground = true;
            sendBroadcast(new Intent("DismissHUD"));
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the callback ends the polling loop; without this, the handler would keep
        // calling Papago with the destroyed activity.
        handler.removeCallbacks(webPOILoopRunnable);
        unregisterReceiver(qrcodeBroadcastReceiver);
        Log.i(TAG, "onDestroy: ");
    }

    BroadcastReceiver qrcodeBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Polling stops at once, and the activity finishes half a second later.
            if (intent.getAction().equals("finishQrcode"))
            {
                handler.removeCallbacks(webPOILoopRunnable);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                        Log.i(TAG, "onReceive:finish(); ");
                    }
                },500);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.iv_BackToMain:
                    finish();
                    break;

                case R.id.iv_GoNavi:
                    finish();
                    PapagoJNI.BackToNavi();
                    break;
            }//end of switch
        }//end of onClick
    };//end of onClickListener

    /**
     * Each run fetches the current web UID, passes it with this activity to GetWebPOI and reposts
     * itself 5000 ms later, so it repeats until its callbacks are removed.
     */
    public void startGetWebPOILoop()
    {
        webPOILoopRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                web_uid = Papago.GetWebUID();
                Papago.GetWebPOI(web_uid, QrcodeActivity.this);
                handler.postDelayed(this, 5000);
            }
        };
        handler.post(webPOILoopRunnable);
    }
    /**
     * Assigned in startGetWebPOILoop, which onCreate calls.
     */
    private Runnable webPOILoopRunnable;

    private void findViewsId()
    {
        ivQRcode = findViewById(R.id.iv_QRcode);
        ivBackToMain = findViewById(R.id.iv_BackToMain);
        ivBackToMain.setOnClickListener(onClickListener);
        ivGoNavi = findViewById(R.id.iv_GoNavi);
        ivGoNavi.setOnClickListener(onClickListener);
    }

    private void hideSpaceMenu()
    {
        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
