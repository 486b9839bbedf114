/*
 * Turns one server XML item into a message, a queued system message, a group-change event or a
 * delivery notice, reading each named child with XmlParser. Each parser catches every exception,
 * logs it and returns null, so a missing or unparseable required field drops the whole item. Times
 * arrive as seconds strings and go through toMillis. Only received and system messages add the
 * streaming time offset.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.util.BooleanUtil;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.xml.tree.Element;

/**
 * Turns the server's message, system message, group change and delivery items (from the stream
 * and from get_recent_messages) into messages and queue events. A bad item gives null.
 */
final class MessageParser {

    /**
     * Only static parsers; never instantiated.
     */
    private MessageParser() {
    }

    /** Type 0 is text, type 1 a picture; lat and lon are required. */
    static Message parseReceivedMessage(Element item) {
        Message message = null;
        if (item == null) {
            return null;
        }
        try {
            // A missing or non-numeric message_type throws and is logged; a known number other
            // than 0 or 1 returns null without logging.
            switch (Integer.parseInt(XmlParser.getNodeValue(item, "message_type"))) {
            case 0:
                message = DataManager.getInstance().getTextMessage(XmlParser.getNodeValue(item, "text"));
                break;
            case 1:
                message = DataManager.getInstance().getMediaMessage(XmlParser.getNodeValue(item, "bucket_name"),
                        XmlParser.getNodeValue(item, "download_id"));
                break;
            default:
                return null;
            }
            message.setToken(XmlParser.getNodeValue(item, "message_token"));
            message.setSequence(Long.parseLong(XmlParser.getNodeValue(item, "message_seq")));
            String phoneNumber = XmlParser.getNodeValue(item, "phone_number");
            if (phoneNumber != null && phoneNumber.length() > 0) {
                // Numbers arrive without the plus sign, which is added here.
                message.setPhoneNumber("+" + phoneNumber);
                message.setGroupType(0);
            }
            String groupId = XmlParser.getNodeValue(item, "group_id");
            // The group check runs after the phone check, so an item with both a number and a
            // non-zero group_id ends up with group type 1; a group_id of "0" means no group.
            if (groupId != null && groupId.length() > 0 && !groupId.equals("0")) {
                message.setGroupId(groupId);
                message.setGroupType(1);
            }
            // flags is required: Integer.parseInt of a missing value throws and the message is
            // dropped.
            message.setFlags(Integer.parseInt(XmlParser.getNodeValue(item, "flags")));
            Element location = XmlParser.getFirstNodeOf(item, "location");
            message.setLatitude(Float.parseFloat(XmlParser.getNodeValue(location, "lat")));
            message.setLongitude(Float.parseFloat(XmlParser.getNodeValue(location, "lon")));
            message.setSilent(BooleanUtil.strToBool(XmlParser.getNodeValue(item, "Silent")));
            message.setSelf(BooleanUtil.strToBool(XmlParser.getNodeValue(item, "Self")));
            String timeSent = XmlParser.getNodeValue(item, "time_sent");
            if (timeSent != null) {
                // A missing time_sent leaves the time unset instead of failing.
                message.setTimeSent(toMillis(timeSent) + StreamingHandler.getTimeOffset());
            }
            if (message instanceof PictureMessage) {
                // The hex thumbnail is decoded and saved as a jpg named from the token; the stored
                // path becomes the thumbnail URL, and a failing save drops the message.
                byte[] thumbnail = HexCodec.hexToBytes(XmlParser.getNodeValue(item, "thumbnail"));
                ((PictureMessage) message).setThumbnailUrl(MediaContentHelper.saveImage(thumbnail,
                        "thumb_" + MediaContentHelper.generateFileName(message.getToken()), "jpg"));
            }
        } catch (Exception e) {
            Logger.describeError(e, "MessageParser", "parseReceivedMessage");
            // Also catches a null message if the data manager returned none.
            message = null;
        }
        return message;
    }

    /** A system message is text from the sender in "from", queued like a received message. */
    static ContentMessage parseSystemMessage(Element item) {
        if (item == null) {
            return null;
        }
        try {
            Message message = DataManager.getInstance().getTextMessage(XmlParser.getNodeValue(item, "text"));
            message.setToken(XmlParser.getNodeValue(item, "message_token"));
            message.setSequence(Long.parseLong(XmlParser.getNodeValue(item, "message_seq")));
            // Unlike received messages, the sender number is stored as sent, with no plus sign
            // added.
            message.setPhoneNumber(XmlParser.getNodeValue(item, "from"));
            String timeSent = XmlParser.getNodeValue(item, "time_sent");
            if (timeSent != null) {
                message.setTimeSent(toMillis(timeSent) + StreamingHandler.getTimeOffset());
            }
            // Queued with node type 3.
            return ContentMessage.createWithNode(3, message);
        } catch (Exception e) {
            Logger.describeError(e, "MessageParser", "parseSystemMessage");
            return null;
        }
    }

    static ContentMessage parseGroupChanged(Element item) {
        if (item == null) {
            return null;
        }
        try {
            // Unlike time_sent, time_changed is required here, since toMillis fails on a missing
            // value.
            return new InfoEvent(XmlParser.getNodeValue(item, "group_id"),
                    Integer.parseInt(XmlParser.getNodeValue(item, "message_type")),
                    XmlParser.getNodeValue(item, "phone_number"), XmlParser.getNodeValue(item, "group_name"),
                    toMillis(XmlParser.getNodeValue(item, "time_changed")),
                    Integer.parseInt(XmlParser.getNodeValue(item, "flags")),
                    XmlParser.getNodeValue(item, "message_token"));
        } catch (Exception e) {
            Logger.describeError(e, "MessageParser", "parseGroupChanged");
            return null;
        }
    }

    /** The token of a message that reached its receiver, with the time (seconds) it did. */
    static ContentMessage parseMessageDelivered(Element item) {
        if (item == null) {
            return null;
        }
        try {
            // No time offset is added to the delivery time.
            long time = toMillis(XmlParser.getNodeValue(item, "time_delivered"));
            return ContentMessage.createNamed(XmlParser.getNodeValue(item, "message_token"), time);
        } catch (Exception e) {
            Logger.describeError(e, "MessageParser", "parseMessageDelivered");
            return null;
        }
    }

    /** Seconds with an optional fraction ("1234.567") to milliseconds. */
    private static long toMillis(String time) {
        // A missing time throws here, which the callers turn into null.
        int dot = time.indexOf('.');
        if (dot == -1) {
            return Long.parseLong(time) * 1000;
        }
        // The fraction is padded with zeros and cut to three digits: "1234.5" gives "500" and
        // 1234500 ms; "1234.56789" gives "567", so digits past milliseconds are dropped, not
        // rounded; "1234." gives 1234000.
        String fraction = (time.substring(dot + 1) + "000").substring(0, 3);
        return Long.parseLong(time.substring(0, dot)) * 1000 + Long.parseLong(fraction);
    }
}
