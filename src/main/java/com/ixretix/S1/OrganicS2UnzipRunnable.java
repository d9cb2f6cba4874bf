package com.ixretix.S1;

import android.util.Log;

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
        }
    }
}
