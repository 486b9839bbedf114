/*
 * Holds one settings object, created eagerly when this class is initialized.
 */
package com.jalreren.s40.settings;

final class SingletonHolder {

	public static ViberSettings instance = new ViberSettings();
	
}
