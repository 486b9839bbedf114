package com.jalreren.s40.viberapi;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import com.jalreren.s40.codec.HexCodec;

/**
 * Class that gives an abstraction level for API client code to get all needed 
 * general and device specific information about the client application.
 * 
 */

public class GeneralInfoHelper {
	
	/**
	 * Constants
	 */
	private static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID"; 	
	private static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY_HEX";

	private static final String SYSTEM_PROPERTY_PLATFORM = "microedition.platform";
	private static final String SYSTEM_PROPERTY_MNC = "com.nokia.mid.mnc";
	private static final String SYSTEM_PROPERTY_IMEI = "com.nokia.mid.imei";
	
	private static final int SUBSTRING_END_INDEX_MNC = 3;

	
	/**
	 * Method retrieve software version supported by device for device specific information
	 * 
	 * return software version, or the whole platform string if it has no version part
	 */
	public static String getSoftwareVersion() {
		String platformInfo = System.getProperty(SYSTEM_PROPERTY_PLATFORM);
		String firmwareVersion = platformInfo;
		int slashIdx = platformInfo.indexOf('/');
		if (slashIdx != -1) {
			firmwareVersion = platformInfo.substring(slashIdx + 1);
		}
		return firmwareVersion;
	}

	/**
	 * Method retrieve devices's name 
	 * 
	 * return device name, or the whole platform string if it has no version part
	 */
	public static String getDeviceName() {
		String platformInfo = System.getProperty(SYSTEM_PROPERTY_PLATFORM);
		String deviceName = platformInfo;
		int slashIdx = platformInfo.indexOf('/');
		if (slashIdx != -1) {
			deviceName = platformInfo.substring(0, slashIdx);
		}
		return deviceName;
	}

	/**
	 * Class for mobile identification 
	 */
	public static class MobileIdentificator {
		public String mcc;
		public String mnc;
		
		public MobileIdentificator() {
			mcc = "0";
			mnc = "0";
		}
	};
	
	/**
	 * Provides a set of string with mobile identification 
	 * 
	 * return a set of string with mobile identification 
	 */
	public static MobileIdentificator getMobileIdentificator() {
		MobileIdentificator mobileId = new MobileIdentificator();
		String mnc = System.getProperty(SYSTEM_PROPERTY_MNC);
		if(mnc != null) {
			mobileId.mcc = mnc.substring(0, SUBSTRING_END_INDEX_MNC);
			mobileId.mnc = mnc.substring(SUBSTRING_END_INDEX_MNC);
		}
		return mobileId;
	}

	/**
	 * Provides the IMEI of the device the application is currently running on
	 * 
	 * @return IMEI retrieved from the platform
	 */
	public static byte[] getIMEI() {
		String imei = System
				.getProperty(SYSTEM_PROPERTY_IMEI);
		// Throws NullPointerException when the platform has no IMEI property; bytes use the
		// default charset.
		return imei.getBytes();
	}

	/**
	 * Provides the developer id 
	 * @return Developer id
	 */
	public static String getDeveloperID() {
		return DEVELOPER_ID;
	}

	/**
	 * Provides the developer key 
	 * @return Developer key in binary form
	 */
	public static byte[] getDeveloperKey() {
		// The key is stored as a hex string and decoded to bytes on every call.
		return HexCodec.getInstance().hexToBytes(DEVELOPER_KEY);
	}

	/**
	 * Provides the UDID of the application
	 * 
	 * @return UDID of the application
	 */
	public static String getUDID() {
		String udid = getHMAC_SHA1(getDeveloperKey(), getIMEI());
		return udid;
	}
	
	/**
	 * Calculate HMAC SHA-256 for data
	 * @param key key of HMAC
	 * @param bytes byte array
	 * @return hex-string representation of HMAC SHA-256 value
	 */
	public static String getHMAC_SHA256(byte[] key, byte[] bytes) {
		Digest digest = new SHA256Digest();
		return HexCodec.getInstance().bytesToHex(getHMAC(digest, key, bytes));
	}
	
	/**
	 * Calculate HMAC SHA-1 for data
	 * @param key key of HMAC
	 * @param bytes byte array
	 * @return hex-string representation of HMAC SHA-1 value
	 */
	public static String getHMAC_SHA1(byte[] key, byte[] bytes) {
		Digest digest = new SHA1Digest();
		return HexCodec.bytesToHex(getHMAC(digest, key, bytes));
	}
	
	/**
	 * Calculate HMAC for given digest
	 * @param digest specified digest
	 * @param key key of HMAC
	 * @param bytes byte array
	 * @return HMAC value
	 */

	private static byte[] getHMAC(Digest digest, byte[] key, byte[] bytes) {
		KeyParameter hKey = new KeyParameter(key);
		HMac hMac = null;
		byte[] macValue = null;
		try {
			hMac = new HMac(digest);
			hMac.init(hKey);
			hMac.update(bytes, 0, bytes.length);
			macValue = new byte[hMac.getMacSize()];
			hMac.doFinal(macValue, 0);
		} catch (DataLengthException e) {
			e.printStackTrace();
		}
		return macValue;	
	}
	
	/**
	 * Get viber application version
	 * 
	 * @return Application version
	 */
	public static String getApplicationVersion() {
		String applVersion = "1.0.0";
		return applVersion;
	}
}
