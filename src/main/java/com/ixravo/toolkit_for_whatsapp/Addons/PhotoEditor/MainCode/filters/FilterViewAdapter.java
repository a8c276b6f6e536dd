/*
 * Lists every PhotoFilter value as a row built in code, with a 64 dp image on top and the name
 * beneath. Each bind runs the filter over one shared preview bitmap, decoded from a placeholder
 * drawable when the first row is created. A tap passes the filter to the listener.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoFilter;
import com.ixravo.toolkit_for_whatsapp.R;

/**
 * One row per filter: a small picture with the filter on it, and its name.
 */
public class FilterViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FilterListener mFilterListener;
    /**
     * The enum order is the row order.
     */
    private final PhotoFilter[] mFilters = PhotoFilter.values();
    private Bitmap mPreview;

    public FilterViewAdapter(FilterListener filterListener) {
        mFilterListener = filterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
        row.addView(new TextView(parent.getContext()));
        // The preview is decoded once and shared by all rows. It is ready before any bind, because
        // onCreateViewHolder always runs first.
        if (mPreview == null) {
            mPreview = BitmapFactory.decodeResource(parent.getResources(), R.drawable.image_placeholder);
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Child 0 is the image and child 1 the text, the order in which onCreateViewHolder adds
        // them.
        LinearLayout row = (LinearLayout) holder.itemView;
        // For the label, each underscore in the enum name becomes a space.
        PhotoFilter filter = mFilters[position];
        ((ImageView) row.getChildAt(0)).setImageBitmap(filter.apply(mPreview));
        ((TextView) row.getChildAt(1)).setText(filter.name().replace('_', ' '));
        row.setOnClickListener(v -> mFilterListener.onFilterSelected(filter));
    }

    @Override
    public int getItemCount() {
        return mFilters.length;
    }
}
