package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments;

import androidx.fragment.app.Fragment;

import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models.UserObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent stories of the accounts the signed-in user follows.
 */
// Unfinished until "Insta downloader: stories, story search, profile overview" (PLAN item 11)
public class StoriesFragment extends Fragment {

    public static List<UserObject> userObjectList = new ArrayList<>();

    public void stopAllAsyncTask() {
    }
}
