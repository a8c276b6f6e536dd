package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ExampleDataProviderFragment extends Fragment {
    String broadcastId="";
    // The system recreates the fragment through this after the process was killed; the id then
    // comes back from the arguments.
    public ExampleDataProviderFragment(){
    }
    ExampleDataProviderFragment(String broadcastId){

        this.broadcastId=broadcastId;
        Bundle args=new Bundle();
        args.putString("broadcaster_id",broadcastId);
        setArguments(args);
    }
    private AbstractDataProvider mDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and the provider it holds, across configuration changes.
        setRetainInstance(true);
        // Built once in onCreate, from the id given to the constructor and kept in the arguments.
        if(getArguments()!=null) broadcastId=getArguments().getString("broadcaster_id");
        mDataProvider = new ExampleDataProvider(broadcastId);
    }

    public AbstractDataProvider getDataProvider() {
        return mDataProvider;
    }
}
