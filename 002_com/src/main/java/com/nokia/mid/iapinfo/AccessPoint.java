/*
 * Access point whose getters return fixed values: an empty name and ID -1.
 */
package com.nokia.mid.iapinfo;

public class AccessPoint {

    public String getName() {
        return "";
    }

    public int getID() {
        return -1;
    }
}
