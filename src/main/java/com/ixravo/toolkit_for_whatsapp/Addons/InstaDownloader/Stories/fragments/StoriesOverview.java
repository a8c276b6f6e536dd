/*
 * Bottom sheet that loads one user's current story items through the shared session request and
 * takes the first listed video or image version of each. It shows one thumbnail row per story. The
 * heading starts as the username and is replaced by an error or empty message if the fetch fails
 * or finds nothing. Each row's Save button downloads that story in its own AsyncTask into the
 * stories folder and adds the file to the recent gallery. It then marks the button Saved.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models.StoryModel;
import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.utils.InstaUtils;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.Utils.RecentGalleryRefresher;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Current stories of one user, given by the "username" and "user_id" arguments. Each story is
 * saved into the stories folder by its Save button.
 */
public class StoriesOverview extends BottomSheetDialogFragment {

    private TextView head;
    private LinearLayout storiesList;
    /**
     * Kept for naming saved files; SaveStory reads it on its background thread.
     */
    private String username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stories_overview, container, false);
        head = view.findViewById(R.id.stories_overview_head);
        storiesList = view.findViewById(R.id.stories_overview_list);
        // The arguments must hold both keys; StoriesFragment sets both.
        username = getArguments().getString("username");
        head.setText(username);
        // The fetch is neither stored nor cancelled; onPostExecute checks isAdded instead.
        new FetchStories().execute(getArguments().getString("user_id"));
        return view;
    }

    private void showStories(List<StoryModel> stories) {
        // Rows are appended to the freshly inflated list from this view's single fetch.
        for (final StoryModel story : stories) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_story, storiesList, false);
            Glide.with(this).load(story.getUrl()).into((ImageView) item.findViewById(R.id.story_thumbnail));
            final TextView save = item.findViewById(R.id.story_save);
            // The application context is not tied to the sheet, so the save can still finish and
            // show its toast after the sheet closes.
            save.setOnClickListener(v -> new SaveStory(getContext().getApplicationContext(), save).execute(story));
            storiesList.addView(item);
        }
    }

    private class FetchStories extends AsyncTask<String, Void, List<StoryModel>> {

        @Override
        protected List<StoryModel> doInBackground(String... userId) {
            try {
                String body = InstaUtils.buildResultString(StoriesFragment.openWithSession(
                        Constants.INSTAGRAM_API_URL + "api/v1/feed/user/" + userId[0] + "/reel_media/"));
                JSONArray items = new JSONObject(body).getJSONArray("items");
                List<StoryModel> stories = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // media_type 2 is a video; pictures come in image_versions2
                    boolean isVideo = item.optInt("media_type") == 2;
                    // Only the first entry of each list is used. For example, an item with
                    // media_type 2 takes video_versions[0].url and is saved as .mp4; any other
                    // type takes image_versions2.candidates[0].url and is saved as .jpg.
                    JSONArray versions = isVideo ? item.getJSONArray("video_versions")
                            : item.getJSONObject("image_versions2").getJSONArray("candidates");
                    // A story missing its list or url throws and fails the whole fetch, not just
                    // that story.
                    stories.add(new StoryModel(versions.getJSONObject(0).getString("url"), isVideo));
                }
                return stories;
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, App.getAppContext());
                e.printStackTrace();
                // null signals an error, while an empty list means the user has no stories.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<StoryModel> stories) {
            if (!isAdded()) {
                return;
            }
            if (stories == null) {
                head.setText(getString(R.string.some_error));
            } else if (stories.isEmpty()) {
                head.setText("No stories found");
            } else {
                showStories(stories);
            }
        }
    }

    private class SaveStory extends AsyncTask<StoryModel, Void, File> {

        private final Context context;
        private final TextView button;

        SaveStory(Context context, TextView button) {
            this.context = context;
            this.button = button;
        }

        @Override
        protected File doInBackground(StoryModel... story) {
            // If the folder cannot be created, the failure shows up as an exception when the file
            // is opened below.
            File folder = new File(Constants.INSTADOWNLOADER_STORIES_FILES_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file is named with the username, a dash, the millisecond time and an extension
            // chosen by the media type.
            File file = new File(folder, username + "-" + System.currentTimeMillis() + (story[0].isVideo() ? ".mp4" : ".jpg"));
            try (InputStream input = new URL(story[0].getUrl()).openStream();
                 OutputStream output = new FileOutputStream(file)) {
                // Copies in 8 KB blocks until read returns -1 at the end of the stream.
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, context);
                e.printStackTrace();
                // The partial file is deleted, so a failed download leaves nothing behind.
                file.delete();
                return null;
            }
            // The gallery refresh is separate: its failure is logged, but the saved file still
            // counts as a success.
            try {
                new RecentGalleryRefresher().addToRecents(context, file);
            } catch (Exception e) {
                CrashReport.convertAndWriteExceptionToCrashReport(e, context);
                e.printStackTrace();
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // null means the download failed.
            if (file != null) {
                button.setText("Saved");
                Toast.makeText(context, "Saved to " + file.getParent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.some_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
