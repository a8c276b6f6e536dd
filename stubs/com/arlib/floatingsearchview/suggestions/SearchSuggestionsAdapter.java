// Stand-in for SearchSuggestionsAdapter (com.arlib.floatingsearchview.suggestions): see FloatingSearchView for why it
// stands in. The rows of FloatingSearchView's list: a left icon and the suggestion's body, passed to the bind callback.
package com.arlib.floatingsearchview.suggestions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a BaseAdapter for a ListView here, while the library's adapter is a RecyclerView
 * adapter.
 */
public class SearchSuggestionsAdapter extends BaseAdapter {

    public interface OnBindSuggestionCallback {
        void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition);
    }

    private final List<SearchSuggestion> suggestions = new ArrayList<>();
    private OnBindSuggestionCallback callback;

    public void swapData(List<? extends SearchSuggestion> data) {
        suggestions.clear();
        suggestions.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnBindSuggestionCallback(OnBindSuggestionCallback callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public SearchSuggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(size / 4, size / 4, size / 4, size / 4);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setPadding(size / 4, 0, 0, 0);
            row.addView(text);
        }
        ImageView leftIcon = (ImageView) row.getChildAt(0);
        TextView textView = (TextView) row.getChildAt(1);
        SearchSuggestion item = suggestions.get(position);
        textView.setText(item.getBody());
        if (callback != null) {
            callback.onBindSuggestion(row, leftIcon, textView, item, position);
        }
        return row;
    }
}
