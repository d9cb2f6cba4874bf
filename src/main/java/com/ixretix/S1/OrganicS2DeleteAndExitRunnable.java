/*
 * Final step after the OrganicS2 archive is unpacked: deletes the archive file, then ends the
 * whole process through System.exit.
 */
package com.ixretix.S1;

import com.pelnevan.util.FileUtils;

import java.io.File;

class OrganicS2DeleteAndExitRunnable implements Runnable
{
    final OrganicS2OnClickListener owner;
    final File organincS2Zip;

    OrganicS2DeleteAndExitRunnable(OrganicS2OnClickListener o, File file)
    {
        owner = o;
        organincS2Zip = file;
    }

    @Override
    public void run()
    {
        FileUtils.deleteFile(organincS2Zip);
        System.exit(0);
    }
}
