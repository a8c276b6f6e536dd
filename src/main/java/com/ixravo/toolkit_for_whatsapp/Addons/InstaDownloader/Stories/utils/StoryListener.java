/*
 * Callback interface whose one method asks the implementer to delete a page.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.InstaDownloader.Stories.utils;

public interface StoryListener {

    void deletePage(Boolean last);
}
