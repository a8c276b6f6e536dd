// Stand-in for ColorPickerPopup (top.defaults.colorpicker), which no registry serves: a dialog with hue, saturation, brightness and alpha bars.
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {

    private final Context context;
    private final int initialColor;
    private final boolean enableBrightness;
    private final boolean enableAlpha;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showIndicator;
    private final boolean showValue;

    private ColorPickerPopup(Builder builder) {
        context = builder.context;
        initialColor = builder.initialColor;
        enableBrightness = builder.enableBrightness;
        enableAlpha = builder.enableAlpha;
        okTitle = builder.okTitle;
        cancelTitle = builder.cancelTitle;
        showIndicator = builder.showIndicator;
        showValue = builder.showValue;
    }

    // The dialog is not anchored: parent only has to belong to the same window.
    public void show(View parent, final ColorPickerObserver observer) {
        final float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        final View indicator = new View(context);
        layout.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        final TextView value = new TextView(context);
        layout.addView(value);
        value.setVisibility(showValue ? View.VISIBLE : View.GONE);

        // Hue and saturation are set on plain bars here, unlike the library, which picks them on a
        // color wheel. A hidden bar keeps its starting progress, so alpha stays 255 when
        // enableAlpha is false.
        final SeekBar hue = addBar(layout, "Hue", 360, (int) hsv[0], true);
        final SeekBar saturation = addBar(layout, "Saturation", 100, (int) (hsv[1] * 100), true);
        final SeekBar brightness = addBar(layout, "Brightness", 100, (int) (hsv[2] * 100), enableBrightness);
        final SeekBar alpha = addBar(layout, "Alpha", 255, enableAlpha ? Color.alpha(initialColor) : 255, enableAlpha);

        final int[] color = new int[1];
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color[0] = Color.HSVToColor(alpha.getProgress(),
                        new float[]{hue.getProgress(), saturation.getProgress() / 100f, brightness.getProgress() / 100f});
                indicator.setBackgroundColor(color[0]);
                value.setText(String.format("#%08X", color[0]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        update.onProgressChanged(hue, hue.getProgress(), false);
        hue.setOnSeekBarChangeListener(update);
        saturation.setOnSeekBarChangeListener(update);
        brightness.setOnSeekBarChangeListener(update);
        alpha.setOnSeekBarChangeListener(update);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(okTitle, (dialog, which) -> observer.onColorPicked(color[0]))
                .setNegativeButton(cancelTitle, null)
                .show();
    }

    private SeekBar addBar(LinearLayout layout, String label, int max, int progress, boolean visible) {
        TextView title = new TextView(context);
        title.setText(label);
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(progress);
        layout.addView(title);
        layout.addView(bar);
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        return bar;
    }

    public static class Builder {

        private final Context context;
        private int initialColor = Color.WHITE;
        private boolean enableBrightness = true;
        private boolean enableAlpha = false;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public Builder enableBrightness(boolean enableBrightness) {
            this.enableBrightness = enableBrightness;
            return this;
        }

        public Builder enableAlpha(boolean enableAlpha) {
            this.enableAlpha = enableAlpha;
            return this;
        }

        public Builder okTitle(String okTitle) {
            this.okTitle = okTitle;
            return this;
        }

        public Builder cancelTitle(String cancelTitle) {
            this.cancelTitle = cancelTitle;
            return this;
        }

        public Builder showIndicator(boolean showIndicator) {
            this.showIndicator = showIndicator;
            return this;
        }

        public Builder showValue(boolean showValue) {
            this.showValue = showValue;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }
}
