/*
 * Shows a sign-in sheet that lets the user start the Instagram login only after accepting the
 * privacy policy. The checkbox listener keeps isPolicyAccepted in step with the checkbox. The
 * login button reads that flag and either calls the host's loginToIntragram or shows a toast. The
 * back key dismisses the sheet and returns to HomeActivity instead of the host screen.
 */
package com.ixravo.toolkit_for_whatsapp.Bottom_Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Insta_Downloader;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.ClickEffectBouncer;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class Instadownloader_signin extends BottomSheetDialogFragment {

    Typeface  customFont_B , customFont_M , customFont , customFont_R ;
    TextView head , instaLoginButtonText;
    CheckBox license_agreement ;

    RelativeLayout login_btn;

    /**
     * Starts false and is changed only by the checkbox listener, so login stays blocked until the
     * box is ticked in this view.
     */
    boolean isPolicyAccepted = false;

    @Override
    public void onResume()
    {
        super.onResume();

        // The back key is acted on only for ACTION_DOWN, but true is returned for both down and
        // up. This keeps the up event from reaching the dialog's default cancel handling after the
        // sheet has already been dismissed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if( keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        dismiss();
                        System.out.println("BACK");

                        // CLEAR_TOP finishes any activities above an existing HomeActivity in the
                        // task, so back lands on the home screen instead of the downloader.
                        Intent homeIntent = new Intent(App.getAppContext(), HomeActivity.class);

                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);

                    }
                    return  true;
                }
                else
                {
                    return false;
                }
            }
        });

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_instadownloader_signin, container, false);

        // Installs a process-wide default handler, not one for this sheet alone, as each sheet
        // here does when its view is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(view.getContext()));

        customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB.TTF");
        customFont_B = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_bold.ttf");
        customFont_M = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_regular.ttf");


        // Initialize views
        login_btn = view.findViewById(R.id.login_btn);
        head = view.findViewById(R.id.head);
        head.setTypeface(customFont_R);
        instaLoginButtonText = view.findViewById(R.id.instaLoginButtonText);
        instaLoginButtonText.setTypeface(customFont_R);


        license_agreement = view.findViewById(R.id.license_agreement);

        // Login only once the privacy policy is accepted
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClickEffectBouncer.animate(getContext() ,v);

                // Any exception from loginToIntragram is written to the crash report and not
                // rethrown, so the sheet stays open and the app keeps running.
                if (isPolicyAccepted) {
                    try
                    {
                        ((Insta_Downloader) (getContext())).loginToIntragram();
                    }
                    catch (Exception e)
                    {
                        CrashReport.convertAndWriteExceptionToCrashReport(e,getContext());

                        e.printStackTrace();
                    }
                } else
                {

                    // When the box is unticked, only the toast is shown; no call reaches the host.
                    Toast.makeText(getContext(), "You must accept our privacy policy", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Set Privacy policy checked change listener
        license_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                System.out.println(isChecked);

                // White versus grey is only a visual cue. The button stays clickable in both
                // states, and the flag set here decides what a click does.
                if (isChecked) {
                    login_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    isPolicyAccepted = true;
                } else {
                    login_btn.setBackgroundColor(Color.parseColor("#CAC4C4"));
                    isPolicyAccepted = false;

                }
            }
        });



        return view;
    }
}
