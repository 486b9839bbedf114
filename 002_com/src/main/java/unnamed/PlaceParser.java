/*
 * Turns the token stream of a places response into Place objects. parsePlaces walks the top-level
 * members, passes the "results" member to parseResultItem and collects the string values found
 * under "errors", skipping other object members. parseResultItem makes one Place per object in the
 * results, reading category ids directly and reading the remaining fields through readProperties
 * into a flat table. That table supplies the name, the contact, a single location with an address
 * and a position, and the place id.
 */
package unnamed;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.Contact;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.Place;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PlaceParser {
    /**
     * Parses a places response and returns the parsed place objects.
     *
     * @param reader the reader
     * @return the parsed place objects.
     * @throws IOException              cause
     * @throws ServiceError             if an error occurs.
     */
    public static Place[] parsePlaces(TokenReader reader) throws IOException, ServiceError {
        // errors gathers the string values of the "errors" member in reading order, and places
        // gathers the Place objects built by parseResultItem.
        Vector errors = new Vector();
        Vector places = new Vector();

        // Consumes the opening token of type 62 before the member loop, so every later nextToken
        // call lands on a member of the top-level object.
        reader.expect(62);
        // The loop ends at a token of type 45, and each pass handles one top-level member by its
        // name.
        while (reader.nextToken() != 45) {
            // Possible elements: "results", "errors"
            String element = reader.getName();
            if ("results".equals(element)) {
                parseResultItem(reader, places);
            }
            else if ("errors".equals(element)) {
                // Reads the error entries up to their closing type-60 token, keeping string values
                // of type 58 and skipping nested objects whole so their inner tokens do not end
                // this loop early.
                while (reader.nextToken() != 60) {
                    if (reader.getType() == 58) {
                        errors.addElement(reader.getValue());
                    }
                    else {
                        reader.skipObject();
                    }
                }
            }
            else if (reader.getType() == 62) {
                // Object members with other names are skipped whole; scalar members with other
                // names are consumed by nextToken and ignored.
                reader.skipObject();
            }
        }

        // The first error is reported, even when results came with it.
        if (errors.size() > 0) {
            throw new ServiceError((String) errors.firstElement());
        }

        // Copies into an array of the exact size, so a response without results gives an empty
        // array rather than null.
        Place[] placesArray = new Place[places.size()];
        places.copyInto(placesArray);
        return placesArray;
    }

    /**
     * Parses the result items into places.
     *
     * @param reader the reader
     * @param results the actual result vector
     *
     * @throws IOException cause
     */
    private static void parseResultItem(TokenReader reader, Vector results) throws IOException {
        // Walks the results container up to its closing type-60 token, and each token of type 62
        // starts one Place; other tokens at this level are passed over.
        while (reader.nextToken() != 60) {
            if (reader.getType() == 62) {
                Place place = new Place();
                // Reads the fields of one place up to the token of type 60 that closes it.
                while (reader.nextToken() != 60) {
                    String element = reader.getName();
                    if ("categories".equals(element)) {
                        Vector categoryNames = new Vector();
                        // The outer loop steps over each category entry and the inner loop reads
                        // that entry's fields, keeping every "id" value; for example, two
                        // categories with ids a and b give the array [a, b].
                        while (reader.nextToken() != 60) {
                            while (reader.nextToken() != 60) {
                                element = reader.getName();
                                if (reader.getType() == 62) {
                                    reader.skipObject();
                                }
                                else if ("id".equals(element)) {
                                    categoryNames.addElement(reader.getValue());
                                }
                            }
                        }
                        // A categories member with no entries produces an empty array, not null.
                        String[] array = new String[categoryNames.size()];
                        categoryNames.copyInto(array);
                        place.setCategories(array);
                    }
                    else if ("properties".equals(element)) {
                        // Every scalar field of "properties" is in this table under its own name,
                        // so each lookup below returns null when the field was absent.
                        Hashtable properties = readProperties(reader);
                        String label = (String) properties.get("title");
                        place.setName(label);

                        String phone = (String) properties.get("phoneNumber");
                        String link = (String) properties.get("url");
                        // A Contact is created only when a phone number or a url is present;
                        // otherwise null is set explicitly.
                        Contact contact = null;
                        if ((phone != null) || (link != null)) {
                            contact = new Contact(phone, null, link, null);
                        }
                        place.setContact(contact);

                        // The location label is the same title that became the place name.
                        Location location = new Location();
                        location.setLabel(label);

                        Address address = new Address();
                        address.setCountryCode((String) properties.get("addrCountryCode"));
                        address.setState((String) properties.get("addrStateName"));
                        address.setCounty((String) properties.get("addrCountyName"));
                        address.setPostalCode((String) properties.get("addrPostalCode"));
                        address.setCity((String) properties.get("addrCityName"));
                        address.setDistrict((String) properties.get("addrDistrictName"));
                        address.setStreet((String) properties.get("addrStreetName"));
                        address.setHouseNumber((String) properties.get("addrHouseNumber"));

                        // An address in which every field is null is replaced by null, so a place
                        // without address properties carries no empty Address.
                        if (address.getCity() == null && address.getCountryCode() == null && address.getCounty() == null && address.getDistrict() == null
                                && address.getHouseNumber() == null && address.getLabel() == null && address.getPostalCode() == null && address.getState() == null
                                && address.getStreet() == null)
                        {
                            address = null;
                        }
                        location.setAddress(address);

                        String latitudeStr = (String) properties.get("geoLatitude");
                        String longitudeStr = (String) properties.get("geoLongitude");

                        GeoCoordinate position = null;
                        // A position is built only when both coordinates are present;
                        // Double.parseDouble throws NumberFormatException on text it cannot parse.
                        if ((latitudeStr != null) && (longitudeStr != null)) {
                            position = new GeoCoordinate(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr), Float.NaN);
                        }
                        location.setDisplayPosition(position);
                        // The navigation array always has exactly one element, the display
                        // position, and that element is null when no position was built.
                        location.setNavigationPositions(new GeoCoordinate[] { position });

                        place.setLocations(new Location[] { location });

                        // placesId is preferred, and the property named "37" is used only when
                        // placesId is absent.
                        String pid = (String) properties.get("placesId");
                        String fallbackPid = (String) properties.get("37");
                        if (pid == null) {
                            pid = fallbackPid;
                        }
                        place.setPid(pid);
                    }
                    else if (reader.getType() == 62) {
                        reader.skipObject();
                    }
                }
                // A place is added once its closing token is read, even if it had neither
                // categories nor properties.
                results.addElement(place);
            }
        }
    }

    /**
     * Reads properties as key/value pairs.
     *
     * @param reader the reader
     * @return a hashtable containing the properties.
     * @throws IOException cause
     */
    private static Hashtable readProperties(TokenReader reader) throws IOException {
        // Hashtable throws NullPointerException for a null key or value, so a field with a null
        // name or value fails here; a repeated name keeps its last value.
        Hashtable properties = new Hashtable();

        while (reader.nextToken() != 60) {
            // Nested objects are skipped so that only direct scalar fields land in the table.
            if (reader.getType() == 62) {
                reader.skipObject();
            }
            else {
                properties.put(reader.getName(), reader.getValue());
            }
        }

        return properties;
    }
}
