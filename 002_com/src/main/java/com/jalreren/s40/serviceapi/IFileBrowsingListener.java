package com.jalreren.s40.serviceapi;

public interface IFileBrowsingListener {

    /**
     * @param localURL String like "file://image.jpg" or null if failed
     */
    public void onFileSelected(String localURL);
    
    /**
     * Some error occured
     */
    public void onError();
}
