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
import com.ixravo.toolkit_for_whatsapp.activity.VideoViewerActivity;
import com.ixravo.toolkit_for_whatsapp.adapters.Grid_View_Adapter_for_Stories;
import com.ixravo.toolkit_for_whatsapp.data.FilesData;

import java.io.File;
import java.util.ArrayList;

/**
 * Page 1 of the statuses list mode: the recent (or saved) videos, one per row. A tap opens the
 * video viewer as the grid does.
 */
public class VideoFragment extends Fragment {

    public VideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.st_fragment_stories, container, false);
        final boolean recent = FilesData.getRecentOrSaved().equals("recent");
        final ArrayList<File> videos = recent ? FilesData.getWhatsAppFilesVideos() : FilesData.getSavedFilesVideos();
        String[] paths = new String[videos.size()];
        for (int i = 0; i < paths.length; i++) paths[i] = videos.get(i).getAbsolutePath();

        ListView list = view.findViewById(R.id.stories_list);
        list.setAdapter(new Grid_View_Adapter_for_Stories(getContext(), paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Intent intent = new Intent(getContext(), VideoViewerActivity.class);
                // The position indexes the same FilesData list, for the viewer's previous/next.
                intent.putExtra("position", position);
                intent.putExtra("path", videos.get(position).getAbsolutePath());
                // A saved status is not saved again onto itself.
                intent.putExtra(VideoViewerActivity.INTENT_KEY_SAVE, recent);
                intent.putExtra(VideoViewerActivity.INTENT_KEY_SHARE, true);
                startActivity(intent);
            }
        });
        return view;
    }
}
