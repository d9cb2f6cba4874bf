/*
 * Unpacks the freshly downloaded OrganicS2 archive with the Unzipper held by its listener owner.
 * On an IOException it prints the stack trace, deletes the archive and closes the progress dialog
 * if there is one. Success is handled by the Unzipper's observer.
 */
package com.ixretix.S1;

import com.pelnevan.util.FileUtils;

import java.io.File;
import java.io.IOException;

class UnzipThreadRunnable implements Runnable
{
    final OrganicS2DownloadListener owner;

    UnzipThreadRunnable(OrganicS2DownloadListener o)
    {
        owner = o;
    }

    @Override
    public void run()
    {
        try
        {
            owner.unzipper.unzip();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A bad archive is removed, so the next try downloads it again.
            FileUtils.deleteFile(new File(owner.owner.papago.getExternalFilesDir(null), "OrganincS2.zip"));
            if (owner.owner.papago.progressDialog_DownloadOrganicS2Folder != null)
                owner.owner.papago.progressDialog_DownloadOrganicS2Folder.dismiss();
        }
    }
}
