/*
 * One lazily created instance is shared by all callers. The setters overwrite the token and app id
 * without checks, and lookup casts whatever the table holds to String.
 */
package com.norvedex.geo;

import java.util.Hashtable;

/**
 * Process-wide holder for the session token, appId and a key/value table; get it through
 * getInstance.
 */
public final class SessionStore {
    private final Hashtable values = new Hashtable();
    private String token;
    private String appId;
    private boolean ready = false;
    private static SessionStore instance;

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Hashtable throws NullPointerException for a null key and returns null for a missing one; a
     * non-String value raises ClassCastException.
     */
    public final String lookup(String key) {
        return (String) this.values.get(key);
    }

    /**
     * Builds the instance on the first call; the private constructor prevents other instances.
     */
    public static SessionStore getInstance() {
        if (instance == null)
            instance = new SessionStore();
        return instance;
    }

    private SessionStore() {
    }
}
