/*
 * Shows the files of one broadcaster as a draggable grid. onCreate stores the broadcaster id from
 * the intent in a static field and adds two fragments: a view-less fragment that holds the data
 * provider, and the grid fragment. The adapter reads the static id when it opens the viewer, and
 * reaches the provider through getDataProvider, which finds the holder fragment by its tag. On
 * resume a heavy-load notice appears while the viewer's static overload flag is set. Back press
 * saves the provider's order before moving on, and startService and stopService set the shared
 * upload flags in Constants around the Drive upload service.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ActivityTransitionStyle;
import com.ixravo.toolkit_for_whatsapp.Utils.AppNotice;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcast_Viewer;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup.DriveServiceHelper;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DriveBackup.DriveUploadService;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.text.DecimalFormat;

public class Broadcaster_ViewFiles extends AppCompatActivity {
    private static final String FRAGMENT_TAG_DATA_PROVIDER = "data provider";
    private static final String FRAGMENT_LIST_VIEW = "list view";

    /**
     * Static so the grid adapter can read it when it opens Broadcast_Viewer for a tapped item. It
     * holds whatever the most recently created instance received, or null if the extra was absent.
     */
    public static String BROADCASTER_ID;
    public static DriveServiceHelper driveServiceHelper;
    GoogleSignInClient googleSignInClient;
    boolean isoverload = false;
    public String overloadSize;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_activity_demo);
        // Replaces the process-wide default handler, so uncaught exceptions on threads without
        // their own handler go to the crash report listener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(Broadcaster_ViewFiles.this));
        // Get Broadcaster ID passed in the intent
        BROADCASTER_ID = getIntent().getStringExtra("broadcaster_id");
        System.out.println("ID Received$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$: " + BROADCASTER_ID);

        // On recreation the fragment manager restores both tagged fragments itself, so adding them
        // again would create duplicates.
        if (savedInstanceState == null) {
            // Added without a container, so this fragment has no view and only serves as a holder
            // that getDataProvider finds by its tag.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(new ExampleDataProviderFragment(BROADCASTER_ID), FRAGMENT_TAG_DATA_PROVIDER)
                    .commit();


            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new DraggableGridExampleFragment(), FRAGMENT_LIST_VIEW)
                    .commit();
        }
    }

    /**
     * Precondition: the tagged fragment must already be attached, because findFragmentByTag
     * returns null otherwise and the call then throws. Commit is scheduled rather than immediate,
     * so this may not hold right after onCreate.
     */
    public AbstractDataProvider getDataProvider() {
        final ExampleDataProviderFragment dataProviderFragment = (ExampleDataProviderFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER);

        return dataProviderFragment.getDataProvider();
    }

    @Override
    protected void onResume() {
        // The flag and the size are static fields of Broadcast_Viewer, so the notice reflects the
        // state it last left, and it reappears on every resume while the flag stays true.
        isoverload = Broadcast_Viewer.isoverload;
        if (isoverload) {
            overloadSize = Broadcast_Viewer.overloadSize;
            String maxAllowed = convertToStringRepresentation(Constants.BROADCASTER_ADD_MEDIA_FILES_LIMIT_AT_A_TIME_IN_VIEWFILES);
            String alertMsg = getApplicationContext().getString(R.string.broadcasterViewFilesHeavyLoad, overloadSize, maxAllowed);
            new AppNotice(this).showBroadcasterAddFilesLimitReached("Heavy Load", alertMsg);

        }

        super.onResume();
    }

    // Method to Convert Bytes to equivalent String Representation
    public String convertToStringRepresentation(final long value) {
        final long[] dividers = new long[]{1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1)
            return "Empty";
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        if (result == null) {
            System.out.println("Error in convertToStringRepresentation");
            return "Empty";
        } else return result;

    }

    // Helper method to format values
    private String format(final long value,
                          final long divider,
                          final String unit) {
        // With divider 1 the value is used unchanged, so 500 prints as "500 B". The pattern also
        // adds grouping commas, so 2048 TB prints as "2,048 TB".
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    @Override
    public void onBackPressed() {
        // Saves the current, possibly reordered, list before leaving. A failure is written to the
        // crash report and navigation still goes ahead.
        try {
            getDataProvider().saveSourceJsonArray();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster_ViewFiles.this);
            e.printStackTrace();
        }
        // Navigation comes from this transition to Broadcaster rather than from the default back
        // behaviour.
        ActivityTransitionStyle ats = new ActivityTransitionStyle();
        ats.animateAndMakeTransition(Broadcaster_ViewFiles.this, Broadcaster.class);
    }

    public void startService() {
        // The cancel flag is cleared and the uploading id and flag are set before the service
        // starts, so the service sees them on its first read.
        Constants.isUploadCancelled = false;
        try {
            Constants.CURRENTLY_UPLOADING_BROADCASTERID = BROADCASTER_ID;
            Constants.isCurrentlyUploading = true;
            ContextCompat.startForegroundService(Broadcaster_ViewFiles.this, new Intent(Broadcaster_ViewFiles.this, DriveUploadService.class));
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster_ViewFiles.this);
            e.printStackTrace();
        }
    }

    public void stopService() {
        // The flags change before the stop request, so a running upload can detect the
        // cancellation through Constants.
        Constants.isCurrentlyUploading = false;
        System.out.println("UI SERVICE STOPPED$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$  : ");
        Constants.isUploadCancelled = true;
        try {
            stopService(new Intent(Broadcaster_ViewFiles.this, DriveUploadService.class));
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster_ViewFiles.this);
            e.printStackTrace();
        }
    }

    public void startUpload() {
        try {
            // startService already catches its own failures and logs them to the crash report.
            startService();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, Broadcaster_ViewFiles.this);
            e.printStackTrace();
        }
    }
}
