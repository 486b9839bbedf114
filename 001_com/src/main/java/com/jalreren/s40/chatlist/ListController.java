/*
 * Interface for controlling the chat list, covering selection, row removal, counting, text search
 * returning a Vector, and lifecycle calls.
 */
package com.jalreren.s40.chatlist;

import java.util.Vector;

public interface ListController {
    public void setSelection(int row);
    public void reset();
    public void removeItem(int row);
    public int countItems(boolean filter);
    public Vector search(String search);
    public void refresh();
    public void close();
    public void dispose();
}
