/*
 * Checks crash capture. CrashReport's static writer appends each exception to the error log and
 * starts the log over once it has passed its size limit. CrashReportListener, given a service,
 * turns an uncaught exception into a new-task start of the CrashReport screen and kills the
 * process. That screen writes the crash to the log with the component name and sends the log by
 * mail through the FileProvider.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.Phone;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClipboardMonitorService;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash capture: the crash log, the crash screen and sending the log. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * The error log at its constant path; each check reads the whole file as text.
     */
    private File log;

    @Before
    public void setUp() {
        // Storage is reset and the app folders are made first, so the log's folder exists before
        // anything writes to it.
        Phone.resetStorage();
        new FileUtils().initializeAppFolders();
        log = new File(Constants.ERRORLOGS_FILE_PATH);
    }

    private String logText() throws Exception {
        return new String(Files.readAllBytes(log.toPath()));
    }

    @Test
    public void caughtExceptionsAppendToTheLogWhichStartsOverPastItsLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashReport.convertAndWriteExceptionToCrashReport(new IllegalStateException("first"), app);
        CrashReport.convertAndWriteExceptionToCrashReport(new IllegalStateException("second"), app);
        assertTrue(logText().contains("first") && logText().contains("second"));

        try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
            // setLength grows the file without writing content; only the file's length matters for
            // the limit check.
            big.setLength(Constants.ERRORLOGS_FILE_SIZE_LIMIT + 1);
        }
        CrashReport.convertAndWriteExceptionToCrashReport(new IllegalStateException("third"), app);
        assertTrue(log.length() < 10000);
        assertTrue(logText().contains("third") && !logText().contains("second"));
    }

    @Test
    public void uncaughtErrorInAServiceOpensTheCrashScreenWhichLogsIt() throws Exception {
        ClipboardMonitorService service = Robolectric.setupService(ClipboardMonitorService.class);
        // The listener is built around the service and called directly on the test thread, as the
        // runtime would call it for an uncaught exception.
        new CrashReportListener(service).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashReport.class.getName(), crash.getComponent().getClassName());
        // The crash screen is started from a service context, which needs a new task.
        assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The failed thread cannot go on: the process ends, and the crash screen opens in a new one.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        CrashReport screen = Robolectric.buildActivity(CrashReport.class, crash).setup().get();
        // Building the screen from the crash intent writes the entry, tagged with the failing
        // component's class name.
        assertTrue(logText().contains("CN: ClipboardMonitorService") && logText().contains("boom"));

        screen.findViewById(R.id.sendCrashReport).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto selector narrows the chooser to mail handlers, while ACTION_SEND lets the log
        // travel as an attachment.
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is attached through the app's FileProvider authority as Crash-Report.txt.
        assertEquals("com.ixravo.toolkit_for_whatsapp.provider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith("Crash-Report.txt"));
    }
}
