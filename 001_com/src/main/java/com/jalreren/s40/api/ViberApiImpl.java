/*
 * Wraps a phone client's calls to a messaging service behind one lazily created singleton. Direct
 * calls build an HttpRequest with the device UDID, a format and usually the session token. They
 * run it, read the reply's "status" element and then return a value, return false or null, or
 * throw. Outgoing messages, uploads and downloads are only queued as task objects on MessageSender
 * or ContentLoader, with this instance passed in. Incoming messages and result codes go onto the
 * NotificationQueue, which feeds the registered listeners. Two pieces of state outlive a call:
 * contact names gathered while reading a contact stream, and the members a group creation could
 * not find.
 */
package com.jalreren.s40.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.viberapi.DeviceKey;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

public class ViberApiImpl implements ViberApi {
    /**
     * Volatile so the double-checked creation in getInstance hands out only a fully built
     * instance.
     */
    private static volatile ViberApiImpl instance;
    /**
     * Holds the stored device key; activate writes it and unregister sends it.
     */
    private DeviceKey settings = null;
    private AppToken session = null;
    private StreamingHandler contactSync = null;
    private MessageSender taskQueue = null;
    private NotificationQueue messageStore = null;
    private ContentLoader workerQueue = null;
    /**
     * Maps the second field of each parsed contact object to its non-empty third field.
     * parseContact creates and fills it, and takeContactNames drains it and resets it to null.
     */
    private Hashtable contactNames = null;
    /**
     * Set by createGroup only when the reply has a not_found_members element, so it keeps an older
     * group's list until another such reply arrives or clearNotFoundMembers runs.
     */
    private String[] notFoundMembers = null;
    private boolean initialized = false;

    /**
     * Collects the shared singletons the API depends on. StreamingBuffer is obtained only for the
     * side effect of creating it.
     */
    private ViberApiImpl() {
        this.settings = DeviceKey.getInstance();
        this.session = AppToken.getInstance();
        this.contactSync = StreamingHandler.getInstance();
        this.workerQueue = ContentLoader.getInstance();
        this.taskQueue = MessageSender.getInstance();
        this.messageStore = NotificationQueue.getInstance();
        StreamingBuffer.getInstance();
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each building an instance.
     */
    public static ViberApiImpl getInstance() {
        if (instance == null) {
            synchronized (ViberApiImpl.class) {
                if (instance == null) {
                    instance = new ViberApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches everything waiting on the server in one GET and queues it in five passes: direct
     * messages, group messages, group changes, system messages and delivery receipts. Entries the
     * parsers reject (null) are skipped, so one bad item does not stop the rest. Nothing is
     * returned or thrown: all results reach callers only through the notification queue's
     * listeners.
     */
    public final void getRecentMessages() {
        HttpRequest httpRequest = new HttpRequest(ApiUrls.GET_RECENT_MESSAGES_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        try {
            String response = httpRequest.execute("GET");
            XmlParser xmlParser = new XmlParser(response);
            // getNodeArray yields null when a section is absent, so each pass is guarded and a
            // reply with only some sections is handled.
            com.jalreren.s40.xml.tree.Element[] nodeArray = XmlParser.getNodeArray(xmlParser.getFirstNode("messages"), "Item");
            if (nodeArray != null) {
                for (int i = 0; i < nodeArray.length; i++) {
                    com.jalreren.s40.data.Message message = MessageParser.parseReceivedMessage(nodeArray[i]);
                    if (message != null) {
                        // Both message sections are wrapped with the same kind value 3, so
                        // listeners see group and direct messages through the same wrapper.
                        ContentMessage contentMessage = ContentMessage.createWithNode(3, message);
                        if (contentMessage != null) {
                            this.messageStore.enqueue(contentMessage);
                        }
                    }
                }
            }
            nodeArray = XmlParser.getNodeArray(xmlParser.getFirstNode("group_messages"), "Item");
            if (nodeArray != null) {
                for (int i2 = 0; i2 < nodeArray.length; i2++) {
                    com.jalreren.s40.data.Message groupMessage = MessageParser.parseReceivedMessage(nodeArray[i2]);
                    if (groupMessage != null) {
                        ContentMessage contentMessage2 = ContentMessage.createWithNode(3, groupMessage);
                        if (contentMessage2 != null) {
                            this.messageStore.enqueue(contentMessage2);
                        }
                    }
                }
            }
            nodeArray = XmlParser.getNodeArray(xmlParser.getFirstNode("group_changed"), "Item");
            if (nodeArray != null) {
                for (int i3 = 0; i3 < nodeArray.length; i3++) {
                    ContentMessage groupChange = MessageParser.parseGroupChanged(nodeArray[i3]);
                    if (groupChange != null) {
                        this.messageStore.enqueue(groupChange);
                    }
                }
            }
            nodeArray = XmlParser.getNodeArray(xmlParser.getFirstNode("sysmessages"), "Item");
            if (nodeArray != null) {
                for (int i4 = 0; i4 < nodeArray.length; i4++) {
                    ContentMessage systemMessage = MessageParser.parseSystemMessage(nodeArray[i4]);
                    if (systemMessage != null) {
                        this.messageStore.enqueue(systemMessage);
                    }
                }
            }
            nodeArray = XmlParser.getNodeArray(xmlParser.getFirstNode("delivered"), "Item");
            if (nodeArray != null) {
                for (int i5 = 0; i5 < nodeArray.length; i5++) {
                    ContentMessage delivery = MessageParser.parseMessageDelivered(nodeArray[i5]);
                    if (delivery != null) {
                        this.messageStore.enqueue(delivery);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, network or parsing, is only logged, and entries queued before it stay
            // queued.
            Logger.describeError(e, "ViberAPIImplementation", "getRecentMessages");
        } finally {
            // In finally so the end-of-batch marker is queued on success and on failure alike, and
            // anything waiting for it is always released.
            this.messageStore.enqueue(ContentMessage.createEmptyAlt());
        }
    }

    /**
     * Asks the server about one number and returns true only when the reply's status is exactly
     * "3". Any other status, or a missing one, gives false.
     */
    public final boolean isRegisteredNumber(String number) throws StorageException, ContentException, IOException {
        HttpRequest httpRequest = new HttpRequest(ApiUrls.IS_REGISTERED_NUMBER_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.addParam("number", number);
        String response;
        try {
            // Storage and IO failures are each reported twice: a result code is queued for the
            // listeners, and a new exception of the same type with the same message is thrown to
            // the caller.
            response = httpRequest.execute("GET");
        } catch (StorageException e) {
            Logger.describeError(e, "ViberAPIImplementation", "isRegisteredNumber - ViberIOException");
            // Code 2 marks a storage failure and code 1, below, marks an IO failure, so listeners
            // can tell the two apart.
            this.messageStore.enqueue(ContentMessage.createCode(2));
            throw new StorageException(e.getMessage());
        } catch (IOException e2) {
            Logger.describeError(e2, "ViberAPIImplementation", "isRegisteredNumber - IOException");
            this.messageStore.enqueue(ContentMessage.createCode(1));
            throw new IOException(e2.getMessage());
        } catch (ContentCancelledException e3) {
            // A cancelled request reaches the caller as a plain ContentException, the same as
            // other request failures.
            throw new ContentException(e3.getMessage());
        }
        return "3".equals(new XmlParser(response).getSingleNodeValue("status"));
    }

    public final void addListener(ContentListener contentListener) {
        this.messageStore.addListener(contentListener);
    }

    /**
     * Needs no access token, since it only sends the UDID and the activation code. Success needs
     * status "1" and a non-empty device_key. Every other outcome throws ContentException("Request
     * failed"), including a success status with an empty key.
     */
    public final void activate(String activationCode) throws ContentException, StorageException, IOException {
        HttpRequest httpRequest = new HttpRequest(ApiUrls.ACTIVATE_URL);
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("activation_code", activationCode);
        String response;
        try {
            response = httpRequest.execute("GET");
        } catch (ContentCancelledException e) {
            throw new ContentException(e.getMessage());
        }
        XmlParser xmlParser = new XmlParser(response);
        if ("1".equalsIgnoreCase(xmlParser.getSingleNodeValue("status"))) {
            String deviceKey = xmlParser.getSingleNodeValue("device_key");
            if (deviceKey == null) {
                throw new ContentException("Request failed");
            } else if (deviceKey.length() == 0) {
                throw new ContentException("Request failed");
            } else {
                // The new key is stored only here; the method returns before the shared failure
                // throw below.
                this.settings.setDeviceKey(deviceKey);
                return;
            }
        }
        throw new ContentException("Request failed");
    }

    /**
     * Rejects a null or empty id at once with IllegalArgumentException. Otherwise it only queues a
     * task and returns; the request runs later on the MessageSender queue.
     */
    public final void sendMessageById(String id, long sequence) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException();
        }
        this.taskQueue.enqueue(new NumberCheckTask(this, id, sequence));
    }

    /**
     * Same checks and queuing as sendMessageById, but with a TokenRequest task.
     */
    public final void sendMessageByIdReverse(String id, long sequence) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException();
        }
        this.taskQueue.enqueue(new TokenRequest(this, id, sequence));
    }

    /**
     * Only the id is checked; text goes to the queued task as given, even when null or empty.
     */
    public final void sendMessageWithText(String id, long sequence, String text) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException();
        }
        this.taskQueue.enqueue(new GroupTokenTask(this, id, sequence, text));
    }

    /**
     * Same as sendMessageWithText, but queues a PeerNumberRequest task.
     */
    public final void sendMessageWithTextReverse(String id, long sequence, String text) {
        if (id == null || id.length() == 0) {
            throw new IllegalArgumentException();
        }
        this.taskQueue.enqueue(new PeerNumberRequest(this, id, sequence, text));
    }

    public final void sendGroupMessage(String groupId, String text) {
        // "0" is refused along with null and empty, so it is never accepted as a group id here.
        // The text must be non-empty as well.
        if (groupId == null || groupId.length() == 0 || groupId.equals("0")) {
            throw new IllegalArgumentException();
        } else if (text == null || text.length() == 0) {
            throw new IllegalArgumentException();
        } else {
            this.taskQueue.enqueue(new GroupRequest(this, groupId, text));
        }
    }

    /**
     * Sends the registration data as GET parameters: number, country codes, device and version
     * info and the network's mcc/mnc. The push token is hex encoded from its default-charset
     * bytes, so "ab" becomes "6162" if the codec writes two hex digits per byte. Status "1"
     * returns normally; any other status throws.
     */
    public final void activateAccount(String countryIddCode, String countryCode, String phoneNumber, String pushToken) throws ContentException, StorageException, IOException {
        HttpRequest httpRequest = new HttpRequest(ApiUrls.REGISTER_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("developer_id", GeneralInfoHelper.getDeveloperID());
        httpRequest.addParam("phone_number", phoneNumber);
        httpRequest.addParam("country_idd_code", countryIddCode);
        httpRequest.addParam("device_type", GeneralInfoHelper.getDeviceName());
        httpRequest.addParam("system_version", GeneralInfoHelper.getSoftwareVersion());
        httpRequest.addParam("viber_version", GeneralInfoHelper.getApplicationVersion());
        GeneralInfoHelper.MobileIdentificator network = GeneralInfoHelper.getMobileIdentificator();
        httpRequest.addParam("mcc", network.mcc);
        httpRequest.addParam("mnc", network.mnc);
        httpRequest.addParam("cc", countryCode);
        // The instance is fetched before the static bytesToHex call, so the codec singleton exists
        // by the time it is used.
        HexCodec.getInstance();
        httpRequest.addParam("push_token", HexCodec.bytesToHex(pushToken.getBytes()));
        String response;
        try {
            response = httpRequest.execute("GET");
        } catch (ContentCancelledException e) {
            throw new ContentException(e.getMessage());
        }
        XmlParser xmlParser = new XmlParser(response);
        String status = xmlParser.getSingleNodeValue("status");
        if (!"1".equalsIgnoreCase(status)) {
            ContentException contentException = null;
            // Only status "200" with a non-empty error_message turns the server's text into a
            // NetworkException. Every other failure, and a "200" without a message, falls back to
            // the generic "Request failed".
            if ("200".equalsIgnoreCase(status)) {
                String errorMessage = xmlParser.getSingleNodeValue("error_message");
                if (errorMessage != null && errorMessage.length() > 0) {
                    contentException = new NetworkException(errorMessage);
                }
            }
            if (contentException == null) {
                contentException = new ContentException("Request failed");
            }
            throw contentException;
        }
    }

    /**
     * A null message throws; otherwise the message is wrapped in a SendMessageTask and queued for
     * the sender.
     */
    public final void sendTextMessage(com.jalreren.s40.data.TextMessage textMessage) {
        if (textMessage == null) {
            throw new IllegalArgumentException();
        }
        this.taskQueue.enqueue(new SendMessageTask(this, textMessage));
    }

    public final void cancelTextMessage(com.jalreren.s40.data.TextMessage textMessage) {
        if (textMessage != null) {
            // Removal uses a newly built task for the same message, so whether anything is taken
            // off depends on how MessageSender matches tasks.
            this.taskQueue.remove(new SendMessageTask(this, textMessage));
        }
    }

    /**
     * Picks a queue by object id. A non-zero id sends the task straight to the message queue, and
     * id 0 routes it through the upload queue instead.
     */
    public final void sendPictureMessage(com.jalreren.s40.data.OutgoingPictureMessage outgoingPictureMessage) {
        if (outgoingPictureMessage == null) {
            throw new IllegalArgumentException();
        }
        SendMessageTask task = new SendMessageTask(this, outgoingPictureMessage);
        if (outgoingPictureMessage.getObjectId() != 0L) {
            this.taskQueue.enqueue(task);
        } else {
            this.workerQueue.queueUpload(task);
        }
    }

    /**
     * Marks the message cancelled before removing anything, then follows the same id test as
     * sendPictureMessage so the removal targets the queue the send would have used.
     */
    public final void cancelPictureMessage(com.jalreren.s40.data.OutgoingPictureMessage outgoingPictureMessage) {
        if (outgoingPictureMessage != null) {
            outgoingPictureMessage.cancelled = true;
            SendMessageTask task = new SendMessageTask(this, outgoingPictureMessage);
            if (outgoingPictureMessage.getObjectId() != 0L) {
                this.taskQueue.remove(task);
            } else {
                this.workerQueue.cancelUpload(task);
            }
        }
    }

    /**
     * Despite the "send" in the name, this queues a download of the given incoming picture
     * message.
     */
    public final void sendComposedMessage(com.jalreren.s40.data.IncomingPictureMessage composedMessage) {
        if (composedMessage == null) {
            throw new IllegalArgumentException();
        }
        this.workerQueue.queueDownload(new MediaMessage(this, composedMessage));
    }

    /**
     * Builds {"address_book_list":[{"name":"…","phone_list":["…","…"]},…],"gennum":N} by hand.
     * Names are written as UTF-8 and numbers with the default charset. Quotes and backslashes in
     * names are escaped, numbers are written as is. Contacts that are null or have no numbers are
     * left out.
     */
    private byte[] buildAddressBookJson(com.jalreren.s40.sync.Contact[] contacts, long genNum) throws IOException {
        int i;
        int j;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // All fixed JSON fragments are encoded once up front with the default charset. Only names
        // are written as UTF-8.
        byte[] bytes = "{\"address_book_list\":[".getBytes();
        // The closing fragment already holds the generation number. For genNum 5 it is
        // ],"gennum":5}.
        byte[] bytes2 = new StringBuffer("],\"gennum\":").append(genNum).append("}").toString().getBytes();
        byte[] bytes3 = "{\"name\":\"".getBytes();
        byte[] bytes4 = "\",\"phone_list\":[\"".getBytes();
        byte[] bytes5 = "\",\"".getBytes();
        byte[] bytes6 = "\"]}".getBytes();
        byte[] bytes7 = ",".getBytes();
        byte[] bytes8 = "\"]}".getBytes();
        byteArrayOutputStream.write(bytes);
        // At most 1000 contacts are read; later entries are dropped. The loop covers indexes
        // 0..min-2, and index min-1 is handled after it.
        int min = Math.min(1000, contacts.length);
        // 1 until the first entry has been written
        int first = 1;
        i = 0;
        // Worked example with A having numbers ["1","2"] and B having ["3"], genNum 5. The output
        // is
        // {"address_book_list":[{"name":"A","phone_list":["1","2"]},{"name":"B","phone_list":["3"]}],"gennum":5}.
        while (i < min - 1) {
            if (null != contacts[i]) {
                String[] numbers = contacts[i].getPhoneNumbers();
                if (numbers != null && numbers.length > 0) {
                    // A comma is written before every entry but the first one written, so skipped
                    // contacts at the front leave no stray comma.
                    if (first == 0) {
                        byteArrayOutputStream.write(bytes7);
                    }
                    byteArrayOutputStream.write(bytes3);
                    byteArrayOutputStream.write(escapeJson(contacts[i].getName()).getBytes("UTF-8"));
                    byteArrayOutputStream.write(bytes4);
                    j = 0;
                    // Every number but the last is followed by the "," separator. The last is
                    // written after the loop and closed with "]}.
                    while (j < numbers.length - 1) {
                        byteArrayOutputStream.write(numbers[j].getBytes());
                        byteArrayOutputStream.write(bytes5);
                        j++;
                    }
                    byteArrayOutputStream.write(numbers[j].getBytes());
                    byteArrayOutputStream.write(bytes6);
                    first = 0;
                }
            }
            i++;
        }
        // After the loop i equals min-1, the last contact within the limit. With an empty array
        // min is 0, the min > 0 test skips indexing, and the output is
        // {"address_book_list":[],"gennum":N}.
        String[] lastNumbers = min > 0 && null != contacts[i] ? contacts[i].getPhoneNumbers() : null;
        if (lastNumbers != null && lastNumbers.length > 0) {
            if (first == 0) {
                byteArrayOutputStream.write(bytes7);
            }
            byteArrayOutputStream.write(bytes3);
            byteArrayOutputStream.write(escapeJson(contacts[i].getName()).getBytes("UTF-8"));
            byteArrayOutputStream.write(bytes4);
            j = 0;
            while (j < lastNumbers.length - 1) {
                byteArrayOutputStream.write(lastNumbers[j].getBytes());
                byteArrayOutputStream.write(bytes5);
                j++;
            }
            byteArrayOutputStream.write(lastNumbers[j].getBytes());
            byteArrayOutputStream.write(bytes8);
        }
        // Written even when no contact qualified, so the body is always a complete object.
        byteArrayOutputStream.write(bytes2);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Puts a backslash before each double quote or backslash. For example a"b becomes a\"b and c\d
     * becomes c\\d. No other character is changed.
     */
    private static String escapeJson(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c == '\"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Reads three quoted values from one object's text, which runs from offset for length chars
     * without braces. For "a":"1","b":"2","c":"3" the values are 1, 2 and 3. The first two become
     * the PhoneNumber, and a non-empty third is recorded in contactNames under the second.
     */
    private com.jalreren.s40.sync.PhoneNumber parseContact(char[] chars, int offset, int length) {
        String[] values = new String[3];
        int pos = offset;
        int field = 0;
        while (field < 3) {
            int quotes = 0;
            // Each field skips three quotes (key open, key close, value open), so valueStart is
            // the first char of the value.
            while (pos < offset + length && quotes < 3) {
                if (chars[pos] == '\"') {
                    quotes++;
                }
                pos++;
            }
            int valueStart = pos;
            // The quote counter keeps counting from 3, so this stops just past the fourth quote,
            // the one that closes the value.
            while (pos < offset + length && quotes < 4) {
                if (chars[pos] == '\"') {
                    quotes++;
                }
                pos++;
            }
            // The minus one drops that closing quote from the value.
            values[field] = new String(chars, valueStart, (pos - valueStart) - 1);
            field++;
        }
        // Empty third values are not stored, so contactNames holds only numbers that came with a
        // non-empty value.
        if (false == values[2].equals("")) {
            if (this.contactNames == null) {
                this.contactNames = new Hashtable();
            }
            this.contactNames.put(values[1], values[2]);
        }
        return new com.jalreren.s40.sync.PhoneNumber(values[0], values[1]);
    }

    /**
     * Streams an array of flat objects through a fixed 4096-char buffer and adds one parsed
     * PhoneNumber per closed object to the vector. Reading stops at the first ']' or at end of
     * stream. An IOException is logged and ends the read, and the objects already added stay in
     * the vector.
     */
    public final void readContactsFromJSONStream(InputStream inputStream, Vector vector) {
        log("readContactsFromJSONStream()");
        char[] chars = new char[4096];
        StringBuffer stringBuffer = new StringBuffer();
        Reader inputStreamReader = new InputStreamReader(inputStream);
        try {
            int offset = 0;
            int space = 4096;
            int objectStart = 0;
            boolean finished = false;
            boolean started = false;
            int read;
            // Each read fills only the free space after any carried-over partial object, so offset
            // plus space never goes past the 4096-char buffer.
            while (!finished && (read = inputStreamReader.read(chars, offset, space)) != -1) {
                stringBuffer.append(chars);
                int end = read + offset;
                int pos = 0;
                if (!started) {
                    // skip the leading brackets
                    while (chars[pos++] == '[') {
                    }
                    // Bracket skipping happens only on the first chunk. The pos-- steps back onto
                    // the first non-bracket char that the loop overran.
                    started = true;
                    pos--;
                }
                for (; !finished && pos < end; pos++) {
                    char c = chars[pos];
                    // Any ']' seen while scanning ends the whole read, and text after it in the
                    // stream is never read.
                    if (c == ']') {
                        finished = true;
                        break;
                    }
                    // objectStart marks the char after the opening brace, so parseContact gets
                    // only the object's contents.
                    if (c == '{') {
                        objectStart = pos + 1;
                    } else if (c == '}') {
                        vector.addElement(parseContact(chars, objectStart, pos - objectStart));
                        objectStart = pos + 1;
                    }
                }
                if (finished) {
                    break;
                }
                // move the unfinished object to the front of the buffer
                if (objectStart < end) {
                    // Example: a 4096-char chunk whose last complete object closes at index 3999
                    // leaves objectStart 4000. Chars 4000..4095 (96 of them) move to the front,
                    // and the next read writes at index 96 with 4000 chars of space.
                    int remaining = end - objectStart;
                    System.arraycopy(chars, objectStart, chars, 0, remaining);
                    offset = remaining;
                    space = 4096 - offset;
                } else {
                    // Nothing unfinished remains, so the next read uses the whole buffer again.
                    offset = 0;
                    space = 4096;
                }
                // Any carried partial object now starts at index 0. Its opening brace was left
                // behind, so the rescan cannot reset this start.
                objectStart = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            log("readContactsFromJSONStream: " + e);
        }
        log("all contacts shared");
    }

    /**
     * A null array throws IllegalArgumentException. Otherwise the contacts are POSTed as JSON, and
     * the return value is whatever the vector holds once execute finishes. The vector is given to
     * the AddressBookSender, and this method itself never adds to it.
     */
    public final com.jalreren.s40.sync.PhoneNumber[] shareAddressBook(long genNum, com.jalreren.s40.sync.Contact[] contacts) throws ContentException, StorageException, IOException {
        if (contacts == null) {
            throw new IllegalArgumentException();
        }
        Logger.log("INFO", new StringBuffer("shareAddressBook ").append(contacts.length).toString());
        Vector vector = new Vector();
        HttpRequest request = new AddressBookSender(this, ApiUrls.SHARE_ADDRESS_BOOK_URL, vector);
        request.addParam("udid", GeneralInfoHelper.getUDID());
        request.addParam("format", "json");
        request.addParam("access_token", this.session.getToken());
        request.setContentType("text/xml");
        try {
            byte[] body = buildAddressBookJson(contacts, genNum);
            new StringBuffer();
            request.setBody(body);
        } catch (UnsupportedEncodingException e) {
            System.out.println("Unsupported encoding exception");
            Logger.describeError(e, "ViberAPIImplementation", "shareAddressBook - UnsupportedEncodingException");
        }
        try {
            request.execute("POST");
            Logger.log("INFO", new StringBuffer("shareAddressBook : response after, viber contacts count: ").append(vector.size()).toString());
            // Copies the vector into an array of its size; it has length 0 if nothing was
            // collected.
            com.jalreren.s40.sync.PhoneNumber[] phoneNumberArr = new com.jalreren.s40.sync.PhoneNumber[vector.size()];
            vector.copyInto(phoneNumberArr);
            return phoneNumberArr;
        } catch (ContentCancelledException e2) {
            // Cancellation reaches the caller as ContentException. Other request failures pass
            // through under the declared exceptions.
            throw new ContentException(e2.getMessage());
        }
    }

    /**
     * Hands over the names collected so far and forgets them. A second call returns null until new
     * contact objects with names are parsed, and an empty or missing table also gives null.
     */
    public final Hashtable takeContactNames() {
        if (this.contactNames == null || this.contactNames.isEmpty()) {
            return null;
        }
        // The caller gets a separate table, because the shared one is cleared and dropped right
        // after.
        Hashtable hashtable = new Hashtable(this.contactNames.size());
        Enumeration keys = this.contactNames.keys();
        while (keys.hasMoreElements()) {
            Object nextElement = keys.nextElement();
            hashtable.put(nextElement, this.contactNames.get(nextElement));
        }
        this.contactNames.clear();
        this.contactNames = null;
        return hashtable;
    }

    public final void removeListener(ContentListener contentListener) {
        this.messageStore.removeListener(contentListener);
    }

    /**
     * Returns null in two cases: the request fails in any way, or the reply cannot be read. The
     * second case includes a country_idd_code that Integer.parseInt rejects or that is absent.
     */
    public final com.jalreren.s40.util.Country getCountryForDevice() {
        String response = null;
        try {
            HttpRequest httpRequest = new HttpRequest(ApiUrls.GET_DEFAULT_COUNTRY_URL);
            httpRequest.addParam("format", "xml");
            GeneralInfoHelper.MobileIdentificator network = GeneralInfoHelper.getMobileIdentificator();
            httpRequest.addParam("mcc", network.mcc);
            httpRequest.addParam("mnc", network.mnc);
            response = httpRequest.execute("GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request leaves response null, because the exception above is only printed.
        if (response == null) {
            return null;
        }
        com.jalreren.s40.util.Country country;
        try {
            XmlParser xmlParser = new XmlParser(response);
            String countryCode = xmlParser.getSingleNodeValue("country_code");
            String countryIddCode = xmlParser.getSingleNodeValue("country_idd_code");
            country = new com.jalreren.s40.util.Country(countryCode, Integer.parseInt(countryIddCode), xmlParser.getSingleNodeValue("country_name"));
        } catch (Exception e2) {
            Logger.describeError(e2, "ViberAPIImplementation", "getCountryForDevice");
            country = null;
        }
        return country;
    }

    /**
     * Sync start, stop and the connection state are all delegated to the shared StreamingHandler.
     */
    public final void startContactSync() {
        this.contactSync.start();
    }

    public final void stopContactSync() {
        this.contactSync.stop();
    }

    public final boolean isConnected() {
        return this.contactSync.isConnected();
    }

    /**
     * Sends number, device key and country code to the deactivate endpoint. Any status other than
     * "1" throws ContentException.
     */
    public final void unregister() throws ContentException, StorageException, IOException {
        HttpRequest httpRequest = new HttpRequest(ApiUrls.DEACTIVATE_URL);
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("phone_number", ViberSettings.getInstance().getPhoneNumber());
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("device_key", this.settings.getDeviceKey());
        httpRequest.addParam("country_idd_code", ViberSettings.getInstance().getCountryCode());
        try {
            // The local record store is deleted before the request runs, so it is gone even when
            // the server call then fails or throws. Deletion errors are ignored.
            RecordStore.deleteRecordStore("registeredPhoneNumber");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response;
        try {
            response = httpRequest.execute("GET");
        } catch (ContentCancelledException e2) {
            throw new ContentException(e2.getMessage());
        }
        if (!"1".equalsIgnoreCase(new XmlParser(response).getSingleNodeValue("status"))) {
            throw new ContentException("Request failed");
        }
    }

    /**
     * A null or empty target is ignored silently. Otherwise a task carrying the typing flag,
     * sequence and kind is queued.
     */
    public final void sendTypingStatus(String target, boolean typing, long sequence, int kind) {
        if (target != null && target.length() > 0) {
            System.out.println("Notifying server that isTyping has been updated");
            this.taskQueue.enqueue(new MessageSendTask(this, target, typing, sequence, kind));
        }
    }

    private static void log(String message) {
        Logger.log("INFO", "VIBER_API_IMPL: " + message);
    }

    /**
     * Returns true when the server answers status "1" or "0". It returns false on any other status
     * or on any exception, and without any request when url or token is empty. params must not be
     * null, and each of its keys and values must be a String, since both are cast.
     */
    private boolean sendConfirmationWithParams(String url, String messageToken, Hashtable params) {
        boolean confirmed = false;
        if (!(url == null || url.length() <= 0 || messageToken == null || messageToken.length() <= 0)) {
            HttpRequest httpRequest = new HttpRequest(url);
            httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
            httpRequest.addParam("format", "xml");
            httpRequest.addParam("access_token", this.session.getToken());
            httpRequest.addParam("message_token", messageToken);
            // Extra parameters are added after the fixed ones, in the Hashtable's enumeration
            // order.
            if (params.size() > 0) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    httpRequest.addParam(key, (String) params.get(key));
                }
            }
            try {
                String status = new XmlParser(httpRequest.execute("GET")).getSingleNodeValue("status");
                if ("1".equalsIgnoreCase(status) || "0".equalsIgnoreCase(status)) {
                    confirmed = true;
                }
            } catch (Exception e) {
                Logger.describeError(e, "ViberAPIImplementation", "sendConfirmation");
            }
        }
        return confirmed;
    }

    /**
     * Joins values as they are, with no encoding. For country code 44 and number 7700 the query
     * reads ?phn=+447700&udid=…&style=light.
     */
    public final String getCountryUrl() {
        return new StringBuffer().append(ApiUrls.ACTIVATE_PHP_URL).append("?phn=+").append(ViberSettings.getInstance().getCountryCode()).append(ViberSettings.getInstance().getPhoneNumber()).append("&udid=").append(GeneralInfoHelper.getUDID()).append("&style=light").toString();
    }

    /**
     * Sends the name and members as an XML body and returns the new group id, or null if the
     * status is not "1". Cancellation throws ContentException, and other failures are logged and
     * also give null. A not_found_members list in the reply is stored for getNotFoundMembers,
     * whether or not the group was created.
     */
    public final String createGroup(String name, Vector members) throws ContentException {
        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.openTag("request");
        if (name != null && name.length() > 0) {
            xmlBuilder.writeElement("name", name);
        }
        xmlBuilder.openTag("members");
        // An empty member list throws NetworkException before any request is made.
        if (members.size() == 0) {
            throw new NetworkException("participants size: 0");
        }
        int i = 0;
        while (i < members.size()) {
            xmlBuilder.writeElement("Item", (String) members.elementAt(i));
            i++;
        }
        xmlBuilder.closeTag("members");
        xmlBuilder.closeTag("request");
        HttpRequest httpRequest = new HttpRequest(ApiUrls.CREATE_GROUP_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.setContentType("text/xml");
        try {
            // The body is UTF-8, and falls back to the default charset only if UTF-8 is
            // unsupported.
            httpRequest.setBody(xmlBuilder.toXml().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            httpRequest.setBody(xmlBuilder.toXml().getBytes());
        }
        String groupId = null;
        log("createGroup(): " + xmlBuilder.toXml());
        try {
            String response = httpRequest.execute("POST");
            XmlParser xmlParser = new XmlParser(response);
            String status = xmlParser.getSingleNodeValue("status");
            log("createGroup(): status: " + status);
            if (status.equalsIgnoreCase("1")) {
                groupId = xmlParser.getSingleNodeValue("group_id");
                log("createGroup(): gid" + groupId);
            }
            // Read independently of the status check above, so a refused group can still report
            // which members were not found.
            com.jalreren.s40.xml.tree.Element firstNode = xmlParser.getFirstNode("not_found_members");
            if (firstNode != null) {
                this.notFoundMembers = XmlParser.getNodeValues(firstNode, "phone");
            }
            log("createGroup(): response: " + response);
        } catch (ContentCancelledException e2) {
            throw new ContentException(e2.getMessage());
        } catch (Exception e3) {
            log("createGroup(): " + e3);
        }
        return groupId;
    }

    /**
     * Sends the hex-encoded push token (hex of its default-charset bytes, as in activateAccount).
     * Returns true only on status "1"; any exception gives false.
     */
    public final boolean registerPushNotifications(String pushToken) {
        boolean registered = false;
        HttpRequest httpRequest = new HttpRequest(ApiUrls.UPDATE_PHONE_URL);
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        HexCodec.getInstance();
        httpRequest.addParam("push_token", HexCodec.bytesToHex(pushToken.getBytes()));
        httpRequest.addParam("system_version", GeneralInfoHelper.getApplicationVersion());
        try {
            if ("1".equalsIgnoreCase(new XmlParser(httpRequest.execute("GET")).getSingleNodeValue("status"))) {
                registered = true;
            }
        } catch (Exception e) {
            log("registerPushNotifications(): " + e);
        }
        return registered;
    }

    /**
     * Returns null for an empty id, for any status other than "1" and for any exception. Otherwise
     * it builds a GroupRecord with one PhoneEntry per member Item, holding name, number and
     * download_id.
     */
    public final com.jalreren.s40.sync.GroupRecord getGroupInfo(String groupId) {
        if (groupId == null || groupId.length() == 0) {
            return null;
        }
        com.jalreren.s40.sync.GroupRecord groupRecord = null;
        HttpRequest httpRequest = new HttpRequest(ApiUrls.GET_GROUP_INFO_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.addParam("group_id", groupId);
        log("getGroupInfo: ");
        try {
            String response = httpRequest.execute("GET");
            XmlParser xmlParser = new XmlParser(response);
            if (xmlParser.getSingleNodeValue("status").equalsIgnoreCase("1")) {
                com.jalreren.s40.xml.tree.Element[] nodeArray = XmlParser.getNodeArray(xmlParser.getFirstNode("members"), "Item");
                Vector vector = new Vector(0);
                String groupName = xmlParser.getSingleNodeValue("group_name");
                for (int i = 0; i < nodeArray.length; i++) {
                    // The server's number gets a leading "+" prepended, so 15551234 becomes
                    // +15551234.
                    String phoneNumber = "+" + XmlParser.getNodeValue(nodeArray[i], "phone_number");
                    vector.addElement(new com.jalreren.s40.sync.PhoneEntry(XmlParser.getNodeValue(nodeArray[i], "name"), phoneNumber, XmlParser.getNodeValue(nodeArray[i], "download_id")));
                }
                groupRecord = new com.jalreren.s40.sync.GroupRecord(groupName, groupId, vector);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("getGroupInfo(): " + e);
        }
        log("getGroupInfo(): end");
        return groupRecord;
    }

    /**
     * Returns the shared array itself, which stays until clearNotFoundMembers or the next
     * createGroup reply that lists missing members.
     */
    public final String[] getNotFoundMembers() {
        return this.notFoundMembers;
    }

    public final void clearNotFoundMembers() {
        this.notFoundMembers = null;
    }

    /**
     * Like leaveGroup, renameGroup and changeMute, returns true only on status "1" and false for
     * an empty group id or any exception.
     */
    public final boolean addMemberToGroup(String groupId, String member) {
        if (groupId == null || groupId.length() == 0) {
            return false;
        }
        boolean added = false;
        HttpRequest httpRequest = new HttpRequest(ApiUrls.ADD_MEMBER_TO_GROUP_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.addParam("group_id", groupId);
        httpRequest.addParam("member", member);
        try {
            if (new XmlParser(httpRequest.execute("GET")).getSingleNodeValue("status").equalsIgnoreCase("1")) {
                added = true;
            }
        } catch (Exception e) {
            log("addMemberToGroup(): " + e);
        }
        return added;
    }

    public final boolean leaveGroup(String groupId) {
        if (groupId == null || groupId.length() == 0) {
            return false;
        }
        boolean left = false;
        HttpRequest httpRequest = new HttpRequest(ApiUrls.LEAVE_GROUP_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.addParam("group_id", groupId);
        try {
            if (new XmlParser(httpRequest.execute("GET")).getSingleNodeValue("status").equalsIgnoreCase("1")) {
                left = true;
            }
        } catch (Exception e) {
            log("leaveGroup(): " + e);
        }
        return left;
    }

    /**
     * Unlike the other group calls, this one sends its data as a UTF-8 XML POST body rather than
     * as query parameters, and it does not check groupId first.
     */
    public final boolean renameGroup(String groupId, String newName) {
        XmlBuilder xmlBuilder = new XmlBuilder();
        xmlBuilder.openTag("request");
        xmlBuilder.writeElement("group_id", groupId);
        xmlBuilder.writeElement("newname", newName);
        xmlBuilder.closeTag("request");
        HttpRequest httpRequest = new HttpRequest(ApiUrls.RENAME_GROUP_URL);
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.setContentType("text/xml");
        try {
            httpRequest.setBody(xmlBuilder.toXml().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            httpRequest.setBody(xmlBuilder.toXml().getBytes());
        }
        boolean renamed = false;
        try {
            if (new XmlParser(httpRequest.execute("POST")).getSingleNodeValue("status").equalsIgnoreCase("1")) {
                renamed = true;
            }
        } catch (Exception e2) {
            log("renameGroup(): " + e2);
        }
        return renamed;
    }

    /**
     * Only starts a UserNameUpdater with the name; the void call gives no result back to the
     * caller.
     */
    public final void updateUserName(String name) {
        new UserNameUpdater(this, name).start();
    }

    /**
     * A photo path goes through the upload queue. A null path (no photo) is sent by a dedicated
     * thread instead.
     */
    public final void updateUserPhoto(String photoPath) {
        PhotoUpdater task = new PhotoUpdater(this, photoPath);
        if (photoPath != null) {
            this.workerQueue.queueUpload(task);
        } else {
            new PhotoUpdateThread(this, task).start();
        }
    }

    /**
     * Without a URL the download item is answered at once with onResult(null) on the calling
     * thread, and nothing is queued. An IllegalArgumentException from building the item is only
     * logged.
     */
    public final void downloadContactPhoto(String contact, String photoUrl) {
        try {
            DownloadItem download = new PhotoDownloadContent(this, contact, photoUrl);
            if (photoUrl == null || photoUrl.equals("")) {
                download.onResult(null);
            } else {
                this.workerQueue.queueDownload(download);
            }
        } catch (IllegalArgumentException e) {
            Logger.describeError(e, "ViberAPIImplementation", "downloadContactPhoto");
        }
    }

    /**
     * True once the end-of-batch marker of getRecentMessages has gone through the notification
     * queue, that is, the recent messages have reached the listeners.
     */
    public final boolean isReady() {
        return this.messageStore.isSuspended();
    }

    /**
     * Delegates to the notification queue, so it reflects entries queued there and not yet passed
     * to listeners.
     */
    public final boolean hasPendingMessages() {
        return this.messageStore.hasPending();
    }

    /**
     * Sends mute as "1" or "0" and logs the returned status before comparing it.
     */
    public final boolean changeMute(String groupId, boolean mute) {
        if (groupId == null || groupId.length() == 0) {
            return false;
        }
        boolean changed = false;
        HttpRequest httpRequest = new HttpRequest(ApiUrls.MUTE_GROUP_URL);
        httpRequest.addParam("access_token", this.session.getToken());
        httpRequest.addParam("format", "xml");
        httpRequest.addParam("udid", GeneralInfoHelper.getUDID());
        httpRequest.addParam("group_id", groupId);
        httpRequest.addParam("mute", mute ? "1" : "0");
        try {
            String status = new XmlParser(httpRequest.execute("GET")).getSingleNodeValue("status");
            log("changeMute for " + groupId + " to " + mute + " results in " + status);
            if (status.equalsIgnoreCase("1")) {
                changed = true;
            }
        } catch (Exception e) {
            log("changeMute(): " + e);
        }
        return changed;
    }

    // Accessors used by the task classes of this package.
    static boolean postConfirmation(ViberApiImpl api, String url, String messageToken, Hashtable params) {
        // Goes through the private confirmation helper, so task classes get the same true/false
        // rules for status "1" or "0".
        return api.sendConfirmationWithParams(url, messageToken, params);
    }

    static void logMessage(ViberApiImpl api, String message) {
        log(message);
    }

    static AppToken getSession(ViberApiImpl api) {
        // The task classes read the shared token holder through this accessor instead of the
        // private field.
        return api.session;
    }

    static NotificationQueue getMessageStore(ViberApiImpl api) {
        return api.messageStore;
    }

    static MessageSender getTaskQueue(ViberApiImpl api) {
        return api.taskQueue;
    }

    /**
     * Passes an empty table, so only the fixed parameters and the message token are sent.
     */
    static boolean postPlainConfirmation(ViberApiImpl api, String url, String messageToken) {
        return api.sendConfirmationWithParams(url, messageToken, new Hashtable(0));
    }
}
