/*
 * Interface for the chat list gallery: set and refresh items, create or find item screens by
 * index, number or group, show results, close and dispose.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.bubble.CommandScreen;

import java.util.Vector;

public interface GalleryView {

    public void setItems(Vector groups);

    public void refresh();

    public CommandScreen createItem(int index);

    public CommandScreen findItem(String number);

    public CommandScreen createItem(ContactGroup group, String title);

    public void showResults(Vector list);

    public boolean isEmpty();

    public void close();

    public void dispose();

}
