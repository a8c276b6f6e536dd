/*
 * A started service that draws a floating button over other apps. The button opens a small panel
 * whose download action starts Insta_Downloader in instant mode. onStartCommand inflates the
 * layout, binds its views through updateUIElements, adds the layout to the WindowManager and wires
 * the click and touch listeners. The overlay's lifetime is the service's: stopSelf from the close
 * or download button leads to onDestroy, which removes the view. The fields hold the one overlay
 * view and its child views, which the listeners share.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Insta_Downloader;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;

public class FloatingServiceInstaDownloaderButton extends Service {

    private WindowManager mWindowManager;
    private View mFloatingView;
    /**
     * Stays 0 until the posted runnable below runs after the first layout pass.
     */
    int floatLayoutWidth=0;

    TextView instantDownload_head,downloadPostBtn,closeDownloadAreaBtn;
    ImageView instaDownloadMainBtn;
    LinearLayout downloadArea;
    Typeface customFont_M, gothic_B, customFont_R;
    MaterialRippleLayout closeDownloadAreaRipple;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();

        // A start while the button is shown (another link copied) keeps that button, so the
        // service never holds more than one overlay.
        if (mFloatingView != null) return START_NOT_STICKY;

        // This replaces the process-wide default handler, so uncaught exceptions on every thread
        // go to CrashReportListener from now on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        final Bundle extras = intent.getBundleExtra("BUNDLE");

        //getting the widget layout from xml using layout inflater
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_instadownloader_btn, null);
        // A freshly inflated view measures 0×0. Posting to the view defers the size read until
        // after it has been attached and laid out.
        mFloatingView.post(new Runnable() {
            @Override
            public void run() {
                floatLayoutWidth = mFloatingView.getWidth();
                int height = mFloatingView.getHeight();
                System.out.println("Width::" + mFloatingView.getWidth());
            }
        });

        // Must run before the listeners below are set. It assigns downloadPostBtn,
        // closeDownloadAreaBtn and instaDownloadMainBtn, which would still be null otherwise.
        updateUIElements(mFloatingView);

        final WindowManager.LayoutParams params;

        //setting the layout parameters
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, overlays from ordinary apps must use TYPE_APPLICATION_OVERLAY.
            // Older versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input with the app
            // underneath while the button floats. addView fails unless the user has granted the
            // draw-over-other-apps permission.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else{
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // Pins the button to the right edge of the screen and centres it vertically.
        params.gravity = Gravity.RIGHT | Gravity.CENTER;

        //getting windows services and adding the floating view to it
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // mWindowManager is assigned just before this call, and onDestroy relies on it to remove
        // the same view.
        mWindowManager.addView(mFloatingView, params);

        //Close button functionality
        ImageView btnClose = mFloatingView.findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf ends the service, and onDestroy then takes the overlay off the screen.
                stopSelf();
            }
        });



        //Download post directly button functionality
        downloadPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClickEffectBouncer.animate(getApplicationContext(),view);

                // Folds the panel back to the logo first, in case the view is still drawn while
                // the activity starts.
                downloadArea.setVisibility(View.GONE);
                closeDownloadAreaRipple.setVisibility(View.GONE);
                instaDownloadMainBtn.setVisibility(View.VISIBLE);

                Intent intent = new Intent(FloatingServiceInstaDownloaderButton.this,Insta_Downloader.class);
                // A Service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The static flag is set before startActivity, so it is already true when
                // Insta_Downloader starts.
                Constants.isInstantDownload = true;
                startActivity(intent);
                stopSelf();



            }
        });

        // Hides the panel without downloading. The service and the floating logo stay in place.
        closeDownloadAreaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                downloadArea.setVisibility(View.GONE);
                closeDownloadAreaRipple.setVisibility(View.GONE);
                instaDownloadMainBtn.setVisibility(View.VISIBLE);


            }
        });

        // The logo and the panel swap visibility. The panel with its close ripple shows while the
        // logo hides, and the two buttons above reverse this.
        instaDownloadMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                downloadArea.setVisibility(View.VISIBLE);
                closeDownloadAreaRipple.setVisibility(View.VISIBLE);
                instaDownloadMainBtn.setVisibility(View.GONE);


            }
        });

        //touch listener on the floating widget; it consumes down, up and move events
        mFloatingView.findViewById(R.id.relativeLayoutParent).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The display size is read again on every touch event, so it follows rotation.
                Display display = mWindowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;

                // Returning true for DOWN, MOVE and UP consumes the gesture on the parent layout.
                // Any other action returns false and is passed on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        System.out.println("ENDED: " + (screenWidth / 2 / 2));
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }

                return false;
            }
        });
        // START_NOT_STICKY tells the system not to recreate the service if its process is killed.
        // A new start is needed to bring the button back.
        return START_NOT_STICKY;

    }

    /**
     * Loads the three fonts from assets and looks up the panel views in the inflated layout. The
     * panel and its close ripple start hidden, so at first only the logo shows.
     */
    private void updateUIElements(View mFloatingView) {

        //Instadownloader instant download UI
        gothic_B = Typeface.createFromAsset(getAssets(), "fonts/" + "GOTHICB.TTF");
        customFont_M = Typeface.createFromAsset(getAssets(), "fonts/" + "googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getAssets(), "fonts/" + "googlesans_regular.ttf");

        instantDownload_head = mFloatingView.findViewById(R.id.instantDownload_head);
        instantDownload_head.setTypeface(customFont_M);

        downloadPostBtn = mFloatingView.findViewById(R.id.downloadPost);
        downloadPostBtn.setTypeface(customFont_M);

        downloadArea = mFloatingView.findViewById(R.id.downloadArea);
        downloadArea.setVisibility(View.GONE);
        closeDownloadAreaRipple = mFloatingView.findViewById(R.id.closeDownloadAreaRipple);
        closeDownloadAreaRipple.setVisibility(View.GONE);
        closeDownloadAreaBtn = mFloatingView.findViewById(R.id.closeDownloadArea);
        instaDownloadMainBtn = mFloatingView.findViewById(R.id.instaDownloadLogo);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service that was destroyed before onStartCommand created the
        // overlay.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

}
