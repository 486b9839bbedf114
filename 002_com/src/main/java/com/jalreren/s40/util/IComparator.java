package com.jalreren.s40.util;

/**
 * Interface for compare operations.<br>
 */
public  interface IComparator {

    /**
     * 
     * Compare two objects. The convention is that <b>cmp(a,b)</b> should 
     * behave exactly the same as <b>a.compareTo(b)</b> if these are 
     * <b>Comparables</b>.<br>
     * 
     * @return a negative integer if objectA is less than objectB. <br>
     *        	    zero, if objectA equals objectB. <br>
     * 				a positive integer, objectA is greater than objectB. <br>
     * 
     * @param aLeft objectA to compare.  
     * @param aRight objectB to compare.  
     */
	int compare(Object aLeft, Object aRight);

}
