/*
 * Shows a dialog with an Instagram user's name, picture, verified badge and biography, and links
 * out to that profile. onCreate shows the spinner and starts RequestInstagramAPI, which fetches
 * the profile JSON for the username. On success, its UI callback fills the badge and biography and
 * starts RequestProfileInstagramAPI with the HD picture URL. That second task stores the decoded
 * image in the shared bitmap field. Once that field is non-null, the task swaps the image's click
 * handler for one that saves the bitmap to a private file and opens ViewProfileActivity.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.ApiUtils_InstaDownloader;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.ViewProfileActivity;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.data.retrofit_insta_downloader.response.IntagramProfileResponse;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models.UserObject;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class OverviewDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity activity;
    private ImageView imageView;
    private TextView userText;
    private String link = null;
    /**
     * Set by the first constructor or by RequestProfileInstagramAPI; while null, tapping the image
     * only shows a toast, and the later click handler checks it again before opening the profile
     * screen.
     */
    private Bitmap bitmap = null;
    TextView verifiedTV, biographyTV;
    private ProgressBar progressBar;
    private String username;
    private ImageView user_profile_picImage;
    private Button openInsta;
    Typeface customFont_M, customFont_R;
    /**
     * Chooses the picture source in onCreate: true shows the bitmap given to the constructor,
     * false loads the image URL with Glide. The UserObject constructor leaves it false.
     */
    private Boolean isMe = false;
    boolean isVerified;
    private UserObject object;
    private String image;
    String biography;
    private String userId;
    private Boolean isFave = false;

    /**
     * Used when a bitmap is already at hand; image and userId stay null here, so the user_id extra
     * later sent to ViewProfileActivity is null.
     */
    public OverviewDialog(Activity activity,  Bitmap bitmap, String username, Boolean isMe) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
        this.username = username;
        this.isMe = isMe;
    }

    /**
     * Copies the picture URL, username, favourite flag and user id out of the UserObject; object
     * must not be null since its getters are called at once.
     */
    public OverviewDialog(Activity activity, UserObject object) {
        super(activity);
        this.activity = activity;
        this.object = object;
        this.image = object.getImage();
        this.username = object.getUserName();
        this.isFave = object.getFaved();
        this.userId = object.getUserId();

        // Installs a CrashReportListener as the default uncaught-exception handler for every
        // thread in the process, replacing any earlier one, each time this constructor runs.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(activity.getApplicationContext()));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_prof_overview);

        imageView = findViewById(R.id.overview_image);
        openInsta = findViewById(R.id.overview_button);
        userText = findViewById(R.id.overview_username);
        progressBar = findViewById(R.id.loading_overview_image);
        user_profile_picImage = findViewById(R.id.user_profile_picImage);

        customFont_M = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        customFont_R = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_regular.ttf");

        verifiedTV = findViewById(R.id.isVerfied);
        biographyTV = findViewById(R.id.biography);

        userText.setTypeface(customFont_M);
        openInsta.setTypeface(customFont_M);

        // Made visible here and hidden only by the request tasks' UI callbacks.
        progressBar.setVisibility(View.VISIBLE);

        // The profile request runs asynchronously alongside the Glide loads below, so which
        // finishes first is not fixed.
        new RequestInstagramAPI(ApiUtils_InstaDownloader.getUsernameUrl(username)).execute();

        if (!isMe) {
            // thumbnail(0.2f) makes Glide show a copy at a fifth of full size while the full image
            // loads; the round avatar uses the same URL with circleCrop.
            Glide.with(activity).load(image).thumbnail(0.2f).into(imageView);
            Glide.with(activity).load(image).circleCrop().into(user_profile_picImage);
        }else{
            // Here the passed-in bitmap is shown directly and also fed to Glide for the round
            // avatar.
            imageView.setImageBitmap(bitmap);
            Glide.with(activity).load(bitmap).circleCrop().into(user_profile_picImage);
        }

        userText.setText(username);

        openInsta.setOnClickListener(this);
        // This listener is replaced by RequestProfileInstagramAPI once a downloaded bitmap
        // arrives.
        imageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.overview_button:
                String appUrl = "http://instagram.com/_u/" + username;
                String url = "http://instagram.com/" + username;
                Uri appUri = Uri.parse(appUrl);
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, appUri);

                // Pinning the package limits resolution to the Instagram app, so isIntentAvailable
                // tells whether that app can open the link.
                instagramIntent.setPackage("com.instagram.android");
                if (isIntentAvailable(activity, instagramIntent)) {
                    activity.startActivity(instagramIntent);
                } else {
                    // Without the app, a plain VIEW intent lets any installed handler open the web
                    // profile.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }
                break;
            case R.id.overview_image:
                // Only reached before the download handler replaces this listener; with a bitmap
                // already set by the first constructor, a tap does nothing.
                if (bitmap == null) {
                    Toast.makeText(activity, "Hang tight! Loading", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY, the flag startActivity
     * applies to implicit intents; an empty list means starting it would throw
     * ActivityNotFoundException.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes to the
     * app-private file myImage, replacing earlier content. Returns that name, or null if any step
     * throws, after logging the exception to the crash report. Every call reuses the same name, so
     * only the last saved image is kept.
     */
    public String createImageFromBitmap(Context context, Bitmap bitmap) {
        String fileName = "myImage";//no .png or .jpg needed
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fo.write(bytes.toByteArray());
            // remember close file output
            fo.close();
        } catch (Exception e) {

            CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());

            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }


    /**
     * Downloads the image at url on a background thread into the dialog's bitmap field, then shows
     * it and enables opening ViewProfileActivity; the String result is always null.
     */
    private class RequestProfileInstagramAPI extends AsyncTask<Void, String, String> {
        String url = "";
        HttpURLConnection connection = null;

        public RequestProfileInstagramAPI(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... voids) {


            connection = null;
            try {
                URL pictureUrl = new URL(url);
                connection = (HttpURLConnection) pictureUrl.openConnection();
                connection.connect();

                // decodeStream returns null for data it cannot decode, and an IOException leaves
                // bitmap unchanged; onPostExecute branches on whatever bitmap then holds.
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());

            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the UI thread, where runOnUiThread runs the Runnable
            // at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {


                    // With no bitmap, the view and click listener stay unchanged and only the
                    // spinner is hidden.
                    if (bitmap != null) {

                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);


                        // Replaces the listener set in onCreate, so onClick's toast branch no
                        // longer fires for the image.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (bitmap != null) {
                                    Intent nextScreen = new Intent(activity, ViewProfileActivity.class);
                                    nextScreen.putExtra("username", username);
                                    nextScreen.putExtra("user_id", userId);
                                    // The bitmap is written to myImage before the activity starts,
                                    // and the dialog is dismissed afterward.
                                    createImageFromBitmap(activity, bitmap);
                                    activity.startActivity(nextScreen);
                                    dismiss();
                                }
                            }
                        });

                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    link = null;
                }

            });

        }
    }

    /**
     * Fetches the profile body for a username URL as a string in the background and, on the UI
     * thread, parses it with Gson into IntagramProfileResponse to fill the dialog.
     */
    private class RequestInstagramAPI extends AsyncTask<Void, String, String> {
        String url = "";

        public RequestInstagramAPI(String url) {
            // Every URL gets ?__a=1 appended, so callers pass one without a query string; a URL
            // ending in /someuser/ becomes one ending in /someuser/?__a=1.
            this.url = url + "?__a=1";
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Create a new HttpClient and GET request
            HttpClient httpclient = new DefaultHttpClient();
            System.out.println("Requesting URL: " + url);
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
            httpGet.setHeader("Accept", "*/*");

            try {
                // Execute HTTP GET request
                HttpResponse response = httpclient.execute(httpGet);

                // The body is read whatever the HTTP status, so an error page also reaches
                // onPostExecute and is handled by the parse catch or the graphql check.
                String responseString = EntityUtils.toString(response.getEntity());

                return responseString;


            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getContext());

                e.printStackTrace();
                // null tells onPostExecute the request failed; it then hides the spinner and shows
                // the some_error toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body) {
            super.onPostExecute(body);
            if (body != null){

                try {

                    Log.e("response", body.toString());

                    // Malformed JSON makes Gson throw; the catch below then hides the spinner and
                    // shows Couldn't load information as the biography.
                    IntagramProfileResponse response = new Gson().fromJson(body.toString(), IntagramProfileResponse.class);

                    // The badge, biography and picture download are handled only with both graphql
                    // and user present; otherwise nothing else changes here.
                    if (response.getGraphql()!= null  && response.getGraphql().getUser() != null) {
                        String url = response.getGraphql().getUser().getProfilePicUrlHd();

                        isVerified = response.getGraphql().getUser().getIsVerified();
                        biography = response.getGraphql().getUser().getBiography();

                        System.out.println("isVerified: " + isVerified + "\n" + "biography: " + biography);

                        if (isVerified) {
                            verifiedTV.setVisibility(View.VISIBLE);
                            System.out.println(" Verified account");
                        } else {
                            verifiedTV.setVisibility(View.GONE);
                            System.out.println(" not Verified account");
                        }

                        // A null or empty biography hides the text view instead of showing a blank
                        // line.
                        if (biography != null && !biography.isEmpty()) {
                            biographyTV.setVisibility(View.VISIBLE);
                            biographyTV.setText(biography);
                        }else{
                            biographyTV.setVisibility(View.GONE);
                        }



                        // Chained here so the picture download starts only after the profile
                        // parsed; hiding the spinner is then left to that task.
                        new RequestProfileInstagramAPI(url).execute();
                    }


                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                    biographyTV.setVisibility(View.VISIBLE);
                    biographyTV.setText("Couldn't load information");
                }
            }else{
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), getContext().getString(R.string.some_error), Toast.LENGTH_LONG).show();
            }

        }
    }


}
