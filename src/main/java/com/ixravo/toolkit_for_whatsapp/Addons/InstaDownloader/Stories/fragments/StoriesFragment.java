/*
 * Fetches the stories tray for the signed-in account on an AsyncTask each time the view is created
 * and parses each entry's user into a UserObject. It then fills the list with one row per user.
 * The parsed users are kept in the static userObjectList, so other classes see the last result.
 * The host Insta_Downloader activity is told whether to show the rows, the failure state or the
 * no-stories state. openWithSession is shared with StoriesOverview, so both requests carry the
 * same cookie.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Insta_Downloader;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.utils.OverviewDialog;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models.UserObject;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils.InstaUtils;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.SharedPrefs;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recent stories of the accounts the signed-in user follows. The stories tray is fetched with the
 * session, as a post download is; each account is a row item. A tap opens its stories in
 * StoriesOverview, a long tap its profile in OverviewDialog.
 */
public class StoriesFragment extends Fragment {

    /**
     * Static and shared. It is cleared only once a tray array has been found, so a failed fetch or
     * an unreadable body keeps the previous users.
     */
    public static List<UserObject> userObjectList = new ArrayList<>();

    /**
     * Static, because the downloader stops the work through a new instance of this fragment.
     */
    private static AsyncTask<Void, Void, String> fetchTask;

    private LinearLayout storiesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stories, container, false);
        storiesList = view.findViewById(R.id.stories_list);
        // Each new view starts a fresh fetch and replaces the stored task.
        fetchTask = new FetchStoriesTray().execute();
        return view;
    }

    /**
     * cancel(true) interrupts the worker, and a cancelled AsyncTask runs onCancelled instead of
     * onPostExecute.
     */
    public void stopAllAsyncTask() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    /**
     * Opens a request that carries the session cookie, filled from the preferences when not yet
     * set, as the post download does.
     */
    static HttpURLConnection openWithSession(String url) throws java.io.IOException {
        // The ids are read from the preferences only while InstaUtils holds none, and are then set
        // there for later calls.
        if (InstaUtils.getUserId() == null)
            InstaUtils.setUserId(SharedPrefs.getStringPreference(App.getAppContext(), "userid"));
        if (InstaUtils.getSessionid() == null)
            InstaUtils.setSessionId(SharedPrefs.getStringPreference(App.getAppContext(), "sessionid"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("accept-encoding", "gzip, deflate");
        // The cookie reads ds_user_id, then sessionid, each followed by a semicolon; a value that
        // is still null is sent as the text null.
        connection.setRequestProperty("Cookie", "ds_user_id=" + InstaUtils.getUserId() +
                "; sessionid=" + InstaUtils.getSessionid() + ";");
        return connection;
    }

    private void showUsers() {
        // The rows are rebuilt from scratch, so a repeated fetch does not add duplicates.
        storiesList.removeAllViews();
        for (final UserObject user : userObjectList) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_story_user, storiesList, false);
            ((TextView) item.findViewById(R.id.story_user_name)).setText(user.getUserName());
            Glide.with(this).load(user.getImage()).circleCrop().into((ImageView) item.findViewById(R.id.story_user_pic));
            item.setOnClickListener(v -> {
                // A tap opens that user's stories in a bottom sheet, passing the name and id as
                // the arguments StoriesOverview reads.
                StoriesOverview storiesOverview = new StoriesOverview();
                Bundle args = new Bundle();
                args.putString("username", user.getUserName());
                args.putString("user_id", user.getUserId());
                storiesOverview.setArguments(args);
                storiesOverview.show(getParentFragmentManager(), "Story Overview");
            });
            item.setOnLongClickListener(v -> {
                new OverviewDialog(getActivity(), user).show();
                // Returning true consumes the long press, so the tap does not fire as well.
                return true;
            });
            storiesList.addView(item);
        }
    }

    private class FetchStoriesTray extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Any failure in the request is logged and gives a null body.
                return InstaUtils.buildResultString(openWithSession(Constants.INSTAGRAM_API_URL + "api/v1/feed/reels_tray/"));
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body) {
            // The fragment may have been removed while the request ran, and then its activity and
            // views cannot be used.
            if (!isAdded()) {
                return;
            }
            // The host must be Insta_Downloader; the cast throws otherwise.
            Insta_Downloader downloader = (Insta_Downloader) getActivity();
            try {
                // A null body from a failed request cannot be parsed either, so it takes the same
                // catch path.
                JSONArray tray = new JSONObject(body).getJSONArray("tray");
                userObjectList.clear();
                for (int i = 0; i < tray.length(); i++) {
                    JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                    // username and pk are required, and a missing one aborts the whole parse;
                    // full_name and profile_pic_url fall back to empty strings.
                    userObjectList.add(new UserObject(user.optString("full_name"), user.getString("username"),
                            user.optString("profile_pic_url"), user.getString("pk"), false));
                }
                showUsers();
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                // A parse error is reported through hidePreloader(false) and skips the empty check
                // below.
                downloader.hidePreloader(false);
                return;
            }
            // An empty tray is not an error: the host shows its no-recent-stories state instead.
            if (userObjectList.isEmpty()) {
                downloader.noRecentStories();
            } else {
                downloader.hidePreloader(true);
            }
        }
    }
}
