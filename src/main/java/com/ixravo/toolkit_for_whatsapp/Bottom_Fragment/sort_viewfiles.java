/*
 * Offers sort and filter choices for the host ViewFiles_GridView: a list of the host's
 * availableYears plus newest-first and oldest-first options. Picking a year sets yearSort and
 * searchYear on the host, and newest or oldest sets newestOnTop and clears yearSort. Every choice
 * then calls getDirFiles to reload and cancel to close, so the state shared with the host lives in
 * its fields, not in this sheet.
 */
package com.ixravo.toolkit_for_whatsapp.Bottom_Fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.activity.ViewFiles_GridView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class sort_viewfiles extends BottomSheetDialogFragment {

    ListView list;
    RelativeLayout newest , oldest;
    TextView head , desc;
    Typeface  customFont_B , customFont_L ;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sort_viewfiles, container, false);

        // Installs a process-wide default handler each time the view is created, as the other
        // sheets here do.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(view.getContext()));

        list = view.findViewById(R.id.list);
        desc = view.findViewById(R.id.desc);
        head = view.findViewById(R.id.head);
        newest = view.findViewById(R.id.newest);
        oldest = view.findViewById(R.id.oldest);

        customFont_B = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB.TTF");
        customFont_L = Typeface.createFromAsset(getContext().getAssets(), "fonts/googlesans_medium.ttf");
        head.setTypeface(customFont_L);
        desc.setTypeface(customFont_L);

        // Set list
        String[] years = new String[((ViewFiles_GridView)(getContext())).availableYears.size()];

        // Convert arraylist to string array
        years = ((ViewFiles_GridView)(getContext())).availableYears.toArray(years);

        // Set string array as list adapter array
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                view.getContext(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, years);


        list.setAdapter(listAdapter);

        // Hide listview if only one year is available
        if (years.length == 1) {
            list.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        }

        
        // Listeners
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row text is the year string from availableYears, and it is passed unchanged
                // as searchYear.
                String clickedItem = (String) list.getItemAtPosition(i);
                ((ViewFiles_GridView)(getContext())).yearSort = true;
                ((ViewFiles_GridView)(getContext())).searchYear = clickedItem;

                ((ViewFiles_GridView)(getContext())).getDirFiles();
                ((ViewFiles_GridView)(getContext())).cancel();

            }

        });

        // Choosing an order clears yearSort, so an earlier year filter is dropped; searchYear
        // keeps its old value.
        newest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewFiles_GridView)(getContext())).newestOnTop = true;
                ((ViewFiles_GridView)(getContext())).yearSort = false;
                ((ViewFiles_GridView)(getContext())).getDirFiles();
                ((ViewFiles_GridView)(getContext())).cancel();

            }
        });
        
        oldest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewFiles_GridView)(getContext())).newestOnTop = false;
                ((ViewFiles_GridView)(getContext())).yearSort = false;
                ((ViewFiles_GridView)(getContext())).getDirFiles();
                ((ViewFiles_GridView)(getContext())).cancel();

            }
        });

        return view;
    }
}
