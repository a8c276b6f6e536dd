/*
 * Holds one suggestion body and a history flag for the floating search view, and writes both to a
 * Parcel so that suggestions can be rebuilt later.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.StorySearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class StorySuggestions implements SearchSuggestion {

    private String username_name;
    private boolean mIsHistory = false;

    public StorySuggestions(String suggestion) {
        this.username_name = suggestion;
    }


    public StorySuggestions(Parcel source) {
        this.username_name = source.readString();
        // Fields are read in the same order writeToParcel writes them: first the string, then the
        // flag.
        this.mIsHistory = source.readInt() != 0;

    }

    public void setIsHistory(boolean isHistory){
        this.mIsHistory = isHistory;
    }

    public boolean getIsHistory(){
        return this.mIsHistory;
    }


    @Override
    public String getBody() {
        return username_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username_name);
        // The boolean goes into the parcel as an int, 1 or 0. The Parcel constructor turns any
        // non-zero value back into true.
        dest.writeInt(mIsHistory?1:0);
    }

    /**
     * Parcelable requires this static creator to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<StorySuggestions> CREATOR = new Parcelable.Creator<StorySuggestions>() {
        @Override
        public StorySuggestions createFromParcel(Parcel in) {
            return new StorySuggestions(in);
        }

        @Override
        public StorySuggestions[] newArray(int size) {
            return new StorySuggestions[size];
        }
    };
}
