/*
 * Editing tools for the tool row, listed in display order.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
