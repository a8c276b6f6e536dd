/*
 * A WorkManager worker that runs for a broadcast reminder. It first appends a timestamp line to a
 * log file, then finds the broadcast whose reminder work id equals this work's UUID. It decides
 * whether the reminder applies today, and if so posts a high-importance notification with Open and
 * Share actions. If the device is not interactive, it then takes a short wake lock. Every path
 * returns success, so WorkManager never retries this work.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemainderWorker extends Worker {
    Context mContext;
    /**
     * Key read from the worker's input data in doWork.
     */
    String NOTIFICATION_ID = "appName_notification_id";
    String NOTIFICATION_WORK = "appName_notification_work";
    String NOTIFICATION_NAME = "appName";
    /**
     * The same channel id is passed to the builder and used to create the channel, so on Android O
     * and later notifications land in the channel configured below.
     */
    String NOTIFICATION_CHANNEL = "appName_channel_01";
    /**
     * Log file under the external storage root that writeBroadcasterTimestamp appends to; the path
     * is built once per worker instance.
     */
    String filename = Environment.getExternalStorageDirectory()+"/Rado/timestamp.txt";
    public RemainderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        // Replaces the process-wide default exception handler each time a worker is constructed.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(mContext));
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Reads the long with a default of 0 when the key is absent, then narrows it to int.
        int id = Long.valueOf(getInputData().getLong(NOTIFICATION_ID, 0)).intValue();
        // The work request's UUID text is the key that links this run to its broadcast record.
        String notificationString = getId().toString();
        System.out.println("doWork"+notificationString);

        // Logging failures are caught here, so they never stop the reminder from being posted.
        try {
            writeBroadcasterTimestamp();
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            e.printStackTrace();}

        // The broadcast whose reminder this work is; a repeat reminder posts only on its chosen days.
        JSONObject broadcast = Broadcaster_JSON.getBroadcastObjUsingReminderWorkId(notificationString);
        JSONObject reminder = broadcast.optJSONObject("reminderDetails");
        // A non-Repeat reminder posts on any day. For Repeat mode, on a Wednesday getValue() is 3,
        // so checkIfTodayNotify looks for "Wed"; with reminderDays ["Mon","Fri"] the work ends
        // here without a notification.
        if (reminder == null || (reminder.optString("reminderMode").equals("Repeat")
                && !checkIfTodayNotify(LocalDate.now().getDayOfWeek().getValue(), reminder.optJSONArray("reminderDays"))))
            return ListenableWorker.Result.success();
        // If the broadcast has no localFilePaths array, String.valueOf turns the null into the
        // text "null".
        sendNotification(broadcast.optString("id"), broadcast.optString("name"), String.valueOf(broadcast.optJSONArray("localFilePaths")));
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

            // isInteractive exists from API 20; older devices use isScreenOn.
            boolean isScreenOn = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? pm.isInteractive() : pm.isScreenOn(); // check if screen is on
            if (!isScreenOn) {
                PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "myApp:notificationLock");
                // The 3000 ms timeout releases the lock automatically, so no explicit release is
                // needed.
                wakeLock.acquire(3000);
            }
        }
        catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            System.out.println("Error in PowerManager");e.printStackTrace();
        }
        return ListenableWorker.Result.success();
    }

    /**
     * Appends one line per run in the yyyy/MM/dd HH:mm:ss pattern, keeping earlier lines.
     */
    void writeBroadcasterTimestamp(){
        try {
            File myObj = new File(filename);
            // If the Rado directory does not exist, createNewFile throws IOException, which the
            // catch below reports.
            if (!myObj.exists()) {
                myObj.createNewFile();
            }
            // The true argument opens the file in append mode rather than truncating it.
            FileWriter myWriter = new FileWriter(filename,true);
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myFormatObj = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
            String formattedDate = myDateObj.format(myFormatObj);
            myWriter.write(formattedDate+"\n");
            myWriter.close();
            System.out.println("Successfully wrote to the file.");
        } catch (IOException e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
            System.out.println("An error occurred.");
            e.printStackTrace();
        }
    }
    void sendNotification(String  broadcasterId, String broadcasterName, String filePathsJson){

        // The id ranges from 1 to 1000000 and goes into every intent extra, so the opened screen
        // gets the same number; a repeated number replaces the earlier notification.
        int notificationId = new Random().nextInt(1000000) + 1;

        Intent resultIntent = new Intent(getApplicationContext(), Broadcaster_ViewFiles.class);
        resultIntent.putExtra("broadcaster_id", broadcasterId);
        resultIntent.putExtra("notification_id", notificationId);
        // This intent has no action, so every notification's tap intent matches the same
        // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the latest broadcast
        // and notification id.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent viewIntent = new Intent(getApplicationContext(), Broadcaster_ViewFiles.class);
        viewIntent.putExtra("broadcaster_id", broadcasterId);
        viewIntent.putExtra("notification_id", notificationId);
        // A unique action makes this intent differ under Intent.filterEquals, so each notification
        // gets its own Open PendingIntent and extras instead of sharing one.
        viewIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent openBroadcasterPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent shareIntent = new Intent(getApplicationContext(), BroadcasterSettings.class);
        Bundle shareBundle = new Bundle();
        // The file-path JSON text travels as a String inside a nested bundle stored under
        // "BUNDLE".
        shareBundle.putSerializable("UrlArray", filePathsJson);
        shareIntent.putExtra("BUNDLE", shareBundle);
        shareIntent.putExtra("notification_id", notificationId);
        shareIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent sharePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action openAction = new NotificationCompat.Action.Builder(R.drawable.ok_crop, "Open", openBroadcasterPendingIntent).build();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentTitle("Broadcast !")
                .setContentText("You have broadcast pending to be sent:"+broadcasterName)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(openAction)
                .setAutoCancel(true)
                .addAction(R.drawable.ok_crop, "Share", sharePendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        // Notification channels exist only from Android O. Re-creating an existing channel id does
        // not change the sound, lights or vibration the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL);
            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_NAME, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values are in milliseconds: the first is the delay before vibrating, and the rest
            // alternate between vibrating and pausing.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setSound(sounduri, attributes);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(notificationId, builder.build());

    }

    /**
     * Maps an ISO day number (1 is Monday, 7 is Sunday) to a three-letter name and returns true on
     * the first array entry equal to it.
     */
    boolean checkIfTodayNotify(int today, JSONArray saved_day){
        String todayString=new String();
        switch (today){
            case 1:{
                todayString="Mon";
            }
            break;
            case 2:{
                todayString="Tue";
            }
            break;
            case 3:{
                todayString="Wed";
            }
            break;
            case 4:{
                todayString="Thu";
            }
            break;
            case 5:{
                todayString="Fri";
            }
            break;
            case 6:{
                todayString="Sat";
            }
            break;
            case 7:{
                todayString="Sun";
            }
            break;
        }
        try {
            for (int i = 0; i < saved_day.length(); i++) {
                if (todayString.equals(saved_day.getString(i))) {
                    return true;
                }
            }
        }catch (JSONException e){e.printStackTrace();}
        return false;
    }
}
