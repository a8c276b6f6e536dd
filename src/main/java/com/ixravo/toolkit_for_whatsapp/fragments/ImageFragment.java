/*
 * Shows the images from whichever FilesData list the shared recent/saved flag selects, scanning
 * that list if it was never read. The list's absolute paths feed the adapter, while the click
 * handler indexes the File list captured here by row position. The flag also decides whether the
 * viewer offers saving.
 */
package com.ixravo.toolkit_for_whatsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.ImageViewerActivity;
import com.ixravo.toolkit_for_whatsapp.adapters.Grid_View_Adapter_for_Stories;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;

import java.io.File;
import java.util.ArrayList;

/**
 * Page 0 of the statuses list mode: the recent (or saved) images, one per row. A tap opens the
 * image viewer as the grid does.
 */
public class ImageFragment extends Fragment {

    public ImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.st_fragment_stories, container, false);
        // Any value other than "recent" is taken as saved.
        final boolean recent = FilesData.getRecentOrSaved().equals("recent");
        final ArrayList<File> images = recent ? FilesData.getWhatsAppFilesImages() : FilesData.getSavedFilesImages();
        // An empty list gives an empty array, so the page shows no rows.
        String[] paths = new String[images.size()];
        for (int i = 0; i < paths.length; i++) paths[i] = images.get(i).getAbsolutePath();

        ListView list = view.findViewById(R.id.stories_list);
        list.setAdapter(new Grid_View_Adapter_for_Stories(getContext(), paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                // Row position maps to the same File because the paths were filled in list order.
                intent.putExtra("path", images.get(position).getAbsolutePath());
                // A saved status is not saved again onto itself.
                intent.putExtra(ImageViewerActivity.INTENT_KEY_SAVE, recent);
                intent.putExtra(ImageViewerActivity.INTENT_KEY_SHARE, true);
                startActivity(intent);
            }
        });
        return view;
    }
}
