package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

/**
 * Filters the editor can apply to the source image.
 */
public enum PhotoFilter {
    NONE,
    BLACK_WHITE,
    GRAY_SCALE,
    NEGATIVE,
    SEPIA
}
