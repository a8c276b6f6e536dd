package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Unfinished until "Broadcaster: Google Drive backup" (PLAN item 9)
public class DriveUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
