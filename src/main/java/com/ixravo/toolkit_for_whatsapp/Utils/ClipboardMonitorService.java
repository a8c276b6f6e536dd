/*
 * Runs as a started service that watches the system clipboard and, when newly copied text contains
 * an Instagram web or API address, starts FloatingServiceInstaDownloaderButton. The listener is
 * registered in onCreate and removed in onDestroy, so it fires only while the service is alive.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

public class ClipboardMonitorService extends Service {
    Context context = getBaseContext();
    private ClipboardManager mClipboardManager;

    @Override
    public void onCreate() {
        super.onCreate();

        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener field is assigned by its initializer when the service object is
        // constructed, before onCreate runs, so a non-null listener is registered here.
        mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
    }

    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {

            ClipData clipData = mClipboardManager.getPrimaryClip();

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);


            // Non-text clips (e.g. images) have no text to inspect
            if (clipData != null && clipData.getItemAt(0).getText() != null) {
                Log.d("CLIPDATA: ", clipData.getItemAt(0).getText().toString());
                if(mClipboardManager.getPrimaryClip() != null) {
                    // Matches either of two address prefixes anywhere in the text, so a copied
                    // sentence that merely contains a post link still triggers; these literals are
                    // separate from Constants.INSTAGRAM_WEB_URL and INSTAGRAM_API_URL, so changing
                    // those fields does not change this check.
                    if (clipboard.getText().toString().contains("https://www.instagram.com/") || clipboard.getText().toString().contains("https://i.instagram.com/")) { // Check if the clipboard string contains the Instagram post link or not
                        Intent starter = new Intent(ClipboardMonitorService.this.getApplicationContext(), FloatingServiceInstaDownloaderButton.class);
                        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startService(starter);
                    }
                }




            }
        }
    };

    private boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }

        //Can't write to external storage.
        return false;
    }

    @Override
    public IBinder onBind(final Intent intent) {// Must override this abstract method
        // Returning null makes the service refuse binding, so it works only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate never set the manager.
        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }
    }

    private class WriteHistoryRunnable implements Runnable {
        private final CharSequence mTextToWrite;
        private final Date mNow;

        public WriteHistoryRunnable(CharSequence textToWrite) {
            // The timestamp is taken when the runnable is created, not when it runs.
            mNow = new Date(System.currentTimeMillis());
            mTextToWrite = textToWrite;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(mTextToWrite)) {
                return;
            }

        }
    }

}
