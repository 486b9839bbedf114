/*
 * Builds a request URL from a base, path segments and a query string. Constructors either validate
 * the ApplicationContext credentials and add token and app_id parameters, or only validate them.
 * addParam URL-encodes values, while the auth parameters go in raw. toString joins base, path, and
 * ? plus the query.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public class ServiceRequest {
    private String baseUrl;
    public StringBuffer query;
    private StringBuffer path;

    public ServiceRequest(String baseUrl, ApplicationContext applicationContext) {
        this.query = new StringBuffer();
        this.path = new StringBuffer();
        this.baseUrl = baseUrl;
        this.addAuthParams(applicationContext);
    }

    /**
     * Checks the global context's credentials but adds no auth parameters.
     */
    public ServiceRequest(String baseUrl) {
        this.query = new StringBuffer();
        this.path = new StringBuffer();
        validateCredentials(ApplicationContext.getInstance());
        this.baseUrl = baseUrl;
    }

    /**
     * baseUrl stays null, so toString starts with the text null.
     */
    public ServiceRequest(ApplicationContext applicationContext) {
        this.query = new StringBuffer();
        this.path = new StringBuffer();
        this.addAuthParams(applicationContext);
    }


    private static void validateCredentials(ApplicationContext applicationContext) {
        String appID = applicationContext.getAppID();
        boolean valid = GeoUtils.isValidToken(applicationContext.getToken()) && GeoUtils.isValidToken(appID);
        if (!valid) {
            // A missing or invalid token or appID fails construction with this unchecked
            // exception.
            throw new RuntimeException("A valid appId and token must be specified.");
        }

    }

    public final void addAuthParams(ApplicationContext applicationContext) {
        validateCredentials(applicationContext);
        String token = applicationContext.getToken();
        this.addRawParam("token", token);
        String appID = applicationContext.getAppID();
        this.addRawParam("app_id", appID);
    }

    public String toString() {
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer()).append(this.baseUrl);
        stringBuffer.append(this.path.toString());
        if (this.query.length() > 0) {
            stringBuffer.append("?");
            stringBuffer.append(this.query.toString());
        }

        return stringBuffer.toString();
    }

    public final void appendPath(String path) {
        this.path.append(new StringBuffer("/").append(path).toString());
    }

    private void addRawParam(String paramName, String paramValue) {
        if (this.query.length() > 0) {
            this.query.append("&");
        }

        this.query.append(new StringBuffer().append(paramName).append("=").append(paramValue).toString());
    }

    public final void addParam(String paramName, String paramValue) {
        if (this.query.length() > 0) {
            this.query.append("&");
        }

        // Only the value is encoded; the name is appended as given.
        paramValue = GeoUtils.urlEncode(paramValue);
        this.query.append(new StringBuffer().append(paramName).append("=").append(paramValue).toString());
    }

    public final void addParamIfNotEmpty(String paramName, String paramValue) {
        if (paramValue != null && 0 < paramValue.length()) {
            this.addParam(paramName, paramValue);
        }
    }

    public final void addDoubleParam(String paramName, double paramValue) {
        // Uses Double.toString, so 52.5 becomes 52.5 and 1e-5 becomes 1.0E-5.
        this.addParam(paramName, Double.toString(paramValue));
    }
}
