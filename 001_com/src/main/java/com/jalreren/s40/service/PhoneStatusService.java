package com.jalreren.s40.service;

import com.torteren.status.events.PhoneStatusSubscription;
import com.torteren.status.events.StatusListener;

import javax.microedition.lcdui.StringItem;

/**
 * Reads phone status values through a status subscription, which may be null if it could not be
 * created; the battery level comes from the phone's system property.
 */
public final class PhoneStatusService implements StatusListener
{
	private PhoneStatusSubscription statusConnection = null;
	
	static
	{
		String[] normalOnOff = { "Normal", "On", "Off" };
		String[] onOff = { "On", "Off" };
		
		String[] monthlyOptions = { "Never", "Monthly", "Every3months" };
		
	}
	
	public PhoneStatusService()
	{
		try
		{
			statusConnection = PhoneStatusSubscription.create();
		}
		catch(Exception e)
		{
		}

		if(statusConnection == null)
		{
			// No connection to status services
			new StringItem(null, "Phone status connection could not be established.");

			System.out.print("Viber - PhoneStatusService : Error connecting to device status server");
		}
	}
	
	public final String getDeviceStatus()
	{
		try
		{
			// Any failure, including a null subscription, is reported as "Connection error".
			return statusConnection.getCurrentState()[0];
		}
		catch(Exception e)
		{
			return "Connection error";
		}
	}
	public final String getBatteryLevel() {
		try
		{
			// The phone gives its battery level as a system property.
			return System.getProperty("com.nokia.mid.batterylevel");
		}
		catch(Exception e)
		{
			return "Connection error";
		}

	}
	
	
}
