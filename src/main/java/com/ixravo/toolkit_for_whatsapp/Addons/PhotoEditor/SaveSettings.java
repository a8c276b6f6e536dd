package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

/**
 * Unfinished until "Photo editor" (PLAN item 12): the builder keeps no setting yet.
 */
public class SaveSettings {

    public static class Builder {

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings();
        }
    }
}
