/*
 * Keeps an ordered, duplicate-free group of SelectableItems and a single selected index. Adding an
 * item links it to this group through setGroup, and if the item already reports selected, it
 * becomes the selection. All selection changes pass through setSelectedIndex, which clears the old
 * item's flag before setting the new one.
 */
package com.b.a.textfield;

import java.util.Vector;

public class SelectableList
{
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex;
    private Vector items;
    
    public SelectableList() {
        this.items = new Vector();
        this.selectedIndex = -1;
    }
    
    public final void addItem(final SelectableItem item) {
        // Null and already-present items are ignored, so setGroup runs only on the first add.
        if (item == null) {
            return;
        }
        if (!this.items.contains(item)) {
            this.items.addElement(item);
            if (item.isSelected()) {
                this.setSelectedIndex(this.items.indexOf(item));
            }
            item.setGroup(this);
        }
    }
    
    public final int getCount() {
        return this.items.size();
    }
    
    public final boolean hasSelection() {
        return this.selectedIndex != -1;
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final void selectItem(final SelectableItem item) {
        if (item == null) {
            // A null item clears the selection; the size check guards against a stale index.
            if (this.selectedIndex != -1) {
                if (this.selectedIndex < this.items.size()) {
                    ((SelectableItem)this.items.elementAt(this.selectedIndex)).setSelected(false);
                }
                this.selectedIndex = -1;
            }
        }
        else {
            int indexOf;
            // An unknown item is added first. If that item already reports selected, addItem
            // selects it and setSelectedIndex then returns early.
            if ((indexOf = this.items.indexOf(item)) < 0) {
                this.addItem(item);
                indexOf = this.items.indexOf(item);
            }
            this.setSelectedIndex(indexOf);
        }
    }
    
    public final void setSelectedIndex(final int n) {
        // -1 is rejected, so clearing must go through selectItem(null). For example, with index 2
        // selected and n 0, item 2 is deselected, item 0 is selected, and the index becomes 0.
        if (n < 0 || n >= this.items.size()) {
            throw new IllegalArgumentException("Index out of bounds");
        }
        if (this.selectedIndex == n) {
            return;
        }
        if (this.selectedIndex != -1) {
            ((SelectableItem)this.items.elementAt(this.selectedIndex)).setSelected(false);
        }
        ((SelectableItem)this.items.elementAt(n)).setSelected(true);
        this.selectedIndex = n;
    }
}
