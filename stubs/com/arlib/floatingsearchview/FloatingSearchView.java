// Stand-in for FloatingSearchView (com.arlib.floatingsearchview). The served 2.1.1 needs the old support library, which
// cannot live beside the androidx resources under Debian's aapt, so this one is built in code: a search field with a
// progress spinner over a list of suggestions.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    private final EditText searchField;
    private final ProgressBar progress;
    private final SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter();
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnFocusChangeListener focusChangeListener;
    private boolean dismissOnOutsideClick;
    private boolean settingText;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Taking focus itself lets the search field lose it
        setFocusableInTouchMode(true);
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.WHITE);
        // The spinner is the only item before the field. This stub has no left action icon and no
        // menu, both of which the library's search bar shows.
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        bar.addView(progress, new LayoutParams(size, size));
        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setHint("Search...");
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(searchField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchField.addTextChangedListener(new TextWatcher() {
            private String oldQuery = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldQuery = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText && queryChangeListener != null) {
                    queryChangeListener.onSearchTextChanged(oldQuery, s.toString());
                }
            }
        });
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                searchListener.onSearchAction(searchField.getText().toString());
                return true;
            }
            return false;
        });
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                if (focusChangeListener != null) {
                    if (hasFocus) {
                        focusChangeListener.onFocus();
                    } else {
                        focusChangeListener.onFocusCleared();
                    }
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (searchListener != null) {
                searchListener.onSuggestionClicked(adapter.getItem(position));
            }
        });
        // A tap on this view that no row or field takes is a tap outside them
        setOnClickListener(v -> {
            if (dismissOnOutsideClick) {
                setSearchFocused(false);
            }
        });
    }

    public void setDismissOnOutsideClick(boolean dismissOnOutsideClick) {
        this.dismissOnOutsideClick = dismissOnOutsideClick;
    }

    // Sets the text without calling onSearchTextChanged
    public void setSearchText(CharSequence text) {
        settingText = true;
        searchField.setText(text);
        searchField.setSelection(searchField.length());
        settingText = false;
    }

    public void setSearchFocused(boolean focused) {
        if (focused) {
            searchField.requestFocus();
        } else {
            requestFocus();
        }
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        adapter.swapData(suggestions);
    }

    public void clearSuggestions() {
        adapter.swapData(new ArrayList<SearchSuggestion>());
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnBindSuggestionCallback(SearchSuggestionsAdapter.OnBindSuggestionCallback callback) {
        adapter.setOnBindSuggestionCallback(callback);
    }
}
