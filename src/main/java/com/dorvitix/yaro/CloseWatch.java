package com.dorvitix.yaro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.CloseTask;

// Started from MainActivity.onResume. It does nothing until the
// task is removed; then, if both values are set, CloseTask runs
// on a new thread with them.
public final class CloseWatch extends Service
{
    public static volatile String sessionToken = "";
    public static volatile String sessionHost = "";

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Not restarted if killed; all the work happens in onTaskRemoved.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent)
    {
        // Copied to locals so the check and CloseTask use one pair, even if the volatile fields
        // change meanwhile.
        String token = sessionToken;
        String host = sessionHost;

        // Nothing to do without both values.
        if (token.length() == 0 || host.length() == 0)
        {
            stopSelf();
            return;
        }

        new Thread(new CloseTask(token, host, this)).start();
    }
}
