// Stand-in for SearchSuggestion (com.arlib.floatingsearchview.suggestions.model): see FloatingSearchView for why it stands in.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {

    String getBody();
}
