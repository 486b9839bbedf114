/*
 * Callback that BaseServiceAPI.parseCommon fires once a non-empty protocol version arrives.
 */
package com.jalreren.s40.serviceapi;

public interface ISAPIListener {

    public void onVersionReceived();
}
