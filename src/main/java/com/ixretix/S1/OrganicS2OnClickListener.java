/*
 * Handles the dialog button that installs OrganicS2 data. It unpacks OrganincS2.zip from the app's
 * external files directory into Papago.NaviFolderName, and first downloads the archive when that
 * file is absent. One Unzipper is built per click and used by both paths. Its observer moves the
 * progress dialog; once unpacking ends, the observer shows a success toast and schedules
 * OrganicS2DeleteAndExitRunnable, which removes the archive and exits the process.
 */
package com.ixretix.S1;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixuea.android.downloader.DownloadService;
import com.ixuea.android.downloader.callback.DownloadManager;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.ixretix.s1OBU.R;

import java.io.File;

import tw.com.velrenia.util.Unzipper;

class OrganicS2OnClickListener implements DialogInterface.OnClickListener
{
    final Papago papago;

    OrganicS2OnClickListener(Papago papago)
    {
        this.papago = papago;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        File dir = papago.getExternalFilesDir(null);
        String filePath = dir.getAbsolutePath();
        File organincS2Zip = new File(filePath + "/OrganincS2.zip");
        Unzipper unzipper = new Unzipper(organincS2Zip.getPath(), Papago.NaviFolderName);
        // Progress is drawn with the archive's file length as the maximum and the unzipper's
        // current size as the position.
        unzipper.addObserver((observable, o) ->
        {
            long unzipCurrentSize = unzipper.getCurrentSize();
            if (papago.progressDialog_DownloadOrganicS2Folder != null)
            {
                papago.progressDialog_DownloadOrganicS2Folder.setMax((int) organincS2Zip.length());
                papago.progressDialog_DownloadOrganicS2Folder.setProgress((int) unzipCurrentSize);

                if (unzipper.isFinish())
                {
                    // Toast needs a Looper on the calling thread, so one is prepared before it;
                    // Looper.loop then blocks this thread, processing its messages.
                    Looper.prepare();
                    Toast.makeText(Papago.context, papago.getResources().getString(R.string.toastIMapUpdateCompleteSuccess), Toast.LENGTH_LONG).show();
                    papago._handler.postDelayed(new OrganicS2DeleteAndExitRunnable(this, organincS2Zip), 300);
                    Looper.loop();
                }
            }
        });

        // An archive left from an earlier download is unpacked directly instead of being
        // downloaded again; both unzip failure paths delete it, so a bad copy is not picked up
        // next time.
        if (organincS2Zip.exists())
        {
            Log.i("Papago", "doPostExecute: unzip start");
            papago.showDialog(14834);
            if (papago.progressDialog_DownloadOrganicS2Folder != null)
                papago.progressDialog_DownloadOrganicS2Folder.setMessage(papago.getResources().getString(R.string.alert_dialog_unzip_organicS2));
            new Thread(new OrganicS2UnzipRunnable(this, unzipper)).start();
        }
        else
        {
            DownloadManager downloadManager = DownloadService.getDownloadManager(Papago.context.getApplicationContext());

            // The download is written to the same path the Unzipper reads from, and the listener
            // starts unpacking once the download succeeds.
            DownloadInfo info = new DownloadInfo.Builder().setUrl("https://dl.vendor.example/S2_SMALLSD/OrganicS2.zip").setPath(organincS2Zip.getAbsolutePath()).build();
            info.setDownloadListener(new OrganicS2DownloadListener(this, unzipper));
            papago.showDialog(14834);
            downloadManager.download(info);
        }
    }
}
