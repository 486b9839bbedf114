package unnamed;

import com.nokia.maps.common.ApplicationContext;

/**
 * Extends and sets up JSON capable <code>ServiceRequest</code> class.
 */
public final class JsonServiceRequest extends ServiceRequest {
    /**
     * Creates a request and adds mandatory parameters.
     *
     * @param context the application context
     * @param serviceUrl the service URL
     */
    public JsonServiceRequest(ApplicationContext context, String serviceUrl) {
        // Every request carries output=json; lg is added only when a default language exists.
        super(serviceUrl, context);
        addParam("output", "json");

        String language = context.getDefaultLanguage();
        if (language != null) {
            // use the converted language code, if there is one
            String twoLetter = LanguageCodes.toIso3(language);
            if (twoLetter != null) {
                language = twoLetter;
            }

           addParam("lg", language);
        }
    }

}
