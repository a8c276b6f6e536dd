/*
 * Shows notices by reconfiguring one dialog per instance, built from the app_notice layout:
 * expired login, rating request, success, limits and errors, swipe-to-confirm deletion, and a
 * private-account follow prompt. The constructor hides the image, title, message, OK button and
 * swipe button. Each show method makes the views it needs visible, sets their text and listeners,
 * and then calls dialog.show(). Visibility, button text, margins, listeners and cancelability all
 * persist on the instance, so a second notice on the same object keeps whatever the first one set
 * unless it overwrites it. The delete confirmations choose between phone authentication and direct
 * deletion based on flags in AppSettingsDatabase.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.ixravo.toolkit_for_whatsapp.activity.MemoryManager.Memory_Manager;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.ixravo.toolkit_for_whatsapp.adapters.GridView_Adapter_for_View_files;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;

import java.util.List;

public class AppNotice {

    Context context;
    Dialog dialog;
    RelativeLayout rootLayout;
    TextView ok_btn, cancel_btn, message;
    TextView image_card;
    AutofitTextView head;
    SwipeButton swipe_to_delete;
    String approachingClass;
    Activity approachingActivity ;
    /**
     * Mirrors the last value passed to setCancelable; it starts true, matching the dialog's
     * default.
     */
    boolean isCancelable = true;
    /**
     * Reset to false by showToast and set to true when that notice's OK button is clicked.
     */
    boolean result = false;

    Typeface customFont, customFont_M, customFont_B, customFont_R;

    public AppNotice(Context context){
        this.context = context;

        // The content view must be set before the findViewById calls below, because they search
        // the dialog's own layout.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_notice);
        rootLayout = dialog.findViewById(R.id.rootLayout);
        image_card = dialog.findViewById(R.id.image_card);
        // Every optional view starts hidden so each notice shows only what it needs; the cancel
        // button is the only one left visible by default.
        image_card.setVisibility(View.GONE);
        head = dialog.findViewById(R.id.head);
        head.setVisibility(View.GONE);
        message = dialog.findViewById(R.id.message);
        message.setVisibility(View.GONE);
        ok_btn = dialog.findViewById(R.id.ok_btn);
        ok_btn.setVisibility(View.GONE);
        swipe_to_delete = dialog.findViewById(R.id.swipe_to_delete);
        swipe_to_delete.setVisibility(View.GONE);
        cancel_btn = dialog.findViewById(R.id.cancel_btn);

        // createFromAsset throws a RuntimeException if a font file is missing from assets, so the
        // dialog cannot be built without these four files.
        customFont = Typeface.createFromAsset(context.getAssets(), "fonts/GOTHICB.TTF");

        customFont_B = Typeface.createFromAsset(context.getAssets(), "fonts/googlesans_bold.ttf");
        customFont_M = Typeface.createFromAsset(context.getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(context.getAssets(), "fonts/googlesans_regular.ttf");

        head.setTypeface(customFont_M);
        message.setTypeface(customFont_R);
        ok_btn.setTypeface(customFont_B);
        cancel_btn.setTypeface(customFont_R);

        // Default cancel behaviour: only dismiss. askRating and askForConfirmationToMyFiles
        // replace this listener.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Not cancelable, so the back key and outside touches cannot close it; only OK does. The flag
     * stays set for later notices on this instance.
     */
    public void showAutoLogoutPopup(){
        setGravityCenter();
        setCancelable(false);
        cancel_btn.setVisibility(View.GONE);
        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.login_expired);
        head.setVisibility(View.VISIBLE);
        head.setText("Login Expired");
        message.setVisibility(View.VISIBLE);
        message.setText(context.getString(R.string.insta_auto_logout_message));
        ok_btn.setVisibility(View.VISIBLE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show is guarded because showing a dialog can throw when its host activity is finishing,
        // for instance with a BadTokenException.
        try {
            dialog.show();
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, context);
            e.printStackTrace();
        }
    }

    public void askRating(){
        // Re-enables cancelling in case an earlier notice on this instance turned it off.
        setGravityCenter();
        setCancelable(true);
        cancel_btn.setVisibility(View.VISIBLE);
        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.rating_logo);
        head.setVisibility(View.VISIBLE);
        head.setText("Rate WhatsApp Toolkit");
        message.setVisibility(View.VISIBLE);
        message.setText(context.getString(R.string.rate_us_desc));
        ok_btn.setVisibility(View.VISIBLE);
        ok_btn.setText("RATE");

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The cast needs the instance to have been built with an Activity context.
                    // Otherwise the ClassCastException is caught here and logged.
                    new InAppReviewManager(context,(Activity) context).openInAppReviewScreen();
                }catch (Exception e){
                    CrashReport.convertAndWriteExceptionToCrashReport(e, context);
                    e.printStackTrace();
                }

            }
        });

        // The cancel label is underlined through an HTML u tag, set to 14 sp, and given a 50-pixel
        // top margin. These changes remain for later notices on this instance.
        cancel_btn.setText(Html.fromHtml("<u>"+context.getResources().getString(R.string.cancelForRating)+"</u>"));
        cancel_btn.setTextSize(14);
        setMargins(cancel_btn,0,50,0,0);

        // Records the never-ask-again choice before dismissing, so declining is remembered even
        // though the dialog closes either way.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs.neverAskForRatingAgain(context);
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        }catch (Exception e){
            CrashReport.convertAndWriteExceptionToCrashReport(e, context);
            e.printStackTrace();
        }
    }

    /**
     * Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undarkened; setGravityCenter
     * does the same.
     */
    public void setGravityBottomHorizontal() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setGravityCenter() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The button changes after show still take effect, because they act on the views of the dialog
     * that is now showing.
     */
    public void showSuccessPopup(String head_text, String message_text) {

        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.app_notice_success);
        head.setVisibility(View.VISIBLE);
        head.setText(head_text);
        message.setVisibility(View.VISIBLE);
        message.setText(message_text);
        dialog.show();
        cancel_btn.setVisibility(View.GONE);
        ok_btn.setVisibility(View.VISIBLE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    /**
     * The dialog does not block, so the method returns the value set at its top. The OK click
     * later sets result to true and closes the dialog.
     */
    public boolean showToast(){
        result = false;
        image_card.setVisibility(View.GONE);
        head.setVisibility(View.VISIBLE);
        head.setText("Alert");
        message.setVisibility(View.VISIBLE);
        message.setText("No internet connection");
        ok_btn.setVisibility(View.VISIBLE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                result = true;
            }
        });
        dialog.show();
        return result;
    }

    /**
     * The swipe flow: when the settings JSON exists and authentication is required for Memory
     * Manager deletes, PhoneAuthenticationHelper runs. Otherwise the activity, which must be a
     * Memory_Manager, deletes directly. For example, with the file present and the flag false,
     * deleteRequestedFiles runs at once.
     */
    public void askForConfirmationToDelete(Activity activity, String SelectedClassName) {
        approachingClass = SelectedClassName;
        approachingActivity = activity;
        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.swipte_to_delete_warning_icon);
        head.setVisibility(View.VISIBLE);
        head.setText("Confirm Deletion");
        message.setVisibility(View.VISIBLE);
        message.setText(context.getString(R.string.confirm_to_delete_desc));
        swipe_to_delete.setVisibility(View.VISIBLE);
        swipe_to_delete.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                if(active){
                    System.out.println("DLETE");
                    try {
                        // If the settings file is missing, deletion goes ahead without
                        // authentication.
                        if(AppSettingsDatabase.getJsonFile_Availability()){
                            if(AppSettingsDatabase.getIsAuthRequiredToDeleteFilesInMemoryManager()){
                                new PhoneAuthenticationHelper(activity, SelectedClassName).authenticate();
                            }else{
                                ((Memory_Manager)activity).deleteRequestedFiles();
                            }
                        }else{
                            ((Memory_Manager)activity).deleteRequestedFiles();
                        }
                    } catch (JSONException e) {
                        // A settings read error is only printed; nothing is deleted, but the
                        // dialog still closes below.
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }else {
                    System.out.println("NO DLETE");
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }

    /**
     * Always requires authentication, with no settings check. The cancel button is hidden, so only
     * the swipe, or back if cancelable, closes the dialog.
     */
    public void askForConfirmationToChangeSettings(Activity activity, String SelectedClassName) {
        approachingClass = SelectedClassName;
        approachingActivity = activity;
        cancel_btn.setVisibility(View.GONE);
        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.swipte_to_delete_warning_icon);
        head.setVisibility(View.VISIBLE);
        head.setText("Authentication required");
        message.setVisibility(View.VISIBLE);
        message.setText(context.getString(R.string.confirm_to_change_auth_settings_desc));
        swipe_to_delete.setVisibility(View.VISIBLE);
        // The new label persists, so a later delete confirmation on this instance would show it
        // too.
        swipe_to_delete.setText("Swipe to allow");
        swipe_to_delete.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                if(active){
                    System.out.println("DLETE");
                    new PhoneAuthenticationHelper(activity, SelectedClassName).authenticate();
                    dialog.dismiss();
                }else {
                    System.out.println("NO DLETE");
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }

    /**
     * The activity must be a ViewFiles_GridView. Deletion acts on the adapter's static
     * selectedItems, and it runs after authentication only if the settings file exists and its
     * flag requires authentication.
     */
    public void askForConfirmationToMyFiles(Activity activity, String SelectedClassName) {
        approachingClass = SelectedClassName;
        approachingActivity = activity;
        ok_btn.setVisibility(View.GONE);
        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.swipte_to_delete_warning_icon);
        head.setVisibility(View.VISIBLE);
        head.setText("Confirm Deletion");
        message.setVisibility(View.VISIBLE);
        message.setText(context.getString(R.string.confirm_to_delete_desc));
        swipe_to_delete.setVisibility(View.VISIBLE);
        swipe_to_delete.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                if(active){
                    System.out.println("DLETE");
                    try {
                        if(AppSettingsDatabase.getJsonFile_Availability()){
                            if(AppSettingsDatabase.getIsAuthRequiredToDeleteMyFiles()){
                                new PhoneAuthenticationHelper(activity, SelectedClassName).authenticate();
                            }else{
                                ((ViewFiles_GridView)activity).deleteFiles(GridView_Adapter_for_View_files.selectedItems);
                            }
                        }else {
                            ((ViewFiles_GridView)activity).deleteFiles(GridView_Adapter_for_View_files.selectedItems);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }else{
                    // An inactive swipe, and the cancel button below, call the activity's cancel
                    // before dismissing.
                    System.out.println("NO DLETE");
                    ((ViewFiles_GridView)activity).cancel();
                    dialog.dismiss();
                }
            }
        });
        // Replaces the default dismiss-only listener so that cancelling also reaches the activity.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((ViewFiles_GridView)activity).cancel();
            }
        });
        dialog.show();
    }

    public void showUnfollowedNotice(Activity activity, final String USERNAME, String fullName){
        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.not_following_logo_instagram);
        head.setVisibility(View.VISIBLE);
        head.setText("This Account is Private");
        message.setVisibility(View.VISIBLE);
        message.setText("Follow "+fullName+" ("+USERNAME+") account to see their photos and videos.");
        ok_btn.setVisibility(View.VISIBLE);
        ok_btn.setText("Follow");
        cancel_btn.setVisibility(View.GONE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The _u path is sent only to the Instagram app through setPackage. If no activity
                // in that package resolves it, the plain profile URL goes to any handler, such as
                // a browser.
                String uri = "http://instagram.com/_u/"+USERNAME;
                String uriMobileWeb = "http://instagram.com/"+USERNAME;

                Uri appUri = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
                intent.setPackage("com.instagram.android");

                if (isIntentAvailable(activity, intent)) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriMobileWeb)));
                }
            }
        });
        dialog.show();
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents; the result is true
     * when at least one matches.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Values are in pixels. Nothing changes when the view's layout params are not margin params,
     * including when they are null.
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * The search stops at the first Play Store handler; the component is pinned to it so no other
     * store can take the intent. Without one, the web listing for the same package id opens
     * instead.
     */
    private static void openAppRating(Context context) {
        String appId = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);

                context.startActivity(rateIntent);
                marketFound = true;
                break;
            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            context.startActivity(webIntent);
        }
    }

    /**
     * Both buttons are hidden, so this notice closes only through back or an outside touch, and
     * only while the dialog is cancelable. The message text is parsed as HTML.
     */
    public void showBroadcasterAddFilesLimitReached(String head_text, String message_text) {

        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.swipte_to_delete_warning_icon);
        head.setVisibility(View.VISIBLE);
        head.setText(head_text);
        message.setVisibility(View.VISIBLE);
        message.setText(Html.fromHtml(message_text));
        dialog.show();
        cancel_btn.setVisibility(View.GONE);
        ok_btn.setVisibility(View.GONE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void noWhatsAppRelatedFiles(String head_text, String Desc) {

        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.swipte_to_delete_warning_icon);
        head.setVisibility(View.VISIBLE);
        head.setText(head_text);
        message.setVisibility(View.VISIBLE);
        // Desc is inserted as the format argument of noWhatsAppFiles, and the resulting string is
        // then parsed as HTML.
        message.setText(Html.fromHtml(context.getString(R.string.noWhatsAppFiles,Desc)));
        dialog.show();
        cancel_btn.setVisibility(View.GONE);
        ok_btn.setVisibility(View.GONE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Same layout as the limit notice, but the message is set as plain text, not parsed as HTML.
     */
    public void showErrorMessage(String head_text, String strMessage) {

        image_card.setVisibility(View.VISIBLE);
        image_card.setBackgroundResource(R.drawable.swipte_to_delete_warning_icon);
        head.setVisibility(View.VISIBLE);
        head.setText(head_text);
        message.setVisibility(View.VISIBLE);
        message.setText(strMessage);
        dialog.show();
        cancel_btn.setVisibility(View.GONE);
        ok_btn.setVisibility(View.GONE);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
