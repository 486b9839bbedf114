package com.jalreren.s40.util;

import java.util.Vector;

/**
 * Custom vector class that maintains sort order.<br>
 * <p>
 * setSorted(true) adds elements in a sort order defined by the setComparator (or the default comparator).
 * setComparator() executes a resort() if setSorted() was called while the vector held elements.
 * setSorted(false) causes elements to be added to the end of the vector.
 * </p>
 */
public class SortedVector extends Vector {
    /**
     * When true, addElement inserts each element at the index found by binary search; when false,
     * it appends.
     */
    private boolean sorted;
    private ObjectComparator comparator;
    /**
     * Set when sorting is switched while elements are present. Only a later non-null setComparator
     * acts on it, by calling resort.
     */
    private boolean pendingSort;

    public SortedVector() {
        this.sorted = false;
        this.comparator = new ToStringComparator();
        this.pendingSort = false;
    }

    /**
     * Existing elements are not reordered here; they keep their order until setComparator triggers
     * a resort.
     */
    public final boolean setSorted(boolean b) {
        this.sorted = b;
        if (size() > 0) {
            this.pendingSort = true;
        }
        return this.sorted;
    }

    public final void setComparator(ObjectComparator comparator) {
        if (!(comparator == null)) {
            this.comparator = comparator;
            if (this.pendingSort) {
                this.pendingSort = false;
                resort();
                return;
            }
            return;
        }
        // A null comparator restores the toString comparator and turns sorting off. setSorted may
        // then set pendingSort again if the vector holds elements.
        this.comparator = new ToStringComparator();
        setSorted(false);
    }

    public final void resort() {
        if (size() == 0) {
            return;
        }
        // This is an insertion sort. Each pass binary-searches indices 0 to i for the place of
        // element i, inserts a copy there, and removes the entry now at i+1. That entry is the
        // original, which the insertion shifted, or the new copy if it landed at i+1, in which
        // case the element stays where it was.
        for (int i = 1; i < size(); i++) {
            Object o = elementAt(i);
            insertElementAt(o, findInsertIndex(o, i + 1));
            removeElementAt(i + 1);
        }
    }

    public synchronized void addElement(Object obj) {
        if (this.sorted) {
            if (size() == 0) {
                super.addElement(obj);
                return;
            }
            int index = findInsertIndex(obj, size());
            if (index < 0) {
                insertElementAt(obj, 0);
            } else if (index <= size() - 1) {
                insertElementAt(obj, index);
            } else {
                super.addElement(obj);
            }
        } else {
            super.addElement(obj);
        }
    }

    /**
     * Binary search over indices 0 to searchRange-1. It returns the index of an equal element if
     * it meets one, otherwise low, which is one past the last smaller element. Example: for b,d,f
     * and "e" with range 3, index 1 ("d" < "e") sets low to 2, and index 2 ("f" > "e") sets high
     * to 1. The index stays 2, which exceeds high, so 2 is returned and e is placed before f.
     */
    private int findInsertIndex(Object obj, int searchRange) {
        int high = searchRange - 1;
        int low = 0;
        int currIndex = high / 2;
        boolean keepLooping = true;
        while (keepLooping) {
            if (currIndex > high || currIndex < low) {
                keepLooping = false;
            } else {
                // The existing element is the first argument, so a positive result means it sorts
                // after obj.
                int result = this.comparator.compare(elementAt(currIndex), obj);
                if (result > 0) {
                    high = currIndex - 1;
                    currIndex = low + ((high - low) / 2);
                } else if (result < 0) {
                    low = currIndex + 1;
                    currIndex = low + ((high - low) / 2);
                } else {
                    keepLooping = false;
                }
            }
        }
        return currIndex;
    }
}
