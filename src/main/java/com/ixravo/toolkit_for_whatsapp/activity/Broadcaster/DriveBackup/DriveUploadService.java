package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_Backup_BTM_FRGMNT;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_JSON;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.DraggableGridExampleFragment;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backs up the broadcaster in Constants.CURRENTLY_UPLOADING_BROADCASTERID to Drive:
 * Broadcasts-Backup/<broadcaster name>/ gets the files of its backup plan (Broadcaster_JSON
 * getBackupFiles) one by one until Constants.isUploadCancelled. The status ends "uptodate" or
 * "incomplete", shown on the backup sheet and the grid.
 */
public class DriveUploadService extends Service {

    static final String CHANNEL = "appName_channel_drive_backup";
    static final int NOTIFICATION_ID = 400;
    /**
     * Each start makes a new run; an older run still going stops at its next file.
     */
    static int currentRun = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService: it must be in the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Drive backup", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.yettobackup_drive)
                .setContentTitle("Broadcast backup")
                .setContentText("Backing up to Google Drive")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            startForeground(NOTIFICATION_ID, notification);

        final String broadcasterId = Constants.CURRENTLY_UPLOADING_BROADCASTERID;
        final int run = ++currentRun;
        new Thread(() -> upload(broadcasterId, run), "DriveUpload").start();
        return START_NOT_STICKY;
    }

    void upload(String broadcasterId, int run) {
        boolean finished = false;
        try {
            DriveServiceHelper drive = new DriveServiceHelper(this, GoogleSignIn.getLastSignedInAccount(this));

            // The backup root; when it has gone from the Drive, every broadcaster's files are sent again.
            String root = Broadcaster_JSON.getBroadCastRootInDrive();
            boolean newRoot = root.equals("null") || !drive.isFolderPresent(root);
            if (newRoot) {
                if (!root.equals("null"))
                    Broadcaster_JSON.updateAllUploadFilesToFalse();
                root = drive.createFolder(Constants.BROADCASTER_BACKUP_ROOT_FOLDER_IN_DRIVE, null);
                Broadcaster_JSON.writeBroadcastRootFolderId(root);
            }
            // The broadcaster's folder, named after it ("12345" until one is made)
            String folder = Broadcaster_JSON.getBroadCastDriveFolderId(broadcasterId);
            if (newRoot || folder.equals("12345") || !drive.isFolderPresent(folder)) {
                folder = drive.createFolder(Broadcaster_JSON.getBroadcastName(broadcasterId), root);
                Broadcaster_JSON.writeBroadcasterFolderId(broadcasterId, folder);
            }

            JSONObject plan = Broadcaster_JSON.getBackupFiles(broadcasterId);
            JSONArray backupPaths = plan.getJSONArray("backupPaths");
            for (int i = 0; i < backupPaths.length(); i++) {
                if (Constants.isUploadCancelled || run != currentRun)
                    return;
                JSONObject file = backupPaths.getJSONObject(i);
                // a text message has no file to send
                if (!file.getString("path").trim().isEmpty())
                    drive.uploadFile(new File(file.getString("path")), folder);
                Broadcaster_JSON.updateUploadFileToTrue(broadcasterId, file.getInt("index"));
            }
            // Entries that are sent already or no longer in the broadcaster leave the plan, last
            // first, since each removal moves the entries after it.
            JSONArray removePaths = plan.getJSONArray("removePaths");
            ArrayList<Integer> indices = new ArrayList<>();
            for (int i = 0; i < removePaths.length(); i++)
                indices.add(removePaths.getJSONObject(i).getInt("index"));
            Collections.sort(indices, Collections.reverseOrder());
            Broadcaster_JSON.removeFilesFromBackup(broadcasterId, indices);
            finished = true;
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, DriveUploadService.this);
            e.printStackTrace();
        }
        finish(broadcasterId, run, finished);
    }

    /**
     * Stores and shows the outcome, unless a cancel or a newer run has taken over.
     */
    void finish(String broadcasterId, int run, boolean finished) {
        if (Constants.isUploadCancelled || run != currentRun)
            return;
        Constants.isCurrentlyUploading = false;
        try {
            Broadcaster_JSON.updateBackupStatus(broadcasterId, finished ? Constants.BROADCASTER_UPTODATE_STATUS : Constants.BROADCASTER_INCOMPLETE_STATUS);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, DriveUploadService.this);
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // the sheet and the grid may never have been opened
            try {
                if (finished) {
                    Broadcaster_Backup_BTM_FRGMNT.updateState();
                    DraggableGridExampleFragment.updateDriveStatus();
                } else {
                    Broadcaster_Backup_BTM_FRGMNT.incompleteState();
                    DraggableGridExampleFragment.updateDriveStatusAsIncomplete();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            stopForeground(true);
            stopSelf();
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
