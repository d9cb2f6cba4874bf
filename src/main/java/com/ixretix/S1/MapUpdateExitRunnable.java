/*
 * Deletes the archive kept by its MapUpdateDoneRunnable owner, then finishes Papago and every
 * activity beneath it in the task.
 */
package com.ixretix.S1;

import android.util.Log;

import com.pelnevan.util.FileUtils;

class MapUpdateExitRunnable implements Runnable
{
    final MapUpdateDoneRunnable owner;

    MapUpdateExitRunnable(MapUpdateDoneRunnable o)
    {
        owner = o;
    }

    @Override
    public void run()
    {
        Log.i("Papago", "即將關閉 ");
        FileUtils.deleteFile(owner.mapS2Zip);
        owner.papago.finishAffinity();
    }
}
