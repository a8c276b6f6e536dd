/*
 * Shows a crash screen and keeps an append-only text log of errors at
 * Constants.ERRORLOGS_FILE_PATH. When the screen opens, it reads a stack trace and a class name
 * from the starting intent and appends them as one entry. The static
 * convertAndWriteExceptionToCrashReport lets other screens log exceptions they catch. It turns the
 * exception into text, and it deletes the log first once the file has grown past the size limit.
 * The buttons close the app, open Settings, or hand the log file to a mail app as an attachment
 * through a FileProvider.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FirebaseAnalyticsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

public class CrashReport extends AppCompatActivity implements Thread.UncaughtExceptionHandler {

     TextView header_text;
     ImageView head_image;

    Typeface customFont;
     /**
      * Both are read from the extras EXTRA_STACKTRACE and EXTRA_CLASS_NAME; an entry is written
      * only when both are present and non-empty.
      */
     String stackTrace,className_erroroccured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_handler);

        //Dark status bar icons
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Initialize custom font
        customFont = Typeface.createFromAsset(getAssets(),  "fonts/GOTHICB.TTF");
        header_text = findViewById(R.id.header_text);
        header_text.setTypeface(customFont);
        head_image = findViewById(R.id.head_image);

        System.out.println("Crash report activity started "+ CrashReport.this);
        //Log firebase analytics
        FirebaseAnalyticsHelper fah = new FirebaseAnalyticsHelper(CrashReport.this);
        // Records each opening of this screen through the analytics helper, with the crash-report
        // label given as both name arguments.
        fah.logEvent(113, Constants.CRASH_REPORT_ACTIVITY_LABEL, Constants.CRASH_REPORT_ACTIVITY_LABEL);


        // The header picture shows a placeholder until the drawable loads and is cropped to fill
        // the view.
        Glide.with(CrashReport.this)
                .load(R.drawable.car_collision)
                .placeholder(R.drawable.image_placeholder).centerCrop()
                .into(head_image);


        // Without the extras the screen only displays; any exception from reading them or writing
        // the file is printed here and does not leave onCreate.
        try {


            //Get error details from intent received from previous activities
            stackTrace = getIntent().getStringExtra("EXTRA_STACKTRACE");
            className_erroroccured = getIntent().getStringExtra("EXTRA_CLASS_NAME");
            System.out.println("Error received in Error Handler: \n" + stackTrace);


            //Exception writer to external storage
            if (stackTrace != null && className_erroroccured != null && !stackTrace.isEmpty() && !className_erroroccured.isEmpty()) {
                writeExceptionToCrashReport(stackTrace, className_erroroccured);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Back goes through goBack, so it closes every activity in this task instead of returning to
     * the screen that failed.
     */
    public void onBackPressed() {
        goBack(null);
    }


    //Uncaught exception handler
    public void uncaughtException(Thread t, Throwable e) {

    }




    //The actual function that writes the exceptions to a file
    public static void writeExceptionToCrashReport(String stackTrace, String className) {

        // get the current date and time
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // The timestamp follows the device locale's default date-and-time format.
        String date = dateFormat.format(new Date());


        FileWriter fw = null;
        try {
            // The file is created if absent and then opened in append mode, so each call adds one
            // block after the earlier entries.
            File mFile =  new File(Constants.ERRORLOGS_FILE_PATH );
            if(!mFile.exists())
                mFile.createNewFile();
            fw = new FileWriter(Constants.ERRORLOGS_FILE_PATH , true);


            //Write stack trace
            fw.write("-----------------------------------------------" + "\n");
            fw.write("HD: EXAMPLECO-TOOLKIT FOR WHATSAPP-CRASH REPORT 2.8.6" + "\n");
            fw.write("TS: " + date + "\n");
            fw.write("CN: " + className + "\n");
            fw.write("-----------------------------------------------" + "\n");
            fw.write(stackTrace+ "\n\n\n\n");
            fw.close();

            System.out.println("Exception written in file");
        } catch (IOException ee) {
            // A failed write is only printed; the caller gets no signal that the entry was lost.
            System.out.println("An error occurred while writing exception in error-logs.");
            ee.printStackTrace();
        } finally {
            // A write that failed part way still releases the file.
            try { if (fw != null) fw.close(); } catch (IOException ee) { ee.printStackTrace(); }
        }


    }



    //The actual function that writes the exceptions to a file
    public static void convertAndWriteExceptionToCrashReport(Exception e, Context context) {

        //Check limit and flush
        try{

            // The size check runs before the append. Because of that order the file can pass the
            // limit by one entry. For example, with a limit of 1000 bytes, a file of 990 bytes
            // takes a 500-byte entry and reaches 1490. The next call then deletes the file and
            // starts a fresh one.
            File fileToCheck =  new File(Constants.ERRORLOGS_FILE_PATH);
            System.out.println("LIMIT CHECK");

            //Only check the size of an existing file
            if(fileToCheck.exists()){
                System.out.println("inside LIMIT CHECK");
                if(fileToCheck.length() > Constants.ERRORLOGS_FILE_SIZE_LIMIT) {
                    try{
                        fileToCheck.delete();
                        System.out.println("Error file deleted over limit reached");
                    }catch(Exception err){err.printStackTrace();}
                }else{
                    System.out.println("Error file under limit only");
                }
            }

        }catch(Exception ee){ee.printStackTrace();}



    	/*
    	Convert exception to string
    	 */
        String stackTrace;
        // A null exception still produces an entry, with fixed placeholder text in place of the
        // trace.
        if(e != null){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Printing into a StringWriter captures the same text the console would show,
            // including any chained causes.
            e.printStackTrace(pw);
            stackTrace = sw.toString();
        } else {
            stackTrace = "No error received";
        }



    	/*
    	Get current date and time
    	 */
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String date = dateFormat.format(new Date());


    	/*
    	Get name of class where error occurred
    	 */
        String className;
        // The name is the simple name of the context's runtime class: an activity gives its own
        // name, and an application context gives the application class.
        if(context != null){
            className = context.getClass().getSimpleName();
        } else {
            className = "Unknown Class";
        }


        // This writes the same entry format as writeExceptionToCrashReport, so a change to the
        // format has to be made in both methods.
        FileWriter fw = null;
        try {
            File mFile =  new File(Constants.ERRORLOGS_FILE_PATH );
            if(!mFile.exists())
                mFile.createNewFile();
            fw = new FileWriter(Constants.ERRORLOGS_FILE_PATH , true);


            //Write stack trace
            fw.write("-----------------------------------------------" + "\n");
            fw.write("HD: EXAMPLECO-TOOLKIT FOR WHATSAPP-CRASH REPORT 2.8.6" + "\n");
            fw.write("TS: " + date + "\n");
            fw.write("CN: " + className + "\n");
            fw.write("-----------------------------------------------" + "\n");
            fw.write(stackTrace+ "\n\n\n\n");
            fw.close();

            System.out.println("Exception written in file");
        } catch (IOException ee) {
            System.out.println("An error occurred while writing exception in error-logs.");
            ee.printStackTrace();
        } finally {
            // A write that failed part way still releases the file.
            try { if (fw != null) fw.close(); } catch (IOException ee) { ee.printStackTrace(); }
        }


    }

    //Will mail exception if user wishes to
    public void mailExceptionFile() {

        File file = new File(Constants.ERRORLOGS_FILE_PATH);

        // The URI uses the authority package name plus ".provider", which has to match a
        // FileProvider that shares this path; the receiving mail app reads the log through this
        // URI, not by file path.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
        try {


            // This mailto: intent becomes the selector below, so only mail-handling apps are
            // offered. The SEND intent still carries the recipient, subject, body and attachment.
            Intent intent = new  Intent (Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ Constants.ERROR_LOG_SHARE_EMAIL_ADDRESS});
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra( Intent.EXTRA_SUBJECT , Constants.ERROR_LOG_SHARE_SUBJECT);
            shareIntent.putExtra( Intent.EXTRA_TEXT , Constants.ERROR_LOG_SHARE_BODY);

            shareIntent.setSelector( intent );
            startActivity(Intent.createChooser(shareIntent, "Sending Crash Report... "));
        }catch(Exception e) {
            // If no mail app can be opened, that failure is appended to the same log the user
            // tried to send.
            convertAndWriteExceptionToCrashReport(e, getApplicationContext());
            System.out.println("Could'nt send crash report" + e);
        }
    }



    /**
     * finishAffinity closes this activity together with every activity below it in the task.
     */
    public void goBack(View v) {
        finishAffinity();
    }


    //Go to settings
    public void goToSettings(View v) {
        startActivity(new Intent(CrashReport.this, Settings.class));
    }


    //Send crash report
    public void sendCrashReport(View v) {
        mailExceptionFile();
    }

}
