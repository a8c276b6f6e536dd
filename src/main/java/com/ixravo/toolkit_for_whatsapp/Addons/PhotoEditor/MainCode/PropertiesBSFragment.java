/*
 * Builds the sheet in code: a horizontal swatch row from ColorPickerAdapter, then labelled opacity
 * and brush size bars that run from 0 to 100. Moving either bar reports its raw progress through
 * the Properties listener. Which callback runs depends on whether the bar is sbOpacity. The
 * listener is read on each event, so nothing is reported before setPropertiesChangeListener.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Brush colour, opacity and size sheet. Picking a colour closes it.
 */
public class PropertiesBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private Properties mProperties;
    /**
     * Kept so onProgressChanged can tell the two bars apart; the size bar is not stored, because
     * any bar that is not this one counts as size.
     */
    private SeekBar sbOpacity;

    public void setPropertiesChangeListener(Properties properties) {
        mProperties = properties;
    }

    public interface Properties {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        RecyclerView colors = new RecyclerView(context);
        colors.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(context);
        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            if (mProperties != null) {
                // The sheet is dismissed only when a listener exists; without one, a colour tap
                // does nothing.
                dismiss();
                mProperties.onColorChanged(colorCode);
            }
        });
        colors.setAdapter(colorPickerAdapter);
        sheet.addView(colors);
        sbOpacity = addBar(sheet, "Opacity", 100);
        addBar(sheet, "Brush size", 25);
        return sheet;
    }

    private SeekBar addBar(LinearLayout sheet, String label, int progress) {
        TextView title = new TextView(sheet.getContext());
        title.setText(label);
        sheet.addView(title);
        SeekBar bar = new SeekBar(sheet.getContext());
        bar.setMax(100);
        // The progress is set before the listener is attached, so the starting values of 100 and
        // 25 are not reported.
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        sheet.addView(bar);
        return bar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mProperties == null) {
            return;
        }
        if (seekBar == sbOpacity) {
            mProperties.onOpacityChanged(progress);
        } else {
            mProperties.onBrushSizeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
