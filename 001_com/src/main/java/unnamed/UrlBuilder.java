/*
 * Builds a URL from a base, a path and a query that starts with the session's token and app_id.
 * Both constructors throw RuntimeException when the token or appId fails Utils.isValidToken.
 * toString joins the parts and adds '?' only when parameters exist.
 */
package unnamed;

import com.norvedex.geo.SessionStore;
import com.jalreren.s40.util.Utils;

/**
 * Convenience class for building URLs
 */
public final class UrlBuilder {
    public StringBuffer params = new StringBuffer();

    private String baseUrl;

    private StringBuffer path = new StringBuffer();

    /**
     * Creates a UrlBuilder with the specified base URL and credentials
     */
    public UrlBuilder(String url, SessionStore session) {
        baseUrl = url;
        addCredentials(session);
    }

    /**
     * Creates a UrlBuilder with the specified credentials
     */
    public UrlBuilder(SessionStore session) {
        addCredentials(session);
    }

    private void addCredentials(SessionStore session) {
        final String appId = session.getAppId();
        final String token = session.getToken();

        if (!Utils.isValidToken(token) || !Utils.isValidToken(appId)) {
            throw new RuntimeException("A valid appId and token must be specified.");
        }

        // The token comes first, giving a query like token=t&app_id=a.
        addParam("token", session.getToken());
        addParam("app_id", session.getAppId());
    }

    /**
     * Base B with an empty path and the two credential parameters gives B?token=t&app_id=a.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl);
        sb.append(path.toString());

        if (params.length() > 0) {
            sb.append("?");
            sb.append(params.toString());
        }

        return sb.toString();
    }

    /**
     * Values are appended as given, with no URL encoding; '&' separates each pair after the first.
     */
    private void addParam(String param, String value) {
        if (params.length() > 0) {
            params.append("&");
        }

        params.append(new StringBuffer().append(param).append("=").append(value).toString());
    }
}
