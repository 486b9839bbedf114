package com.jalreren.s40.util;

/**
 * Settings holder class. Used for settings instance lazy initialization.
 */
final class SettingsHolder {

    /**
     * Settings singleton instance.
     */
    public static Settings instance = new Settings((byte) 0);
}
