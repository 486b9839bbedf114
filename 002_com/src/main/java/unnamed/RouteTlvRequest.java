/*
 * Builds a route service request whose parameters are tag-length-value data written by a TlvWriter
 * into the "tlv" query parameter. The constructor writes a fixed set of fields and, when there is
 * a default language, the language as UTF-16LE text. RouteRequestImpl then appends the two leg
 * coordinates through tlv and calls applyRoutingMode, which adds the traffic, transport and option
 * fields. Every write appends, so the fields appear in the order of the calls.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.routing.RoutingMode;

public final class RouteTlvRequest extends ServiceRequest {
    /**
     * Package-visible so that RouteRequestImpl can append the coordinate fields to the same query.
     */
    TlvWriter tlv;

    /**
     * Creates a route request with its fixed TLV parameters.
     *
     * @param serviceUrl Default service URL.
     * @param context Application context.
     */
    public RouteTlvRequest(String serviceUrl, ApplicationContext context) {
        super(serviceUrl);

        // The tlv parameter is added with an empty value before the writer is attached to query.
        addParam("tlv", "");

        tlv = new TlvWriter(query);

        // fixed tag/value pairs
        tlv.writeIntField((byte) 72, 1);
        tlv.writeIntField((byte) 73, 4);
        tlv.writeIntField((byte) 74, 3);
        tlv.writeIntField((byte) 24, 2);
        tlv.writeIntField((byte) 26, 44);
        tlv.writeIntField((byte) 27, 110);

        // A raw byte and two shorts are written directly, not through a field helper.
        tlv.writeByte((byte) 1);
        tlv.writeShort((short) 2);
        tlv.writeShort((short) 2);

        tlv.writeBooleanField((byte) 99, true);
        tlv.writeBooleanField((byte) 89, false);
        tlv.writeBooleanField((byte) 88, false);
        tlv.writeBooleanField((byte) -100, true);
        tlv.writeBooleanField((byte) 71, true);

        String language = context.getDefaultLanguage();
        if (language != null) {
            // string value delivery must be in UTF-16LE encoding

            // use the converted language code, if there is one
            String twoLetter = LanguageCodes.toIso3(language);
            if (twoLetter != null) {
                language = twoLetter;
            }

            // The language string is written under tag 120 with a length of its UTF-16LE bytes
            // plus 2 for the two zero bytes at the end; for example "en" gives 4 bytes, a length
            // of 6, then 4 hex bytes and two zeros.
            try {
                byte[] langBuffer = language.getBytes("UTF-16LE");
                tlv.writeByte((byte) 120);
                int lengthInBytes = langBuffer.length + 2; // 2 bytes end
                // of string
                // marker
                tlv.writeShort((short) lengthInBytes);

                for (int i = 0; i < langBuffer.length; i++) {
                    tlv.writeHex((int) langBuffer[i]);
                }
                tlv.writeHex(0);
                tlv.writeHex(0);

            }
            catch (Exception e) {
                // A failure to encode stops construction with a RuntimeException.
                throw new RuntimeException("Could not convert to UTF-16LE" + e.getMessage());
            }
        }
    }

    /**
     * Traffic mode 2 maps to 2, 1 to 0 and 0 to 1 under tag -85; any other value writes no traffic
     * field.
     */
    public final void applyRoutingMode(final RoutingMode mode) {
        final int trafficMode = mode.getTrafficMode();
        if (trafficMode == 2)
            tlv.writeIntField((byte) -85, 2);
        else if (trafficMode == 1)
            tlv.writeIntField((byte) -85, 0);
        else if (trafficMode == 0)
            tlv.writeIntField((byte) -85, 1);

        // Transport modes are combined by OR: 1 gives 2, 2 gives 4, 3 gives 5, 4 gives 6 and 0
        // adds nothing, so modes {1, 2} give 6; an unknown mode throws before any bits are
        // written.
        int transportModes = 0;
        final int[] modes = mode.getTransportModes();
        for (int i = 0; i < modes.length; i++) {
            // determine vehicle mode
            switch (modes[i]) {
                case 0:
                    break;
                case 1:
                    transportModes |= 2;
                    break;
                case 2:
                    transportModes |= 4;
                    break;
                case 3:
                    transportModes |= 5;
                    break;
                case 4:
                    transportModes |= 6;
                    break;
                default:
                    throw new IllegalArgumentException("TransportMode not supported: " + modes[i]);
            }
        }

        // Routing type 0 adds bit 1 and type 4 adds 0x400, types 1, 2, 3 and 5 add nothing, and
        // any other value throws after the traffic field may already have been written.
        final int routingType = mode.getRoutingType();
        switch (routingType) {
            case 0:
                transportModes |= 1;
                break;
            case 1:
            case 2:
            case 3:
            case 5:
                break;
            case 4:
                transportModes |= 0x400;
                break;
            default:
                throw new IllegalArgumentException("RoutingType not supported: " + routingType);
        }

        // set route options from route mode
        String[] options = mode.getRoutingOptions();
        for (int i = 0; i < options.length; i++) {
            if ("avoidTollroad".equals(options[i])) {
                transportModes |= 0x20;
            }
            else if ("avoidRailFerry".equals(options[i])) {
                transportModes |= 0x10;
            }
            else if ("avoidTunnel".equals(options[i])) {
                transportModes |= 8;
            }
            else if ("avoidMotorway".equals(options[i])) {
                transportModes |= 4;
            }
            else if ("avoidPublicTransport".equals(options[i])) {
                // avoidPublicTransport writes its own field right away instead of adding a bit.
                tlv.writeIntField((byte) -98, 14);
            }
        }

        // The combined value is written once, after all transport, routing-type and option bits
        // are collected.
        tlv.writeIntField((byte) 35, transportModes);

        // Tag 71 is written as true again here, as it was in the constructor.
        tlv.writeBooleanField((byte) 71, true);

    }
}
