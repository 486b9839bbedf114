/*
 * Hands out the ViberDataManager singleton as an IViberDataManager.
 */
package com.jalreren.s40.data;

public class DataManagerFactory {

    public static IViberDataManager getDataManager() {
        return ViberDataManager.getInstance();
    }

}
