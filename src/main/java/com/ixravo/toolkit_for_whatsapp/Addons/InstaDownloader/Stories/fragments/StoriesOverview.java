package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.fragments;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Current stories of one user, given by the "username" and "user_id" arguments.
 */
// Unfinished until "Insta downloader: stories, story search, profile overview" (PLAN item 11)
public class StoriesOverview extends BottomSheetDialogFragment {
}
