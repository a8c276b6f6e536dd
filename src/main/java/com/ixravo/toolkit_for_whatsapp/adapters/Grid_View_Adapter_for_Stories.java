/*
 * Binds an array of story file paths to grid cells for an AdapterView. Each cell shows the path,
 * loads the file into its thumbnail with Glide, and shows a play symbol for items judged to be
 * videos. The constructor also installs a CrashReportListener as the default uncaught-exception
 * handler.
 */
package com.ixravo.toolkit_for_whatsapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;

import java.io.File;

public class Grid_View_Adapter_for_Stories extends BaseAdapter {

    Typeface customFont;
    private Context context;
    private String[] FilesARR = null;

    public Grid_View_Adapter_for_Stories(Context context, String[] filesArray) {
        this.context = context;
        this.FilesARR = filesArray;

        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(context));
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if the adapter was built with a null array.
        return FilesARR.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A new view is inflated only when there is none to reuse; a recycled view is bound again
        // below to the file at this position.
        if (view == null) {
            view = mInflater.inflate(R.layout.grid_item_for_stories, null);
        }

            ImageView image = view.findViewById(R.id.gridImage);
            TextView playTV = view.findViewById(R.id.playSymbol);
            TextView path = view.findViewById(R.id.path);

            String file_path = FilesARR[i];
            path.setText(file_path);

            // Any path containing mp4 anywhere counts as a video, so a .jpg inside a folder named
            // mp4s gets the play symbol too.
            boolean isVideo = file_path.contains("mp4");
            if (isVideo) {
                playTV.setVisibility(View.VISIBLE);
                // Videos load without cropping, while images below are center-cropped to fill the
                // cell.
                Glide
                        .with(context)
                        .load(new File(file_path))
                        .into(image);
            } else {
                playTV.setVisibility(View.GONE);
                Glide
                        .with(context)
                        .load(new File(file_path))
                        .centerCrop()
                        .into(image);
            }

        return view;
    }

}
