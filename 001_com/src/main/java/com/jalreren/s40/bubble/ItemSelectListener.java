/*
 * Callback that receives the text of the menu item that was chosen.
 */
package com.jalreren.s40.bubble;

public interface ItemSelectListener {
    void onItemSelected(String str);
}
