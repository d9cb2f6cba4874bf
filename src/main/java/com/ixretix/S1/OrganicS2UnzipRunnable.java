/*
 * Unpacks an archive that is already on disk, on a worker thread. On an IOException it logs the
 * error, deletes OrganincS2.zip from the app's external files directory and closes the progress
 * dialog if there is one. Success is reported by the Unzipper's observer, not here.
 */
package com.ixretix.S1;

import android.util.Log;

import com.pelnevan.util.FileUtils;

import java.io.File;
import java.io.IOException;

import tw.com.velrenia.util.Unzipper;

class OrganicS2UnzipRunnable implements Runnable
{
    final OrganicS2OnClickListener owner;
    final Unzipper unzipper;

    OrganicS2UnzipRunnable(OrganicS2OnClickListener o, Unzipper unzipper)
    {
        owner = o;
        this.unzipper = unzipper;
    }

    @Override
    public void run()
    {
        try
        {
            unzipper.unzip();
        }
        catch (IOException e)
        {
            Log.e("Papago", "unzip: " + e);
            // A bad archive is removed, so the next try downloads it again.
            FileUtils.deleteFile(new File(owner.papago.getExternalFilesDir(null), "OrganincS2.zip"));
            if (owner.papago.progressDialog_DownloadOrganicS2Folder != null)
                owner.papago.progressDialog_DownloadOrganicS2Folder.dismiss();
        }
    }
}
