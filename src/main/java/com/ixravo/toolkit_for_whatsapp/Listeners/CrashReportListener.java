package com.ixravo.toolkit_for_whatsapp.Listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportListener implements Thread.UncaughtExceptionHandler {

    Context context;

    public CrashReportListener(Context context){
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        System.out.println("Reason " + stacktrace);

        try{
            Intent intent = new Intent(context,CrashReport.class);
            // The listener may hold a service or the application, which can start an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("intent " + intent);
            intent.putExtra("EXTRA_STACKTRACE", stacktrace);
            intent.putExtra("EXTRA_CLASS_NAME", context.getClass().getSimpleName());
            System.out.println("staring "+context.getClass().getSimpleName());
            context.startActivity(intent);
            System.out.println("stared "+intent.getPackage());
        }catch (Exception exception){
            exception.printStackTrace();
            CrashReport.convertAndWriteExceptionToCrashReport(exception,context);
            System.out.println("Can't open activity");
        }
        // The failed thread is dead (on the main thread the app would freeze): the process ends,
        // and the system opens the crash screen started above in a fresh one.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public void makeToast(final String msg){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
