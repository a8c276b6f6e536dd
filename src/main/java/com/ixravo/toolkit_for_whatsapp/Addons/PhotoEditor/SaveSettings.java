package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

/**
 * How PhotoEditor saves: with transparency the picture is written as PNG, otherwise on white as
 * JPEG; with clear views the added layers are removed once the picture is taken.
 */
public class SaveSettings {

    final boolean clearViewsEnabled;
    final boolean transparencyEnabled;

    private SaveSettings(Builder builder) {
        clearViewsEnabled = builder.clearViewsEnabled;
        transparencyEnabled = builder.transparencyEnabled;
    }

    public static class Builder {

        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
