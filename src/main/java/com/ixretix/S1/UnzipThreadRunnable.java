package com.ixretix.S1;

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
        }
    }
}
