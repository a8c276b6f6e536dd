/*
 * Shows a draggable overlay window that steps the user through sharing a list of files to WhatsApp
 * one at a time. When the start intent carries a "BUNDLE" extra, its "UrlArray" JSON string is
 * parsed into objects with "path" and "caption" keys, and "WhatsappAddress" gives the target
 * address. Each start rebuilds the overlay and, when the list is not empty, opens a share chooser
 * for the first entry right away. The Next button advances currentFileCount, which
 * sendIntentToWhatsapp uses as a one-based index into urlArray. After the last entry it opens
 * another screen and stops the service, and onDestroy removes the overlay.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid.Broadcaster_ViewFiles;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatingViewService extends Service {

    private WindowManager mWindowManager;
    private View mFloatingView;
    TextView superShare_head,sharingCount,shareNextBtn;
    Typeface customFont_R, gothic_B,customFont_M;
    /**
     * currentFileCount is one-based and moves in step with the "Sharing n/N" label;
     * totalFilesCount is the number of parsed entries.
     */
    int currentFileCount,totalFilesCount=0;
    ArrayList<JSONObject> urlArray = new ArrayList<>();
    /**
     * Measured width of the overlay; it stays 0 until the runnable posted in onStartCommand runs
     * after layout.
     */
    int floatLayoutWidth=0;
    String address;
    public FloatingViewService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));

        // Captured once per start and used when snapping the overlay to a side edge.
        final int screenWidthFinal = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        // Without the bundle, the list, total and address from an earlier start are kept, or stay
        // empty and 0 on the first start.
        Bundle bundle=intent.getBundleExtra("BUNDLE");
        if(bundle!=null){
         String urlArrayStr=(String) bundle.getSerializable("UrlArray");
         address=intent.getStringExtra("WhatsappAddress");
         System.out.println("Address:"+address);
         System.out.println("UrlArray:"+urlArrayStr);

            JSONArray result=new JSONArray();
            try {
                result = new JSONArray(urlArrayStr);
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,FloatingViewService.this);
                e.printStackTrace();
            }

            // Elements that are not objects are skipped, so the total counts only parsed entries.
            // A new start replaces the list of an earlier one.
            urlArray.clear();
            for (int i=0;i<result.length();i++){
            try {
                urlArray.add(result.getJSONObject(i));
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,FloatingViewService.this);
                e.printStackTrace();
            }
        }
        totalFilesCount=urlArray.size();
        }

        // Every start restarts the count at the first entry.
        currentFileCount=1;


        // A new start replaces the overlay of an earlier one that is still showing.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        //Get the width and height after view has been drawn on the screen
        mFloatingView.post(new Runnable() {
            @Override
            public void run() {
                // getWidth is only meaningful once the view has been laid out, which is why this
                // reading happens in a post.
                floatLayoutWidth=mFloatingView.getWidth();
                mFloatingView.getHeight();
                System.out.println("Width::"+mFloatingView.getWidth());
            }
        });

        // Must run before the counter text and Next listener are set below, because it assigns
        // sharingCount and shareNextBtn.
        updateUIElements(mFloatingView);

        //Add the view to the window.
        final WindowManager.LayoutParams params;
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, so WhatsApp stays usable
        // while the overlay shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            //noinspection deprecation
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        //Specify the view position
        params.gravity = Gravity.CENTER | Gravity.LEFT;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // mWindowManager is assigned just before this call, so the earlier removal only runs when
        // a previous start has already set it.
        mWindowManager.addView(mFloatingView, params);

        //Set the close button.
        ImageView closeButton = mFloatingView.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // stopSelf leads to onDestroy, which takes the overlay off the screen.
            stopSelf();
            }
        });

        sharingCount.setText("Sharing 1/"+totalFilesCount);
        // With three entries, the first tap shows "Sharing 2/3" and shares entry index 1. The
        // second shows "Sharing 3/3", relabels the button "Open App" and shares index 2. The third
        // tap pushes the count to 4, takes the else branch and leaves.
        shareNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFileCount=currentFileCount+1;
                if(currentFileCount<=totalFilesCount){
                    sharingCount.setText("Sharing " +currentFileCount+"/"+totalFilesCount);
                    if(currentFileCount==totalFilesCount){
                        shareNextBtn.setText("Open App");
                    }
                    //Proceed with implementation of the intent
                    sendIntentToWhatsapp();
                }
                else{
                    // A null or empty static BROADCASTER_ID sends the user to the home screen;
                    // otherwise the broadcaster with that id is opened.
                    if(null==Broadcaster_ViewFiles.BROADCASTER_ID || Broadcaster_ViewFiles.BROADCASTER_ID.isEmpty()){
                        Intent openHome=new Intent(FloatingViewService.this, HomeActivity.class);
                        // A Service has no task of its own, so starting an activity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        openHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openHome);
                    }
                    else{
                        openCreatedBroadcaster(Broadcaster_ViewFiles.BROADCASTER_ID);
                    }
                    stopSelf();

                }
            }
        });

        final WindowManager.LayoutParams finalParams = params;
        // Returning true on DOWN, MOVE and UP consumes the gesture, which keeps the MOVE and UP
        // events coming to this listener.
        mFloatingView.findViewById(R.id.relativeLayoutParent).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                Display display = mWindowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int  height = size.y;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //remember the initial position.
                        initialX = finalParams.x;
                        initialY = finalParams.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:

                        System.out.println("ENDED: "+width/2/2);

                        // Snap the view to the nearer horizontal screen edge
                        if(finalParams.x+(floatLayoutWidth/2)>screenWidthFinal/2){
                            // Snaps to the side the widget was dropped on; x counts from the left
                            // edge (left gravity). With a 1080 px screen and a 200 px widget, x
                            // becomes 880 or 0.
                            finalParams.x=screenWidthFinal-floatLayoutWidth;
                        }
                        else{
                            finalParams.x=0;
                        }
                        mWindowManager.updateViewLayout(mFloatingView, finalParams);

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        finalParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        // Moves by the finger's raw-screen delta since DOWN. With x at 0 and a
                        // touch at rawX 100, a move to rawX 160 sets x to 60. Because of the
                        // centered vertical gravity, y offsets from the vertical center.
                        finalParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                        System.out.println("params.x: "+ finalParams.x);
                        System.out.println("params.y: "+ finalParams.y);

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, finalParams);
                        return true;
                }
                return false;
            }
        });
        // Opens the chooser for the first entry right away; an empty list skips this and leaves
        // only the overlay.
        if(urlArray.size()>0){
            sendIntentToWhatsapp();
        }

        // If the process is killed, the system does not restart this service until a new start
        // arrives.
        return START_NOT_STICKY;
    }

    private void openCreatedBroadcaster(String broadcasterId) {
        Intent intent=new Intent(FloatingViewService.this, Broadcaster_ViewFiles.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The opened screen reads the id from the "broadcaster_id" extra.
        intent.putExtra("broadcaster_id",broadcasterId);
        startActivity(intent);
    }

    /**
     * Set and initialize the view elements.
     */
    private void updateUIElements(View mFloatingView) {
        // Loads three typefaces from the app's assets.
        gothic_B = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        customFont_M = Typeface.createFromAsset(getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getAssets(), "fonts/googlesans_regular.ttf");

        superShare_head=mFloatingView.findViewById(R.id.superShare_head);
        superShare_head.setTypeface(customFont_M);
        sharingCount=mFloatingView.findViewById(R.id.sharingCount);
        sharingCount.setTypeface(customFont_R);
        shareNextBtn=mFloatingView.findViewById(R.id.shareNextBtn);
        shareNextBtn.setTypeface(customFont_M);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before any start has built the overlay.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }



    //Share intent implementation:


    void sendIntentToWhatsapp() {

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.
                    Builder().build());
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,FloatingViewService.this);
            System.out.println("Error in strcit mode");
            e.printStackTrace();
        }

        System.out.println("Step1");
        PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("GroupTest1");
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setType("text/plain");
            // Throws when WhatsApp is not installed; the outer catch then logs the error and
            // nothing is shared.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            // Passes the stored address under the "jid" extra key.
            waIntent.putExtra("jid", address);
            waIntent.setPackage("com.whatsapp");

            String path=new String();
            String caption=new String();

            // The one-based count maps to list index count-1, so "Sharing 2/3" shares urlArray
            // index 1.
            JSONObject entry=urlArray.get(currentFileCount-1);
            try {
                // path is read before caption, so a missing "path" key also leaves the caption
                // empty.
                path=entry.getString("path");
                System.out.println("Object:"+path);
                caption=entry.getString("caption");
            } catch (JSONException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e,FloatingViewService.this);
                e.printStackTrace();
            }
            Uri uri=null;
            // A blank path sends a text-only share, carrying just the caption if there is one.
            if(!path.trim().isEmpty()) {
                uri = Uri.fromFile(new File(path));
                System.out.println("insideIf:" + uri);
            }
            System.out.println("URI:"+uri);
            if(!TextUtils.isEmpty(caption)){
                waIntent.putExtra(android.content.Intent.EXTRA_TEXT, caption);
            }
            if(uri != null){
                waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                waIntent.setType("image/*");

            }
            System.out.println("Step2");
            // Because the package is set on the wrapped intent, the chooser offers only that app.
            // The chooser intent needs its own NEW_TASK flag, since it too is started from the
            // service.
            Intent openWa = Intent.createChooser(waIntent, "Share with");
            openWa.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openWa);
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e,FloatingViewService.this);
            e.printStackTrace();
        }

    }
}
