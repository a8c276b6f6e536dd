/*
 * Shows a fixed list of eleven colours as plain square views built in code, 40 dp per side, spaced
 * by an eighth of that on every side. Binding sets a swatch's background and a click handler that
 * passes that colour to the listener, if one is set when the swatch is tapped.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches; a tap reports the swatch's colour.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The array order is the display order, and the adapter position indexes straight into it.
     */
    private final int[] colorPickerColors = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.GRAY};
    private final int swatchSize;
    private OnColorPickerClickListener onColorPickerClickListener;

    public ColorPickerAdapter(@NonNull Context context) {
        // Converts dp to pixels. At density 2.0 this gives 80 px per side, so each margin is 80 /
        // 8 = 10 px.
        swatchSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchSize / 8, swatchSize / 8, swatchSize / 8, swatchSize / 8);
        swatch.setLayoutParams(params);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int color = colorPickerColors[position];
        holder.itemView.setBackgroundColor(color);
        // The listener field is read at tap time, so it may be set after rows are bound, and a
        // null listener makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onColorPickerClickListener != null) {
                onColorPickerClickListener.onColorPickerClickListener(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.length;
    }
}
