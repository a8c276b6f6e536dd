/*
 * Signs a user in to Instagram inside an embedded WebView and keeps the resulting session for
 * later requests. The WebView opens the login page, and each resource load reads the cookie store
 * for sessionid, csrftoken and ds_user_id. Once all three are present they go to InstaUtils and
 * isSessionid is raised. The next page finish saves them to preferences, destroys the WebView and
 * starts GetUserInfo, which fetches the profile with those cookies off the UI thread and, when the
 * reply parses, opens Insta_Downloader.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils.InstaUtils;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramOfficalLoginActivity extends AppCompatActivity {

    /**
     * Read from a string resource in initUI. A link equal to it, ignoring case, is loaded directly
     * by the WebView instead of being left to the default handling.
     */
    private String redirect_url;

    private WebView mWebView;
    /**
     * Start page: the web base URL with accounts/login/ appended, loaded at the end of
     * startWebView.
     */
    private String mURL = Constants.INSTAGRAM_WEB_URL + "accounts/login/";

    private Toolbar toolbar;
    /**
     * Overwritten on every resource load, so it holds the cookie header of whichever URL last
     * loaded when the session is detected.
     */
    private String cookies;

    /**
     * Raised by onLoadResource once all three cookies are seen and read in onPageFinished. Nothing
     * here resets it.
     */
    private Boolean isSessionid = false;

    /**
     * Ensures the cookie store is wiped only on the first page start of this screen.
     */
    private boolean isCookiesCleared = false;

    /**
     * Never reassigned here, so the "username" pref saved in onPageFinished is the empty string.
     */
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, uncaught exceptions on threads without their own handler go to
        // CrashReportListener.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));
        setContentView(R.layout.activity_instagram_offical_login);

        // Asks for dark status bar icons to suit a light background.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initUI();

    }

    public void initUI() {

        redirect_url = getResources().getString(R.string.redirect_url);

        mWebView = findViewById(R.id.webview);
        // Drops any earlier login's history, form data and cache. Cookies are removed separately
        // when the first page starts.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        // Set before startWebView calls loadUrl, so the first page already loads with JavaScript
        // on.
        mWebView.getSettings().setJavaScriptEnabled(true);

        startWebView();

    }

    private void startWebView() {

        mWebView.setWebViewClient(new WebViewClient() {

            // If you will not use this method url links are open in new browser not in webview
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("InstagramLogin", "shouldOverrideUrlLoading: " + url);

                //Check webview url is equal to our url.
                if (url.equalsIgnoreCase(redirect_url)) {
                    try {
                        view.loadUrl(url);
                    }catch (Exception ex) {
                        // A failure is logged to the crash report, and true is still returned.
                        CrashReport.convertAndWriteExceptionToCrashReport(ex, getApplicationContext());
                        Log.e("WebViewClient", "shouldOverrideUrlLoading: " + ex);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            // Clear cookies when the first page starts loading. Later pages of the login (a
            // challenge or a second factor) keep the csrf and session cookies set so far.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!isCookiesCleared) {
                    CookieManager.getInstance().removeAllCookies(null);
                    isCookiesCleared = true;
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(isSessionid) {
                    // These values come from InstaUtils, which onLoadResource filled when it
                    // raised isSessionid.
                    SharedPrefs.savePref("username", username);
                    SharedPrefs.savePref("user_id", InstaUtils.getUserId());
                    SharedPrefs.savePref("token", InstaUtils.getSessionid());
                    SharedPrefs.savePref("profile_pic", "");

                    // The same session is also stored through setStringPreference under the keys
                    // cooki, csrf, sessionid and userid, with an empty username.
                    SharedPrefs.setStringPreference(App.getAppContext(), InstaUtils.getCookies(), "cooki");
                    SharedPrefs.setStringPreference(App.getAppContext(), InstaUtils.getCsrf(), "csrf");
                    SharedPrefs.setStringPreference(App.getAppContext(), InstaUtils.getSessionid(), "sessionid");
                    SharedPrefs.setStringPreference(App.getAppContext(), InstaUtils.getUserId(), "userid");
                    SharedPrefs.setStringPreference(App.getAppContext(), "", "username");

                    // The WebView is torn down before the profile request starts, so from here
                    // only GetUserInfo decides whether to navigate on or close the screen.
                    mWebView.destroy();
                    mWebView = null;

                    // The request runs on a background thread, and its result comes back through
                    // onPostExecute.
                    new GetUserInfo(InstaUtils.getUserId()).execute();
                }

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                cookies = CookieManager.getInstance().getCookie(url);
                try {
                    System.out.println("URL: " + url);
                    // getCookie reads the store again for this same URL. The secret values are
                    // printed only as a presence marker.
                    String SESSION_ID = getCookie(url, "sessionid");
                    System.out.println("SESSION_ID: " + (SESSION_ID != null ? "<present>" : null));

                    String COOKIE_TOKEN = getCookie(url, "csrftoken");
                    System.out.println("COOKIE_TOKEN: " + (COOKIE_TOKEN != null ? "<present>" : null));

                    String USER_ID = getCookie(url, "ds_user_id");
                    System.out.println("USER_ID: " + USER_ID);

                    // All three cookies are required. For example, if csrftoken appears on the
                    // first page but sessionid only appears after the form is submitted, the flag
                    // stays false until then.
                    if(SESSION_ID != null && COOKIE_TOKEN != null && USER_ID != null) {
                        isSessionid = true;
                       InstaUtils.setSessionId(SESSION_ID);
                       InstaUtils.setUserId(USER_ID);
                       InstaUtils.setCookies(cookies);
                       // The CSRF token is handed over together with the full cookie header.
                       InstaUtils.setCsrf(COOKIE_TOKEN,cookies);

                    }
                } catch (Exception e) {
                    // Catches anything thrown while reading cookies, such as an index error from
                    // getCookie when a matching segment has no '='.
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error description is only shown as a toast; the page is not reloaded.
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }

            // Show load errors to the user
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        // Load your url here.
        mWebView.loadUrl(mURL);
    }

    /**
     * Returns null when the store has nothing for siteName or no segment contains cookieName. For
     * example, "csrftoken=abc; sessionid=xyz" with "sessionid" matches " sessionid=xyz" and yields
     * "xyz".
     */
    public String getCookie(String siteName, String cookieName) {
        String cookieValue = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }
        // Cookie names are matched by substring, so the first segment whose text contains
        // cookieName wins. The value is the text between the first and second '=' of that segment.
        String[] cookiePairs = cookies.split(";");
        for (String cookiePair : cookiePairs) {
            if (cookiePair.contains(cookieName)) {
                String[] nameAndValue = cookiePair.split("=");
                // A value that itself contains '=' is cut short: "a=b=c" gives "b".
                cookieValue = nameAndValue[1];
                break;
            }
        }
        return cookieValue;
    }

    /**
     * Fetches the signed-in user's profile by numeric id, records it and moves on to the
     * downloader, or closes this screen on failure.
     */
    private class GetUserInfo extends AsyncTask<Void, String, String> {

        String url = Constants.INSTAGRAM_API_URL + "api/v1/users/";
        String userid = "";
        String end_url = "/info/";
        String final_url = "";

        public GetUserInfo(String userid) {
            this.userid = userid;
            // For user id 123 this becomes INSTAGRAM_API_URL + "api/v1/users/123/info/".
            final_url = url + userid + end_url;
            System.out.println("url123:" + final_url);
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(final_url);
            // Presents the request as coming from a mobile client rather than a browser.
            get.setHeader("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+");
            get.setHeader("Accept", "*/*");
            // The profile is answered only for a signed-in user, so the session just captured goes
            // with the request.
            get.setHeader("Cookie", InstaUtils.getCookies());
            // The CSRF token captured alongside the cookies is sent as its own header.
            get.setHeader("X-CSRFToken", InstaUtils.getCsrf());

            try {
                HttpResponse response = client.execute(get);
                // The whole body is read as text whatever the status code, so an error reply still
                // reaches onPostExecute and is parsed there.
                String result = EntityUtils.toString(response.getEntity());
                return result;

            } catch (IOException e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                e.printStackTrace();
                // A null result sends onPostExecute to its error branch.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            System.out.println("USER DETAILS RESPONSE: " + response);
            // Login completes even when the response has no "user" object. A JSONException or
            // IOException from parsing or addUserDetails skips both setting isLogin and the
            // navigation; the WebView is gone by then, so this screen closes with a notice and the
            // sign-in can be tried again.
            if (response != null) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    Log.d("response", rootObject.toString());
                    if (rootObject.has("user")) {
                        JSONObject user = rootObject.getJSONObject("user");
                        // A missing username or picture URL is stored as an empty string.
                        Instadownloader_JSON.addUserDetails(user.has("username") ? user.getString("username") : "", user.has("profile_pic_url") ? user.getString("profile_pic_url") : "");
                    }
                    Intent intent = new Intent(InstagramOfficalLoginActivity.this, Insta_Downloader.class);
                    SharedPrefs.savePref("isLogin", true);
                    // NEW_TASK with CLEAR_TOP brings up the downloader over a cleared stack, and
                    // isNewLogin tells it the session is fresh.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isNewLogin", true);
                    try {
                        // A failure to record the last login is only logged, and navigation still
                        // goes ahead.
                        Instadownloader_JSON.addLastLogin();
                    } catch (IOException | JSONException ex) {
                        CrashReport.convertAndWriteExceptionToCrashReport(ex, getApplicationContext());
                        ex.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_SHORT).show();
                    startActivity(intent);

                } catch (JSONException | IOException e) {
                    CrashReport.convertAndWriteExceptionToCrashReport(e, getApplicationContext());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error in getting user details - LOGIN", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // The same notice as a parse failure is shown; with the WebView gone, closing is
                // the only way out.
                Toast.makeText(getApplicationContext(), "Error in getting user details - LOGIN", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
