/*
 * Turns a push payload string into a PushMessage and, as a side effect, stores the message it
 * carries in a conversation. parse reads key and value pairs from the quote-separated payload. It
 * builds a TextMessage from the text after the first ": " or, when the text contains "photo", an
 * empty media message, and sets phone number, group id, group type and token on it. It marks the
 * message read, appends it to the conversation history obtained from DataManager, and also adds it
 * to the ConversationScreen when that screen is showing. The returned object exposes the text,
 * origin number and group id.
 */
package com.jalreren.s40.api;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.ConversationHistoryManager;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Utils;

import java.util.Hashtable;

/** This class is responsible for processing a push message */
public final class PushMessage {

    private String text;
    private String originNumber;
    private String token;
    private String groupId;
    private String groupName;

    public final String getMessageText() {
        return text;
    }

    public final String getOriginNumber() {
        return originNumber;
    }

    public final String getGroupId() {
        return groupId;
    }

    /** Parses a push payload and stores the message it carries in its conversation */
    public static PushMessage parse(String message) {

        if (message == null) return null;
        String s = message;
        // Keys are taken from tokens 1, 5, 9 and so on, and each value sits two tokens after its
        // key; a key that appears again overwrites its earlier value in the Hashtable.
        String[] pairs = Utils.splitToArray(s, "'");
        Hashtable params = new Hashtable();
        int offset = 1;
        int step = 4;
        while (offset < pairs.length - 1) {
            params.put(pairs[offset], pairs[offset + 2]);
            offset += step;

        }

        PushMessage m = new PushMessage();
        m.text = (String)params.get("message_text");
        m.originNumber = (String)params.get("origin_phone_number");
        m.token = (String)params.get("message_token");
        m.groupId = (String)params.get("group_id");
        m.groupName = (String)params.get("group_name");

        if (m.text.indexOf("photo") == -1) {
            // Only the text after the first ": " is used: for "A: hi" the index is 1, so
            // substring(3) gives "hi"; with no ": " the index is -1 and substring(1) drops just
            // the first character. m.text is then replaced by the stored message's text.
            TextMessage msg = DataManager.getInstance().getTextMessage(m.text.substring(m.text.indexOf(": ") + 2));
            m.text = msg.getText();
            msg.setPhoneNumber(m.originNumber);
            msg.setGroupId(m.groupId);
            if (m.originNumber != null && m.originNumber.length() > 0) {
                msg.setPhoneNumber(m.originNumber);
                // Everything up to and including the first '+' is removed, so "+123" is stored as
                // "123".
                if (m.originNumber.indexOf("+") != -1)
                	msg.setPhoneNumber(m.originNumber.substring(m.originNumber.indexOf("+")+1));
                msg.setGroupType(0); // one-to-one
            }

            // This check runs after the phone number is set, so a message with a group id always
            // gets type 1, even when an origin number set it to 0.
            if (m.groupId != null) {
                msg.setGroupType(1); // group
            }

            msg.setToken(m.token);

            // The conversation is found or created from the message's group key and type, which is
            // why number, group id and type are set before this call.
            Conversation conversation = DataManager.getInstance().getOrCreateContact(msg.getGroupKey(), msg.getGroupType());
            ConversationHistoryManager conversationHistory = DataManager.getInstance().getConversation(conversation.getKey());
            // Incoming push messages are stored already marked read.
            msg.setRead(true);
            conversationHistory.add(msg);

            if (ScreenManager.getInstance().getCurrentScreen() instanceof ConversationScreen){
                ((ConversationScreen)ScreenManager.getInstance().getCurrentScreen()).addMessage(msg);
            }
        } else if (m.text.indexOf("photo") != -1){
            // Any text containing "photo" takes this branch; the media message is created from
            // empty strings, and m.text keeps the raw payload text.
            Message msg = DataManager.getInstance().getMediaMessage("","");
            msg.setPhoneNumber(m.originNumber);
            msg.setGroupId(m.groupId);
            if (m.originNumber != null && m.originNumber.length() > 0) {
                msg.setPhoneNumber(m.originNumber);
            	if (m.originNumber.indexOf("+") != -1)
            		msg.setPhoneNumber(m.originNumber.substring(m.originNumber.indexOf("+")+1));
                msg.setGroupType(0); // one-to-one
            }

            if (m.groupId != null) {
                msg.setGroupType(1); // group
            }

            System.out.println("Setting faux token message " + m.token);
            msg.setToken(m.token);

            Conversation conversation = DataManager.getInstance().getOrCreateContact(msg.getGroupKey(), msg.getGroupType());
            ConversationHistoryManager conversationHistory = DataManager.getInstance().getConversation(conversation.getKey());
            msg.setRead(true);
            conversationHistory.add(msg);

            if (ScreenManager.getInstance().getCurrentScreen() instanceof ConversationScreen){
                ((ConversationScreen)ScreenManager.getInstance().getCurrentScreen()).addMessage(msg);
            }
        }




        log("Message received:");
        log(" messageText: " + m.text);
        log(" originNumber: " + m.originNumber);
        log(" messageToken: " + m.token);
        log(" groupId: " + m.groupId);
        log(" groupName: " + m.groupName);

        if (m.originNumber != null && m.groupId == null) {
            String from = m.token;
        }
        return m;
    }

    private static void log(String line) {
        Logger.log("INFO", "PushNotificationRegistrator: " + line);
    }

    /**
     * Instances come only from parse.
     */
    private PushMessage() {
    }
}
