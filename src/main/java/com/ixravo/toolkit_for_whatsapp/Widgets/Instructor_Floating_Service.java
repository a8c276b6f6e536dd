package com.ixravo.toolkit_for_whatsapp.Widgets;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Instadownloader_JSON;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Full-screen overlay that shows one instruction card, chosen by the TYPE_INTENT_KEY extra. It
 * removes itself in onDestroy and is never restarted by the system.
 */
public class Instructor_Floating_Service extends Service {

	private WindowManager mWindowManager;
	private View mFloatingView;
	RelativeLayout instagramInstructor,autoStartLayout;
	TextView closeInstructor, instagramInstructorClosePermanent;
	ImageView insta_post_image;
	Timer timer;


	/**
	 * The start intent must carry one of the TYPE_* values under this key. With no extras or no
	 * key, the lookup or the equals() call below throws.
	 */
	public static String TYPE_INTENT_KEY = "type";
	public static String TYPE_INSTAGRAM_INSTRUCTOR = "instagram_instructor";
	public static String TYPE_DISPLAY_OVER_APPS = "display_over_apps";
	public static String TYPE_AUTOSTART = "autostart";



	@Override
	public void onCreate() {
		super.onCreate();



	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onCreate();
		// A start while an overlay shows replaces it: the old window and its timer go first.
		if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
		if (timer != null) timer.cancel();
		mFloatingView = LayoutInflater.from(this).inflate(R.layout.instructor_floating_service, null);


		// This handler is process-wide, so any thread without its own handler reports through
		// CrashReportListener from here on.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(mFloatingView.getContext()));
		WindowManager.LayoutParams params;

		//Add the view to the window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 // API 26+ only allows TYPE_APPLICATION_OVERLAY for app overlays, and older releases
			 // use TYPE_SYSTEM_ALERT. Either way addView needs the display-over-apps permission.
			 // FLAG_NOT_FOCUSABLE sends key input to the window behind.
			 params = new WindowManager.LayoutParams(

					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

		}else{
			 params = new WindowManager.LayoutParams(

					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

		}

		//Add the view using WindowManager.
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mFloatingView, params);

		//Get data from intent
		String type = intent.getExtras().getString(TYPE_INTENT_KEY);


		//Bind views
		TextView desc = mFloatingView.findViewById(R.id.desc);
		closeInstructor = mFloatingView.findViewById(R.id.closeInstructor);
		autoStartLayout = mFloatingView.findViewById(R.id.autoStartLayout);
		insta_post_image = mFloatingView.findViewById(R.id.insta_post_image);
		instagramInstructorClosePermanent = mFloatingView.findViewById(R.id.instagramInstructorClosePermanent);
		instagramInstructor = mFloatingView.findViewById(R.id.instagramInstructor);

		// The Instagram card starts hidden and is shown only for the Instagram type, unless it was
		// closed permanently.
		instagramInstructor.setVisibility(View.GONE);

		//Show the layout for the requested type


		if (type.equals(TYPE_AUTOSTART)){

			// Autostart and display-over-apps share one layout and differ only in the description
			// text.
			autoStartLayout.setVisibility(View.VISIBLE);
			desc.setText(R.string.autostart_permission_service_desc);

   			}

		else if (type.equals(TYPE_DISPLAY_OVER_APPS)){

			autoStartLayout.setVisibility(View.VISIBLE);
			desc.setText(R.string.display_over_apps);


		}

		else if (type.equals(TYPE_INSTAGRAM_INSTRUCTOR)){

			// This flag is set by the close-permanently button further down.
			boolean isClosedPermenently = SharedPrefs.getBooleanPreference(getApplicationContext(),"insta_instructor_close_permenently");

			if (!isClosedPermenently) {
				instagramInstructor.setVisibility(View.VISIBLE);


				//Set instagram image
				ArrayList<String> userDetails;

				try {

					userDetails = Instadownloader_JSON.getUserDetails();
					// The second list entry is loaded as the card's image. On a JSONException the
					// card still shows, just without the image.
					Glide.with(getApplicationContext()).load(userDetails.get(1)).into(insta_post_image);


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				stopSelf();
			}

		}

		// Toggling the switch every second shows the user what turning the setting on looks like.
		SwitchButton switch_button = mFloatingView.findViewById(R.id.switch_button);


		//Auto toggle switch button to teach auto-start process visually

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, and views may only be touched on the
				// main thread, so the toggle is posted there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						switch_button.toggle();


					}
				});
			}

		};

		//Fires after 1s, then every 1s.
		timer.scheduleAtFixedRate(task, 1000, 1000);


		//Timer ends

		Button ok = mFloatingView.findViewById(R.id.ok);
		ok.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/googlesans_medium.ttf"));

		//Add ok button click listener
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Stop timer
				timer.cancel();


				//Stop the service
				stopSelf();

			}
		});

		//Add the close view click listener
		closeInstructor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Stop timer
				task.cancel();

				//Stop the service
				stopSelf();

				//Apply click effect
				ClickEffectBouncer.animate(mFloatingView.getContext(), v);
			}
		});


		//Add the close permanently click listener
		instagramInstructorClosePermanent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Stop timer
				task.cancel();

				//Stop the service
				stopSelf();

				//Apply click effect
				ClickEffectBouncer.animate(mFloatingView.getContext(), v);

				//Remember that the instructor was closed permanently
				SharedPrefs.setBooleanPreference(getApplicationContext(),"insta_instructor_close_permenently",true);

			}

		});

		// This is the same object that was passed to addView, so updateViewLayout applies the
		// changed x/y to the live window.
		final WindowManager.LayoutParams finalParams = params;
		//Drag and move floating view using user's touch action.
		mFloatingView.findViewById(R.id.autoStartLayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drag uses raw screen coordinates because the view moves with the window.
				// Example: window x=0, touch down at rawX=100, finger now at 160, so x becomes 60.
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
						// Consuming UP keeps a finished drag from also being handled as a click.
						return true;
					case MotionEvent.ACTION_MOVE:
						//Calculate the X and Y coordinates of the view.
						finalParams.x = initialX + (int) (event.getRawX() - initialTouchX);
						finalParams.y = initialY + (int) (event.getRawY() - initialTouchY);


						//Update the layout with new X & Y coordinate
						mWindowManager.updateViewLayout(mFloatingView, finalParams);
						return true;
				}
				// Other actions, such as CANCEL, are left unhandled.
				return false;
			}

			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;
		});
		// NOT_STICKY means a killed service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the overlay window would stay on screen after the service stops.
		if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
		if (timer != null) timer.cancel();
	}


}
