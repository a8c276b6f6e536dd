// Stand-in for AppIntroFragment (com.github.appintro), which no registry serves: one slide (title, image, description)
// built in code; a resource id of 0 means none.
package com.github.appintro;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable,
                                               int bgColorRes, int titleColorRes, int descColorRes,
                                               int titleFontRes, int descFontRes, int bgDrawable) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("description", description);
        args.putInt("imageDrawable", imageDrawable);
        args.putInt("bgColorRes", bgColorRes);
        args.putInt("titleColorRes", titleColorRes);
        args.putInt("descColorRes", descColorRes);
        args.putInt("titleFontRes", titleFontRes);
        args.putInt("descFontRes", descFontRes);
        args.putInt("bgDrawable", bgDrawable);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        int pad = (int) (32 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        if (args.getInt("bgDrawable") != 0) {
            layout.setBackgroundResource(args.getInt("bgDrawable"));
        } else if (args.getInt("bgColorRes") != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(context, args.getInt("bgColorRes")));
        }

        layout.addView(text(context, args.getCharSequence("title"), 24, args.getInt("titleColorRes"), args.getInt("titleFontRes")));
        ImageView image = new ImageView(context);
        if (args.getInt("imageDrawable") != 0) {
            image.setImageResource(args.getInt("imageDrawable"));
        }
        image.setAdjustViewBounds(true);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        layout.addView(text(context, args.getCharSequence("description"), 16, args.getInt("descColorRes"), args.getInt("descFontRes")));
        return layout;
    }

    private TextView text(Context context, CharSequence value, int sizeSp, int colorRes, int fontRes) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (fontRes != 0) {
            view.setTypeface(ResourcesCompat.getFont(context, fontRes));
        }
        return view;
    }
}
