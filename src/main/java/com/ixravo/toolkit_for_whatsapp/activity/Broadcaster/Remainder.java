/*
 * Schedules reminder notifications for a broadcast entry through WorkManager. The constructor
 * parses the time text "h:m:AM|PM" and, for mode "once" (trimmed, any case), the date text
 * "d-M-y". It then calls singleReminder for a one-time request, or repeatReminder for a daily
 * periodic one. Both build the target Calendar with createCalenderObject, turn it into a delay
 * from now, store the request's id through Broadcaster_JSON.addReminderWorkId, and enqueue unique
 * work named after the current millisecond time. populateStartMonthAndDateForRepeat picks today or
 * tomorrow as the first run date.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Remainder
{
    /**
     * Used only to get the WorkManager instance.
     */
    Context context;
    /**
     * These defaults are overwritten with a timestamp by both scheduling methods before use.
     */
    String NOTIFICATION_ID = "appName_notification_id";
    String NOTIFICATION_WORK = "appName_notification_work";
    String time;


    /**
     * Scheduling happens as a side effect of construction. Parse failures (bad numbers, missing
     * parts) are thrown to the caller. For example "07:30:PM" gives hour 7, minute 30, amPm false;
     * any third part other than exactly "AM" counts as PM.
     */
    Remainder(Context mContext, String id, String date, String time, String reMode)
    {
        context = mContext;

        if(reMode.trim().equalsIgnoreCase("once"))
        {
            System.out.println("Remind single");

            // The month stays 1-based here; createCalenderObject subtracts 1.
            String[] dateValues = date.split("-");
            int day = Integer.valueOf(dateValues[0]);
            int month = Integer.valueOf(dateValues[1]);
            int year = Integer.valueOf(dateValues[2]);

            String[] timeValues = time.split(":");
            int hour = Integer.valueOf(timeValues[0]);
            int minute = Integer.valueOf(timeValues[1]);

            boolean amPm = timeValues[2].equals("AM");


            singleReminder(year, month, day, hour, minute, amPm, id);
        }
        else
        {
            System.out.println("Remind multiple");

            String[] timeValues = time.split(":");

            int hour = Integer.valueOf(timeValues[0]);
            int minute = Integer.valueOf(timeValues[1]);

            boolean amPm = timeValues[2].equals("AM");


            repeatReminder( hour, minute, amPm, id);
        }


    }

    void singleReminder(int year, int month, int day, int hour, int minute, boolean amPm, String id)
    {
        // The work name comes from the current millisecond, so each call gets its own name, and
        // REPLACE only affects work already enqueued under that same name.
        time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        NOTIFICATION_ID = time;
        NOTIFICATION_WORK = time;


        Calendar calender = createCalenderObject(year, month, day, hour, minute, amPm);

        // Delay in milliseconds: a target of 19:00 when it is now 18:30 gives 1,800,000.
        long timeDifference = calender.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();

        // The input data key is the timestamp string and its value is 100.
        Data data = new Data.Builder().putInt(NOTIFICATION_ID, 100).build();

        OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(RemainderWorker.class)
                .setInitialDelay(timeDifference, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build();

        // The request id is stored before enqueueing; it is known from the built request.
        Broadcaster_JSON.addReminderWorkId(id, notificationWork.getId().toString());
        WorkManager.getInstance(context)
                .beginUniqueWork(NOTIFICATION_WORK, ExistingWorkPolicy.REPLACE, notificationWork).enqueue();


        System.out.println("inside:1");
    }

    void repeatReminder(int hour, int minute, boolean amPm, String id)
    {
        System.out.println("inside Repeat method:1");
        time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        NOTIFICATION_ID = time;
        NOTIFICATION_WORK = time;

        // The result holds day, 1-based month and year, in that order.
        int[] startDate = populateStartMonthAndDateForRepeat( hour, minute, amPm);
        int day = startDate[0];
        int month = startDate[1];
        int year = startDate[2];
        Calendar calender = createCalenderObject(year, month, day, hour, minute, amPm);


        long timeDifference = calender.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        System.out.println("Delay:"+timeDifference);

        Data data = new Data.Builder().putInt(NOTIFICATION_ID, 100).build();

        // Runs once a day at the reminder's time; RemainderWorker posts only on the chosen days.
        PeriodicWorkRequest notificationWork = new PeriodicWorkRequest.Builder(RemainderWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(timeDifference, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build();

        Broadcaster_JSON.addReminderWorkId(id, notificationWork.getId().toString());
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(NOTIFICATION_WORK, ExistingPeriodicWorkPolicy.REPLACE, notificationWork );


    }

    int[] populateStartMonthAndDateForRepeat(int hour, int minute, boolean amPm)
    {
        Calendar calendar = Calendar.getInstance();

        // Converts to 24-hour time, so 7 PM becomes 19, 12 PM 12 and 12 AM 0.
        hour = hour % 12;
        if(!amPm)
            hour = hour+12;

        int nowHour = 0;

        int nowMinute = calendar.get(Calendar.MINUTE);

        //Check weather its AM or PM
        int amPmNow = calendar.get(Calendar.AM_PM);
        // Calendar.HOUR is 0 to 11, so nowHour ends up in the 0 to 23 range.
        if(amPmNow == Calendar.AM )
        {
            nowHour = calendar.get(Calendar.HOUR);
        }else if(amPmNow == Calendar.PM)
        {
            nowHour = calendar.get(Calendar.HOUR)+12;
        }

        int[] startDate = new int[3];
        // Today only when the target is strictly later. At 19:00 exactly, a 19:00 target starts
        // tomorrow.
        if( nowHour < hour || (nowHour == hour && nowMinute < minute))
        {
            //get today date
            startDate[0] = calendar.get(Calendar.DATE);
            startDate[1] = calendar.get(Calendar.MONTH)+1;
            startDate[2] = calendar.get(Calendar.YEAR);

        }else
        {
            //get tomorrow date
            calendar.add(Calendar.DATE, 1);
            startDate[0] = calendar.get(Calendar.DATE);
            startDate[1] = calendar.get(Calendar.MONTH)+1;
            startDate[2] = calendar.get(Calendar.YEAR);


        }

        return startDate;


    }

    /**
     * HOUR is the 12-hour field (0 to 11, so 12 is set as 0) and AM_PM picks the half, so hour 7
     * with amPm false gives 19:00 and hour 12 with amPm true gives 00:00.
     * Milliseconds keep their current value.
     */
    Calendar createCalenderObject(int year, int month, int day, int hour, int minute, boolean amPm)
    {
        // Starts from the current time, and all fields except milliseconds are overwritten below.
        Calendar calendar = Calendar.getInstance();

        //YEAR
        calendar.set(Calendar.YEAR, year);
        //MONTH
        calendar.set(Calendar.MONTH, month-1); //Subtract by 1 as Calenderobj datefield range is from 0-11
        //DATE
        calendar.set(Calendar.DATE, day);
        //HOUR
        calendar.set(Calendar.HOUR, hour % 12);
        //AM_PM
        if(amPm)
            calendar.set(Calendar.AM_PM, Calendar.AM);
        else
            calendar.set(Calendar.AM_PM, Calendar.PM);

        //MINUTE
        calendar.set(Calendar.MINUTE, minute);
        //SECOND
        calendar.set(Calendar.SECOND, 0);


        return calendar;
    }
}
