package com.ixravo.toolkit_for_whatsapp;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the tests and the start command run on: a shared storage folder that stays the same
 * for the whole run (the app's Constants read it once), a WhatsApp media tree on it, and a wait
 * that runs the main looper while the app's own threads work.
 */
public class Phone {

    public static final File STORAGE = new File("target/phone-storage").getAbsoluteFile();

    /** An empty shared storage, and no storage permission yet. */
    public static File resetStorage() {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        return STORAGE;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * WorkManager, fresh for each test. Robolectric does not run the manifest's start-up provider
     * that sets it up on a phone.
     */
    public static void startWorkManager() {
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    /** Writes a file of the given size, with its folders. */
    public static File file(String path, int size) throws IOException {
        File f = new File(STORAGE, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * WhatsApp's media tree: 3 received + 2 sent photos, 2 + 1 videos, 1 + 1 GIFs, 2 + 1 audio,
     * 1 + 1 documents, 2 stickers, 3 voice notes (one folder down) and 4 statuses (3 count:
     * .jpg .gif .mp4).
     */
    public static void seedWhatsApp() throws IOException {
        String m = "WhatsApp/Media/";
        for (String p : new String[]{"WhatsApp Images/IMG-1.jpg", "WhatsApp Images/IMG-2.jpg", "WhatsApp Images/IMG-3.png",
                "WhatsApp Images/Sent/IMG-4.jpg", "WhatsApp Images/Sent/IMG-5.jpg",
                "WhatsApp Video/VID-1.mp4", "WhatsApp Video/VID-2.mp4", "WhatsApp Video/Sent/VID-3.mp4",
                "WhatsApp Animated Gifs/GIF-1.mp4", "WhatsApp Animated Gifs/Sent/GIF-2.mp4",
                "WhatsApp Audio/AUD-1.mp3", "WhatsApp Audio/AUD-2.opus", "WhatsApp Audio/Sent/AUD-3.mp3",
                "WhatsApp Documents/DOC-1.pdf", "WhatsApp Documents/Sent/DOC-2.txt",
                "WhatsApp Stickers/STK-1.webp", "WhatsApp Stickers/STK-2.webp",
                "WhatsApp Voice Notes/202601/PTT-1.opus", "WhatsApp Voice Notes/202601/PTT-2.opus", "WhatsApp Voice Notes/202602/PTT-3.opus",
                ".Statuses/S-1.jpg", ".Statuses/S-2.gif", ".Statuses/S-3.mp4", ".Statuses/.nomedia"}) {
            file(m + p, 1024 * 1024);
        }
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static final Queue<Runnable> deferred = new ArrayDeque<>();

    /**
     * AsyncTask work waits until runDeferred, as on a phone where it runs after the screen has
     * resumed.
     */
    public static void deferAsyncTasks() {
        deferred.clear();
        ShadowPausedAsyncTask.overrideExecutor(deferred::add);
    }

    /** Runs the waiting AsyncTask work, and the work it posts, until none is left. */
    public static void runDeferred() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (!deferred.isEmpty()) deferred.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!deferred.isEmpty());
    }

    /** Drags a SwipeButton's thumb from its start to its end. */
    public static void swipe(View swipeButton) {
        View thumb = ((ViewGroup) swipeButton).getChildAt(1);
        long t = android.os.SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100000, 0, 0));
        thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100000, 0, 0));
    }

    /** The first view under root whose text is the given text, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
