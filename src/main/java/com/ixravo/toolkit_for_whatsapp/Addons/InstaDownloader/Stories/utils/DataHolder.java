/*
 * Hands a StoryModel list between callers through the enum's single instance; getData returns it
 * once and clears it, so a second call gets null until setData runs again.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.utils;

import android.util.Log;

import com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.models.StoryModel;

import java.util.List;

public enum DataHolder
{
    INSTANCE;

    private List<StoryModel> mObjectList;

    public static void setData(List<StoryModel>  objectList)
    {
        INSTANCE.mObjectList = objectList;
        Log.d("data", "Data is set" + objectList.size());
    }

    public static  List<StoryModel>  getData()
    {
        List<StoryModel> data = INSTANCE.mObjectList;
        INSTANCE.mObjectList = null;
        Log.d("data", "Data is fetched");
        return data;
    }
}
