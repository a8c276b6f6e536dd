// Stand-in for SmartMaterialSpinner (com.chivorn.smartmaterialspinner), which no registry serves: a Spinner over the items' toString, in the typefaces set.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

public class SmartMaterialSpinner<T> extends AppCompatSpinner {

    private Typeface typeface;
    private Typeface searchTypeface;

    public SmartMaterialSpinner(Context context) {
        super(context);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(getContext(), android.R.layout.simple_spinner_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(typeface);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTypeface(searchTypeface);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    // As under the library's hint, nothing is picked until the user picks: the listener hears each pick (also of the item
    // shown), not the framework's own first selection when the spinner is laid out.
    private AdapterView.OnItemSelectedListener pickListener;

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        pickListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (pickListener != null && position >= 0 && position < getCount()) {
            pickListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        refresh();
    }

    // There is no search box here: this typeface is used for the drop-down rows the user picks from.
    public void setSearchTypeFace(Typeface searchTypeface) {
        this.searchTypeface = searchTypeface;
        refresh();
    }

    private void refresh() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
        }
    }
}
