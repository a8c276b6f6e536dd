/*
 * Declares the contract for an indexed list of items backed by a list of JSON objects, and for the
 * items it returns. Subclasses must count and fetch items, change their order, remove and restore
 * them, and save the source list back.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractDataProvider {

    public abstract int getCount();

    public abstract Data getItem(int index);


    /**
     * The meaning of the returned int is decided by each implementation.
     */
    public abstract int undoLastRemoval();

    /**
     * The getter and saveSourceJsonArray below work on the same source list that this setter
     * supplies.
     */
    public abstract void setSourceJsonArray(ArrayList<JSONObject> files);

    public abstract ArrayList<JSONObject> getSourceJsonArray();

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract void swapItem(int fromPosition, int toPosition);

    public abstract void removeItem(int position);

    public abstract void  saveSourceJsonArray();


    // Data model of a single item: an ID, a view type, text and an image URI.
    public static abstract class Data {
        public abstract int getId();

        public abstract boolean isSectionHeader();

        public abstract int getViewType();

        public abstract String getText();

        public abstract boolean isPinned();

        public abstract void setPinned(boolean pinned);

        public abstract Uri getImageUri();
    }
}
