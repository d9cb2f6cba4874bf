/*
 * Receives the downloader's callbacks for the OrganicS2 archive and drives Papago's OrganicS2
 * progress dialog from them. Progress callbacks set the dialog's maximum and position from the
 * byte counts. Success switches the dialog message to the unzip text and unpacks on a new thread
 * through UnzipThreadRunnable, which reads the Unzipper held here. Failure closes the dialog. Each
 * dialog step is skipped while the dialog field is null.
 */
package com.ixretix.S1;

import android.util.Log;

import com.ixuea.android.downloader.callback.DownloadListener;
import com.ixuea.android.downloader.exception.DownloadException;
import com.ixretix.s1OBU.R;

import tw.com.velrenia.util.Unzipper;

class OrganicS2DownloadListener implements DownloadListener
{
    final OrganicS2OnClickListener owner;
    final Unzipper unzipper;

    OrganicS2DownloadListener(OrganicS2OnClickListener o, Unzipper unzipper)
    {
        owner = o;
        this.unzipper = unzipper;
    }

    @Override
    public void onStart()
    {
        Log.i("downloadInfo", "onStart: ");
    }

    @Override
    public void onWaited()
    {
        Log.i("downloadInfo", "onWaited: ");
    }

    @Override
    public void onPaused()
    {
        Log.i("downloadInfo", "onPaused: ");
    }

    @Override
    public void onDownloading(long progress, long size)
    {
        if (owner.papago.progressDialog_DownloadOrganicS2Folder != null)
        {
            owner.papago.progressDialog_DownloadOrganicS2Folder.setMax((int) size);
            owner.papago.progressDialog_DownloadOrganicS2Folder.setProgress((int) progress);
        }
    }

    @Override
    public void onDownloadSuccess()
    {
        Log.i("Papago", "onDownloadSuccess: unzip start");
        if (owner.papago.progressDialog_DownloadOrganicS2Folder != null)
            owner.papago.progressDialog_DownloadOrganicS2Folder.setMessage(owner.papago.getResources().getString(R.string.alert_dialog_unzip_organicS2));

        // Unzipping runs on its own thread rather than in the callback; the Unzipper's observer,
        // set up in OrganicS2OnClickListener, reports the unzip progress and the finish.
        new Thread(new UnzipThreadRunnable(this)).start();
    }

    @Override
    public void onDownloadFailed(DownloadException e)
    {
        Log.e("Papago", "onDownloadFailed: " + e);
        if (owner.papago.progressDialog_DownloadOrganicS2Folder != null)
            owner.papago.progressDialog_DownloadOrganicS2Folder.dismiss();
    }

    @Override
    public void onRemoved()
    {

    }
}
