package com.ixravo.toolkit_for_whatsapp.fragments;

import androidx.fragment.app.Fragment;

// Unfinished until "Statuses: browse, view, save and share WhatsApp statuses" (PLAN item 4)
public class VideoFragment extends Fragment {

    public VideoFragment() {
    }
}
