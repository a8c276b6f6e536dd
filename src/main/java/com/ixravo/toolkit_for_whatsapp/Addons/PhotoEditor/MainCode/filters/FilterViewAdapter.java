package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.filters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Unfinished until "Photo editor" (PLAN item 12): the list has no filter yet.
 */
public class FilterViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public FilterViewAdapter(FilterListener filterListener) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
