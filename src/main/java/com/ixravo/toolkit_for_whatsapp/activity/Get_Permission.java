/*
 * Asks for the runtime permissions the app needs, one row per permission. The storage row requests
 * read and write storage access under code 123; a grant hides that row and Deny and shows Next,
 * which opens HomeActivity. The overlay row opens the system "display over other apps" page under
 * SYSTEM_ALERT_WINDOW_PERMISSION and hides once overlays are allowed on return. A crash listener
 * is set as the default handler for uncaught exceptions.
 */
package com.ixravo.toolkit_for_whatsapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;

public class Get_Permission extends AppCompatActivity {


	/**
	 * This request code ties startActivityForResult in allowDisplayOverApps to the check in
	 * onActivityResult; it only has to differ from the storage request's 123.
	 */
	private static final int SYSTEM_ALERT_WINDOW_PERMISSION = 2084;
	TextView next,deny, logo,header_text,autoStart_desc,floating_desc;
    Typeface gothic_B;
    RelativeLayout storage_permission;
    RelativeLayout display_over_apps_permission;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get__permission);

		//Dark status bar icons
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		//Add Exception handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(Get_Permission.this));

		logo = findViewById(R.id.logo);
		next = findViewById(R.id.next);
        // Next stays hidden until storage access has been granted in onRequestPermissionsResult.
        next.setVisibility(View.GONE);
		deny = findViewById(R.id.deny);
        storage_permission = findViewById(R.id.storage_permission);
        display_over_apps_permission = findViewById(R.id.display_over_apps_permission);

        header_text =findViewById(R.id.header_text);
        gothic_B = Typeface.createFromAsset(getAssets(),  "fonts/GOTHICB.TTF");
        header_text.setTypeface(gothic_B);

        autoStart_desc =findViewById(R.id.autoStart_desc);
        floating_desc =findViewById(R.id.floating_desc);

	}


    //Request storage permissions
	public void allow(View v) {

		//Request for permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Below Android M nothing is requested, because permissions listed in the manifest are
			// granted at install there.
			ActivityCompat.requestPermissions(Get_Permission.this   //context of application
					, new String[]{
							Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    } //Array of permissions to be requested
					, 123);  //Random identifier to be added with response of a PERMISSION REQUEST
		}

	}

    public void deny(View v) {
		// Refusing closes this activity and every activity below it in the task.
		finishAffinity();
	}



    //Handle permission request results
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 123) {

			// The length check covers an interrupted request, which returns empty arrays. Only the
			// first result, the read permission, decides the outcome.
			if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                next.setVisibility(View.VISIBLE);
                deny.setVisibility(View.GONE);
                storage_permission.setVisibility(View.GONE);

            } else {
                Toast.makeText(this, getString(R.string.if_not_permitted), Toast.LENGTH_SHORT).show();

			}
		}
	}

    // The overlay settings page answers through onActivityResult, not as a permission request.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canDrawOverlays is checked again because the settings page returns no grant result; the
        // row hides only if the user actually enabled the permission.
        if (requestCode == SYSTEM_ALERT_WINDOW_PERMISSION && android.provider.Settings.canDrawOverlays(this)) {
            display_over_apps_permission.setVisibility(View.GONE);
        }
    }






	public void openStorageDesc(View v){


		// Each tap toggles the description, and the arrow view turns to 90 when the text is open
		// and 270 when it is closed.
		if (autoStart_desc.getVisibility() == View.VISIBLE) {
			autoStart_desc.setVisibility(View.GONE);
			v.setRotation(270);
		} else {
			autoStart_desc.setVisibility(View.VISIBLE);
			v.setRotation(90);

		}
	}


	public void next(View v) {
		// Disabling the button after the first tap stops a second tap from starting HomeActivity
		// again.
		next.setText("Thanks for unboxing the Toolkit!");
		v.setClickable(false);
		v.setEnabled(false);

		//Go to home screen
		startActivity(new Intent(this, HomeActivity.class));



	}


	public void allowDisplayOverApps(View v) {

			//Show display over other apps

					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
					// The package: URI opens the overlay setting for this app directly rather than
					// the full list of apps.
					startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION);


		}







}
