/*
 * Reads a country table bundled as an XML resource and turns its country entries into Country
 * objects. Each entry's id attribute becomes the key, the text of its first phone_code child
 * becomes the dial code, and the display name is looked up in the application's resource bundle
 * under that key. getDefaultCountry prefers the country reported by the device and falls back to
 * the built-in default key. getCountryList returns every parsed entry after sorting. Each public
 * call opens and parses the resource again, so nothing is cached between calls.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.jalreren.s40.viberapi.XMLParser;
import com.jalreren.s40.xml.tree.Element;

import java.io.InputStream;
import java.util.Vector;

/**
 * Helper for Country object.
 *
 */
public final class CountryHelper {
	/**
	 * Gets default country.<br>
	 * 
	 * @return country - country selected by default.
	 */
	public static Country getDefaultCountry(){
		Country res = null;
		Element[] elements = null; 
		InputStream is = getInputStream();
		if(is != null){
			XMLParser xmlParser = new XMLParser(is);
			Element dataNode = xmlParser.getSingleNode(COUNTRIES_TAG);
			elements = XMLParser.getArrayNodes(dataNode, COUNTRY_TAG);
		}
		// The device lookup sits inside its own try, so any exception it throws is only printed
		// and control falls through to the default-key fallback below.
		try {
			Country country = ViberAPIFactory.getViberAPI().getCountryForDevice();
			if(country != null){
				if(elements != null && elements.length > 0){
					res = findCountry(elements, country.getCountryKey());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs both when the device gave no country and when its key is not in the table. The
		// result is still null if the resource is missing or has no entry with the default key.
		if(res == null){
			if(elements != null && elements.length > 0){
				res = findCountry(elements, DEFAULT_COUNTRY);
			}
		}
		return res;
	}
	/**
	 * Gets  list of country objects from resources.<br>
	 * 
	 * @return countryList - sorted by name list of countries.
	 */
	public static Vector getCountryList(){
		SimpleSortingVector list = new SimpleSortingVector();
		InputStream is = getInputStream();
		if(is != null){
			XMLParser xmlParser = new XMLParser(is);
			Element dataNode = xmlParser.getSingleNode(COUNTRIES_TAG);
			Element[] elements = XMLParser.getArrayNodes(dataNode, COUNTRY_TAG);
			for (int i=0; i < elements.length; i++) {
				Country country = parseCountry(elements[i]);
				if(country != null){
					list.addElement(country);
				}
			}
		}
		list.reSort();
		return list;
	}
	private static InputStream getInputStream(){
		InputStream is = null;
		try {
		    is = CountryHelper.class.getResourceAsStream(COUNTRIES_LIST);
		}catch(Exception e){
			Logger.print("CountryHelper: failed to get inputStream: " + e +": " + e.getMessage());
		}
		return is;
	}
	private static Country parseCountry(Element aCountryNode){
		Country res = null;
		if(aCountryNode != null){
			String key = aCountryNode.getAttribute(ID_ATTRIBUTE);
			// The code stays -1 when the entry has no phone_code child or that child has no text.
			// Text that is not a number makes Integer.parseInt throw NumberFormatException out of
			// this method.
			int code = -1;
			Element[] elements = XMLParser.getArrayNodes(aCountryNode, PHONE_TAG);
			if(elements != null && elements.length > 0){
				Element phoneNode = elements[0];
				if(phoneNode != null && phoneNode.getText() != null){
					code = Integer.parseInt(phoneNode.getText());
				}
			}
			L10nResources res10n = ViberApplicationManager.getInstance().getResourceBundle();
			// The country key itself is the resource key, so the localized name for "US" is stored
			// under "US".
			String name = res10n.getString(key);
			res = new Country(key, code, name);
		}
		return res;
	}
	private static Country findCountry(Element[] aElements, String aCountryKey){
		Country res = null;
		if(aElements == null){
			return res;
		}else if(aCountryKey == null || aCountryKey.length() <=0){
			return res;
		}
		for (int i=0; i < aElements.length; i++) {
			String key = aElements[i].getAttribute(ID_ATTRIBUTE);
			// The match ignores case, so "us" finds an entry whose id is "US". The scan stops at
			// the first match, so only that entry is parsed.
			if(aCountryKey.equalsIgnoreCase(key)){
				res = parseCountry(aElements[i]);
				break;
			}
		}
		return res;
	}
	private static final String COUNTRIES_LIST = "/xml/countries_list.xml";
	private static final String COUNTRY_TAG = "country";
	private static final String PHONE_TAG = "phone_code"; 
	private static final String COUNTRIES_TAG = "countries";
	private static final String ID_ATTRIBUTE = "id";
	private static final String DEFAULT_COUNTRY = "US";
}
