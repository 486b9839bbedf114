package com.jalreren.s40.util;

/**
 * Singleton whose single instance is created when SettingsHolder is first loaded.
 */
public final class Settings {

    private String value = null;

    /**
     * Explicitly declare constructor to prevent outside instantiation.
     */
    private Settings() {
        super();
    }

    /**
     * Constructor used by the holder class.
     */
    Settings(final byte unused) {
        this();
    }

    /**
     * Returns unique instance of this class.
     */
    public static Settings getInstance() {
        return SettingsHolder.instance;
    }

    /**
     * Always returns false, whatever param holds, including null.
     */
    public final boolean check(final String param) {
        boolean result = false;
        return result;
    }
}
