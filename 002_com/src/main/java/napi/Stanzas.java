package napi;

import java.io.IOException;

/**
 *
 * Various methods used to parse response fields shared between responses
 */
public final class Stanzas {

    /**
     * Reads a subscription from MessageReader.
     * Fields read: jid, application, to_mod, state.
     */

    public static Subscription parseSubscription(MessageReader mr, ResourcePath path)
            throws IOException, ParseException {

        // MessageReader is consumed in order, so these reads must follow the field order of the
        // message.
        Jid jid = OmbClient.readOptionalChannel("jid", mr);
        String app_id = mr.nextNamed("application").getString();
        String service_id = mr.nextNamed("to_mod").getString();
        short state = mr.nextNamed("state").getShort();
        return new Subscription(jid, app_id, service_id, state, path);
    }

    /**
     * Reads a subscription from MessageReader.
     * Fields read: jid, application, to_mod, state, channel_path.
     */
    public static Subscription parseSubscriptionFlag(MessageReader mr,
            boolean hasState_Resource) throws IOException, ParseException {

        Jid jid = OmbClient.readOptionalChannel("jid", mr);
        String app_id = mr.nextNamed("application").getString();
        String service_id = mr.nextNamed("to_mod").getString();
        short state = mr.nextNamed("state").getShort();

        // channel_path comes after state, so it is read only after the four subscription fields.
        ResourcePath path = Stanzas.parseChannelPath(mr);

        return new Subscription(jid, app_id, service_id, state, path);
    }

    /**
     * Parses the identity DTO.
     * Fields read: channel_path, name, type.
     */
    public static ResourceKey parseIdentity(MessageReader mr)
            throws IOException, ParseException {

        ResourcePath path = Stanzas.parseChannelPath(mr);
        // name may be absent, in which case it is null. The cast keeps only the low 16 bits of
        // type.
        String name = ResponseFields.getAttributeOrNull("name", mr);
        int type = mr.nextNamed("type").getUShort();
        return new ResourceKey(path, name, (short) type);
    }

    /**
     * Reads an affiliation from MessageReader.
     * Fields read: jid, affiliation_type.
     */
    public static PresenceKey parseAffiliation(MessageReader mr)
            throws IOException, ParseException {
        Jid resource_id = OmbClient.readOptionalChannel("jid", mr);
        short type = mr.nextNamed("affiliation_type").getShort();

        return new PresenceKey(resource_id, type);
    }

    /**
     * Reads a payload from MessageReader.
     * If haspayload is set, the fields content, type and encoding follow;
     * otherwise null is returned.
     */
    public static MessageSource parsePayload(MessageReader mr) throws IOException, ParseException {
                final MessageSource payload;

                // The haspayload flag decides whether content, type and encoding are present at
                // all. When it is false, none of them is read.
                if (mr.nextNamed("haspayload").getBoolean())
                {
                    final String content = mr.nextNamed("content").getUtf16String();
                    final String type = mr.nextNamed("type").getUtf16String();
                    final String encoding = mr.nextNamed("encoding").getUtf16String();
                    payload = new MessageSource(content, type, encoding);
                } else
                {
                    payload = null;
                }
                return payload;


    }

    /**
     * Reads the channel_conf struct: type, title, description,
     * pub_access_model, sub_access_model and the publish, blocked and
     * subscribe application arrays.
     */
    public static StateHolder parseChannelConfig(MessageReader mr) throws IOException, ParseException {
        StateHolder result = new StateHolder();
        // The channel_conf struct must carry type code 14 before its fields are read in order.
        mr.nextNamedOfType("channel_conf", 14);
        short type = mr.nextNamed("type").getShort();
        // checkState is static: type is only checked, not stored on result.
        StateHolder.checkState(type);

        // title and description are read only to move past them; their values are dropped.
        ResponseFields.getAttributeOrNull("title",mr);
        ResponseFields.getAttributeOrNull("description",mr);
        mr.nextNamed("pub_access_model").getShort();
        result.validate();
        short sub_access_model = mr.nextNamed("sub_access_model").getShort();
        result.validate();
        // Only sub_access_model is kept on result; pub_access_model is read and dropped.
        result.state = sub_access_model;

        // The three app arrays are skipped, not parsed. One more element is then consumed before
        // returning.
        mr.nextNamed("publish_apps").getArray(10);
        mr.nextNamed("blocked_apps").getArray(10);
        mr.nextNamed("subscribe_apps").getArray(10);
        mr.next();
        return result;
    }

    /**
     * channel_path "";
     * @param mr
     * @return
     */
    public static final ResourcePath parseChannelPath(MessageReader mr) throws ParseException, IOException {

        String channel_path = mr.nextNamed("channel_path").getUtf16String();
        return new ResourcePath(channel_path);
    }

    /**
     * msg_id "539F8B2A-B260-44D5-8E06-DD35164DF5A3";
     */
    public static StringKey parseMessageRef(MessageReader mr) throws ParseException, IOException {
        String msg_id = Stanzas.parseMsgId(mr);
        // A missing id gives null rather than a StringKey.
        return msg_id == null?null:new StringKey(msg_id);
    }

    /**
     * msg_id "539F8B2A-B260-44D5-8E06-DD35164DF5A3";
     */
    public static String parseMsgId(MessageReader mr) throws ParseException, IOException {

        // msg_id must carry type code 10.
        return mr.nextNamedOfType("msg_id", 10).getString();

    }

    /**
     * Returns the app_id.
     * <pre>
     * app_id ""
     * </pre>
     * If the app_id value is blank, then null is returned
     */
    public static final String parseAppId(MessageReader mr) throws ParseException, IOException {

        String app_id = mr.nextNamed("app_id").getString();
        // A blank app_id, as judged by StringUtil.isBlank, is returned as null, so callers test
        // for only one case.
        if(StringUtil.isBlank(app_id))
        {
            app_id = null;
        }
        return app_id;
    }

    /** <pre>
     * app_id ""
     * </pre> */
    public static final void writeAppId(MessageWriter mw, String app_id) throws IOException {
        mw.writeString("app_id", app_id);
    }
    /**
     * The value is written under the service_id key whatever the parameter is called.
     */
    public static final void writeServiceId(MessageWriter mw, String app_id) throws IOException {
        mw.writeString("service_id", app_id);
    }

    /**
     * Static helpers only; no instances.
     */
    private Stanzas() {
    }

    /**
     * Returns whether the first two header counts are both at least 2.
     * The flag arguments are not used.
     *
     * @param counts The counts read from the message header
     * @return whether the headers say that the message carries the extended fields.
     */
    public static boolean hasMinimumCounts(int messageFlags, int requiredMask, int[] counts) {
        // The non-short-circuit & evaluates both comparisons. counts needs at least two elements,
        // or indexing throws. Counts {2,3} give true and {1,5} give false.
        return counts[0] >= 2 & counts[1] >= 2;
    }
}
