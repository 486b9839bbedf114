/*
 * Builds a places service query from fixed parameters plus the context's default language when one
 * is set; withTarget returns that query text with a to parameter appended.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class PlacesRequest extends ServiceRequest {
	public PlacesRequest(ApplicationContext context, String url) {
		super(url);
		this.addParam("token", "YOUR_PLACES_TOKEN");
		this.addParam("vi", "places");
		this.addParam("vpe", "LBSPJME");
		if(context.getDefaultLanguage() != null) {
			this.addParam("la", context.getDefaultLanguage());
		}

	}

	public final String withTarget(int target) {
		String base = this.toString();
		return new StringBuffer().append(base).append("&to=").append(Integer.toString(target)).toString();
	}
}
