/*
 * Callback interface with a single status-change notification and no arguments.
 */
package com.jalreren.s40.serviceapi;

public interface IPhoneActivationListener {

    public void onStatusChanged();

}
