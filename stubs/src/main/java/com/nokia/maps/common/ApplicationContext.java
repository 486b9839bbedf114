// Stand-in for the map library's ApplicationContext: the app's map service credentials and settings.
// The credentials are kept in the older map library's SessionStore (001 part), the same store under its
// other name, so both map engines see what either part sets.
package com.nokia.maps.common;

import com.norvedex.geo.SessionStore;

public final class ApplicationContext {
    private static ApplicationContext instance;

    private ApplicationContext() {
    }

    public static synchronized ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    public final String getAppID() {
        return SessionStore.getInstance().getAppId();
    }

    public final void setAppID(String appID) {
        SessionStore.getInstance().setAppId(appID);
    }

    public final String getToken() {
        return SessionStore.getInstance().getToken();
    }

    public final void setToken(String token) {
        SessionStore.getInstance().setToken(token);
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
