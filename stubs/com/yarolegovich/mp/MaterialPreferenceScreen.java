// Stand-in for MaterialPreferenceScreen (com.yarolegovich.mp), which no registry serves: a vertical list of preference
// views; each CompoundButton (CheckBox, Switch) in it whose tag is a key reads and saves its state through the StorageModule.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.yarolegovich.mp.io.StorageModule;

public class MaterialPreferenceScreen extends LinearLayout {

    public MaterialPreferenceScreen(Context context) {
        this(context, null);
    }

    public MaterialPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setStorageModule(StorageModule storageModule) {
        bind(this, storageModule);
    }

    private void bind(ViewGroup group, final StorageModule storageModule) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton && child.getTag() instanceof String) {
                final String key = (String) child.getTag();
                CompoundButton button = (CompoundButton) child;
                button.setOnCheckedChangeListener(null);
                button.setChecked(storageModule.getBoolean(key, button.isChecked()));
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        storageModule.saveBoolean(key, isChecked);
                    }
                });
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child, storageModule);
            }
        }
    }
}
