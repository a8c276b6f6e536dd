package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ExampleDataProviderFragment extends Fragment {
    String broadcastId="";
    ExampleDataProviderFragment(String broadcastId){

        this.broadcastId=broadcastId;
    }
    private AbstractDataProvider mDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and the provider it holds, across configuration changes.
        setRetainInstance(true);
        // Built once in onCreate, so broadcastId must be set through the constructor first.
        mDataProvider = new ExampleDataProvider(broadcastId);
    }

    public AbstractDataProvider getDataProvider() {
        return mDataProvider;
    }
}
