/*
 * Pages through files chosen in a grid, showing pictures and GIFs, videos with tap-to-play, or an
 * unknown-file icon, and keeps the header set to the name of the file on screen.
 */
package com.ixravo.toolkit_for_whatsapp.activity.FileViewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;

import java.io.File;

/**
 * Pages through the files of the My Files grid (ViewFiles_GridView.files_arr), starting at the
 * "position" extra. Pictures and GIFs show through Glide, videos play in a VideoView that starts
 * and pauses on tap, and any other file gets a plain page with the unknown-type icon. The header
 * names the file on screen. Back returns to the grid.
 */
public class All_Format_File_Viewer extends AppCompatActivity {

    ViewPager pager;
    TextView headerText;
    /**
     * The same array the grid set, not a copy; positions from the pager index into it.
     */
    File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_format_file_viewer);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(this));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The grid sets the array just before it starts this screen.
        files = ViewFiles_GridView.files_arr;
        headerText = findViewById(R.id.header_text);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FilesPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                headerText.setText(files[position].getName());
            }
        });
        // Defaults to the first file; the value must lie within files.
        int position = getIntent().getIntExtra("position", 0);
        // false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(position, false);
        // Set here too, so the header is right from the start whether or not the pager reports a
        // page selection.
        headerText.setText(files[position].getName());
    }

    private class FilesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own view, as instantiateItem returns it, so identity is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the page is added to the container once it is set up.
            View page = getLayoutInflater().inflate(R.layout.broadcaster_slider, container, false);
            ImageView image = page.findViewById(R.id.image);
            VideoView video = page.findViewById(R.id.audioPlayerContainer);
            TextView play = page.findViewById(R.id.play_button);
            File file = files[position];
            String name = file.getName().toLowerCase();
            // Text after the last dot. With no dot, lastIndexOf gives -1 and the whole name is
            // used, so "readme" falls to the unknown page; "Photo.JPG" gives "jpg".
            String ext = name.substring(name.lastIndexOf(".") + 1);

            // matches needs the whole extension to equal one alternative, so "jpgx" does not
            // match.
            if (ext.matches("jpg|jpeg|png|webp|gif")) {
                Glide.with(All_Format_File_Viewer.this).load(file).fitCenter().placeholder(R.drawable.image_placeholder).into(image);
            } else if (ext.matches("mp4|wmv|3gp")) {
                // These views are made visible only on video pages; other pages leave them as the
                // layout sets them.
                video.setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                video.setVideoURI(Uri.fromFile(file));
                // One listener for both the button and the video: a tap pauses and shows the
                // button while playing, and otherwise starts playback and hides it.
                View.OnClickListener playOrPause = v -> {
                    if (video.isPlaying()) {
                        video.pause();
                        play.setVisibility(View.VISIBLE);
                    } else {
                        video.start();
                        play.setVisibility(View.GONE);
                    }
                };
                play.setOnClickListener(playOrPause);
                video.setOnClickListener(playOrPause);
            } else {
                Glide.with(All_Format_File_Viewer.this).load(R.drawable.unknown_big).fitCenter().into(image);
            }
            container.addView(page);
            return page;
        }
    }
}
