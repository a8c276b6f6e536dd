/*
 * Shows ToolType values in enum order as padded text rows built in code, and a tap reports the
 * tool. The list is fixed at construction from the static EditImageActivity.isEditingForSticker
 * flag.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.tools;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.EditImageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The row of editing tools. The sticker editor has no filter, since its picture is only a
 * background.
 */
public class EditingToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Copied into an ArrayList because the list from Arrays.asList is fixed-size, and remove on it
     * would throw UnsupportedOperationException.
     */
    private final List<ToolType> mToolList = new ArrayList<>(Arrays.asList(ToolType.values()));
    private final OnItemSelected mOnItemSelected;

    public EditingToolsAdapter(OnItemSelected onItemSelected) {
        mOnItemSelected = onItemSelected;
        // The flag is read only once, here, so changing it later leaves this adapter's list as it
        // was.
        if (EditImageActivity.isEditingForSticker) {
            mToolList.remove(ToolType.FILTER);
        }
    }

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tool = new TextView(parent.getContext());
        // Converts 16 dp to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        tool.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(tool) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ToolType toolType = mToolList.get(position);
        // BRUSH is shown as Brush: the first letter is kept and the rest is lower-cased.
        String name = toolType.name();
        ((TextView) holder.itemView).setText(name.charAt(0) + name.substring(1).toLowerCase());
        holder.itemView.setOnClickListener(v -> mOnItemSelected.onToolSelected(toolType));
    }

    @Override
    public int getItemCount() {
        return mToolList.size();
    }
}
