package com.cc.promote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cc.promote.prefs.PromotePrefs;

/**
 * Would fetch the stored promotion download (PromotePrefs' app package and URL). No promotion
 * server is reachable here, so it only records the attempt and stops.
 */
public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PromotePrefs.setLastUpdateTime(this, System.currentTimeMillis());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
