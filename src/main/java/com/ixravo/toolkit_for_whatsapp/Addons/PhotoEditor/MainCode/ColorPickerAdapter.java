package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of colours for the text editor. Unfinished until "Photo editor" (PLAN item 12): the row has
 * no colour yet.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ColorPickerAdapter(@NonNull Context context) {
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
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
