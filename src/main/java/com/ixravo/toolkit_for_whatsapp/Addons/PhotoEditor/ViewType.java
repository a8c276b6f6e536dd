package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

/**
 * Kind of view added to the editor, as reported to OnPhotoEditorListener.
 */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
