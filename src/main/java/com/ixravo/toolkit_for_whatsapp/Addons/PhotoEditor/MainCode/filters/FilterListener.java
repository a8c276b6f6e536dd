/*
 * Receives the filter that a FilterViewAdapter row reports on tap.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode.filters;

import com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.PhotoFilter;

public interface FilterListener {
    void onFilterSelected(PhotoFilter photoFilter);
}
