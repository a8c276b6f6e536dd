/*
 * Fills the home screen's quick-access grid from an array of tool labels. Each cell shows its
 * label and a logo that setLogo picks by matching the label against Constants. Its click handler
 * passes the label and the clicked view to HomeActivity.openActivityFromRecents.
 */
package com.ixravo.toolkit_for_whatsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;
import com.ixravo.toolkit_for_whatsapp.activity.HomeActivity;

import me.grantland.widget.AutofitTextView;

public class QuickAccessGridAdapter extends BaseAdapter {

    RelativeLayout grid_item_RL;
    View grid;
    private final Context mContext;
    private final String[] ActivitiesList;

    public QuickAccessGridAdapter(Context context, String[] activities) {
        super();
        mContext = context;
        // Keeps the caller's array itself; getCount and each cell read it directly, so its length
        // sets the number of cells.
        ActivitiesList = activities;
    }

    public int getCount() {
        return ActivitiesList.length;
    }

    public long getItemId(int position) {
        // All items share id 0, so ids do not tell cells apart; position is the only handle.
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A view is inflated only when none is recycled. Text, logo and click handler are set on
        // either, so a recycled convertView shows this position's tool.
        if (convertView == null) {
            grid = new View(mContext);
            grid = layoutInflater.inflate(R.layout.recents_grid, null);
        } else {
            grid = convertView;
        }
        AutofitTextView textView = grid.findViewById(R.id.grid_text);
        ImageView imageView = grid.findViewById(R.id.grid_image);
        textView.setText(ActivitiesList[position]);
        setLogo(ActivitiesList[position], imageView);

        // grid and grid_item_RL are fields overwritten by each getView call. The click handler
        // reads the label through the final position it captured, and grid's context must be a
        // HomeActivity or the cast throws ClassCastException.
        grid_item_RL = grid.findViewById(R.id.grid_item_RL);
        grid_item_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)grid.getContext()).openActivityFromRecents(ActivitiesList[position], view);
            }
        });

        return grid;
    }



    public void setLogo(String label, ImageView imageView) {
        // Compares with the constant on the left, so a null label matches nothing instead of
        // throwing; a label matching no constant leaves the ImageView as it was.
        if (Constants.BROADCASTER_ACTIVITY_LABEL.equals(label)) {
            Glide.with(mContext).load(R.drawable.broadcaster_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_DP_EDITOR_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.dpeditor_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_INSTA_DOWNLOADER_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.instadownloader_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_MEMORY_MANAGER_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.memory_manager_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_MY_FILES_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.myfiles_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_PHOTO_EDITOR_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.photoeditor_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_STICKER_MAKER_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.sticker_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_VIDEO_TRIMMER_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.videotrimmer_logo_black).into(imageView);
        } else if (Constants.QUICKACCESS_WHATSAPP_STATUS_Activity.equals(label)) {
            Glide.with(mContext).load(R.drawable.wa_status_logo_black).into(imageView);
        }

    }
}
