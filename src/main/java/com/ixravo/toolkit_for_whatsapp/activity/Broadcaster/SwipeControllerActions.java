/*
 * No-op tap callbacks by adapter position, meant to be overridden.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

public class SwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }
}
