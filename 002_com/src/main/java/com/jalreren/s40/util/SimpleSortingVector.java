/*
 * Vector that can keep elements ordered by an IComparator, which by default compares toString
 * values. When sorting is on, addElement finds the insert position with a binary search. Turning
 * sorting on for a vector that already has elements only marks it for resorting; the reorder
 * happens when the next comparator is set. Only addElement is overridden, so the other insert
 * methods of Vector place elements where they are told.
 */
package com.jalreren.s40.util;

import java.util.Vector;

public class SimpleSortingVector extends Vector{
        
        private boolean isSort = false;//true - all new elements will be added in sorted way
        private IComparator comparator = new DefComparator();
        /**
         * Set by setSort on a non-empty vector and cleared when setSortComparator runs the
         * deferred reSort.
         */
        private boolean needResort = false; // flag meaning that vector needs resorting once a comparator is set
        
        /**
         * A non-empty vector is marked for resorting whether sorting is being switched on or off.
         * The new flag is returned.
         */
        public boolean setSort(boolean toSort)  {
                isSort = toSort;
                if ( size() > 0 )
                        needResort = true;
                return isSort;
        }
        
        /**
         * A new comparator triggers a pending reSort. A null comparator restores the default
         * comparator and turns sorting off.
         */
        public void setSortComparator( IComparator newComparator ) {
                if ( newComparator != null ) {
                        comparator = newComparator;
                        if ( needResort ) {
                                needResort = false;
                                reSort();
                        }
                }
                else {                        
                        comparator = new DefComparator();
                        setSort( false );
                }
        }
        
        /**
         * In-place insertion sort. Each element at index i is placed within the first i+1 elements
         * by findPlace, inserted there, and its old copy, now at i+1, is removed. For example, [b,
         * a]: for a, findPlace returns 0, giving [a, b, a], and removing index 2 leaves [a, b].
         */
        public void reSort() {
                if ( size() == 0 )
                        return;
                
                Object obj = null;
                int ind = 0;
                for (int i=1;i<size();i++) {
                        obj = elementAt( i );
                        ind = findPlace( obj, i+1 );
                        insertElementAt( obj, ind );
                        removeElementAt( i+1 );
                }
        }
        
        /**
         * Adds the element at its sorted position when sorting is enabled
         * @see java.util.Vector#addElement(java.lang.Object)
        */
        public synchronized void addElement(Object obj) {
                
                if ( isSort ) {
                        if ( size() == 0 ) {
                                super.addElement( obj );
                                return;
                        }
                        // findPlace returns an index from 0 to size. Size means the new element
                        // sorts after every element and is appended. An equal element's index
                        // inserts the new one before it. For example, adding b to [a, c] gives
                        // index 1 and [a, b, c].
                        int ind = findPlace( obj, size() );
                        if ( ind < 0 ) {
                                insertElementAt( obj, 0 );
                        }
                        else {
                                if ( ind > size() - 1 )
                                        super.addElement( obj );
                                else
                                        insertElementAt( obj, ind );
                        }
                }
                else
                        super.addElement(obj);
        }
        
        /**
         * Binary search for the insert position of an element
         * @param obj element to place
         * @param size number of leading elements to search in
         * @return insert position
         */
        private int findPlace( Object obj, int size ) {
                // Binary search over indexes 0 to size-1. It returns the index of an element that
                // compares equal, or the point where the range closes, which is the first index
                // whose element is greater than obj.
                int ind = -1;
                int first = 0;
                int last = size - 1;
                ind = last / 2;
                boolean flag = true;
                int comp = 0;
                while ( flag ) {
                        if (ind <= last && ind >= first) {
                                if ( ( comp = comparator.compare( elementAt(ind), obj )) > 0) {
                                        last = ind - 1;
                                        ind = first + (last - first) / 2;
                                }
                                else {
                                        if ( comp < 0) {
                                               first = ind + 1;
                                               ind = first + (last - first) / 2;
                                        }
                                        else {
                                                // equal element found
                                                flag = false;
                                        }
                                }
                        }
                        else
                                flag = false;
                }
                return ind;
        }
        
        /**
         * Comparator implementation
         *
         */
        private static class DefComparator implements IComparator {
                public int compare( Object o1, Object o2 ) {
                        // Orders by string value, so "10" comes before "9", and a null element
                        // throws NullPointerException.
                        return o1.toString().compareTo( o2.toString() );
                }
        }
}
