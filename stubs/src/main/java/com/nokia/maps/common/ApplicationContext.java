// Stand-in for the map library's ApplicationContext: the app's map service credentials and settings.
package com.nokia.maps.common;

public final class ApplicationContext {
    private static ApplicationContext instance;

    private String appID;
    private String token;

    private ApplicationContext() {
    }

    public static synchronized ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    public final String getAppID() {
        return appID;
    }

    public final void setAppID(String appID) {
        this.appID = appID;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    /** The phone's language (MIDP property microedition.locale), or null. */
    public final String getDefaultLanguage() {
        return System.getProperty("microedition.locale");
    }

    /** Extra settings such as "X-Online-Host"; the app sets none, so the engine falls back to system properties. */
    public final String getAdditionalData(String key) {
        return null;
    }

    /** The app never selects the China service hosts. */
    public final boolean isChina() {
        return false;
    }

    /** The Nokia image extensions are not used: images are drawn with plain MIDP. */
    public final boolean isDirectUtilsEnabled() {
        return false;
    }
}
