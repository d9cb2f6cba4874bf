/*
 * Runs when a map download finishes. It toasts the success text and puts the same text on Papago's
 * download progress dialog. One second later it posts MapDownloadExitRunnable, which deletes the
 * archive and closes the app's activities.
 */
package com.ixretix.S1;

import android.os.Handler;
import android.widget.Toast;

import com.ixretix.s1OBU.R;

import java.io.File;

class MapDownloadDoneRunnable implements Runnable
{
    final Papago papago;
    final File mapS2Zip;

    MapDownloadDoneRunnable(Papago papago, File file)
    {
        this.papago = papago;
        mapS2Zip = file;
    }

    @Override
    public void run()
    {
        Toast.makeText(papago.getBaseContext(), papago.getResources().getString(R.string.toastIMapUpdateCompleteSuccess), Toast.LENGTH_LONG).show();
        papago.progressDialog_Downloadmap.setMessage(papago.getResources().getString(R.string.toastIMapUpdateCompleteSuccess));
        new Handler().postDelayed(new MapDownloadExitRunnable(this), 1000);
    }
}
