package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.settings.ViberSettings;

/**
 * Endpoint URLs, request parameter keys, response tag names and status codes shared by the API
 * classes. Every URL is built once, when this class is first initialized, from the server index in
 * the settings. A later change to that setting leaves every URL as it was until the application
 * restarts. The literal String and int constants are compile-time constants, so javac copies their
 * values into each class that reads them; after editing one, recompile its users as well. The
 * built URLs are not compile-time constants and are read at run time. Several constants share a
 * value: REQUEST_KEY_PUSH_TOKEN and REQUEST_PUSH_TOKEN are both "push_token", and
 * XML_NODE_GROUP_NEW_NAME and XML_NODE_NEWNAME are both "newname". The object_id, to_number, text,
 * seq, location, lon and lat tags also appear under more than one name. Changing one of these
 * leaves its twins unchanged. Status codes are Strings, so compare them with equals; == only tests
 * identity.
 */
public class ApiConstants {

	/**
	 * Index shared by PROTOCOL and SERVER_SUFFIX. 0 selects https with no suffix, 1 selects https
	 * with ".integration", and 2 selects http with ".development". Any other value makes the first
	 * array access throw ArrayIndexOutOfBoundsException during static initialization. That
	 * surfaces as ExceptionInInitializerError, and the class stays unusable for the rest of the
	 * run. Static fields are initialized in textual order, and Java rejects a forward reference by
	 * simple name in an initializer. So this field and both arrays must stay above every URL that
	 * uses them. Index 1 also makes the stream URL use its fixed address instead of the built one.
	 */
	private final static int VIBER_SERVER = ViberSettings.getInstance()
			.getViberServer();
	
	private final static String[] PROTOCOL = {"https://", "https://",
			"http://"};
	/**
	 * Host label inserted right after the service prefix. Index 0 is empty, so production hosts
	 * carry no extra label. This array and PROTOCOL must have the same length and use the same
	 * indexing. Adding a server means appending one entry to each array at the same position, and
	 * the settings must then be able to return that index. Each suffix needs its leading dot,
	 * because it is appended between the prefix (such as "main.api") and the domain with no
	 * separator.
	 */
	private final static String[] SERVER_SUFFIX = {"", ".integration",
			".development"};

	// //////// General ///////////

	/** Url to register */
	public final static String VIBER_HTTPREQUEST_REGISTER = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("register.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/register")
			.toString();

	/** Url to activate */
	public final static String VIBER_HTTPREQUEST_ACTIVATE = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("register.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/activate")
			.toString();
	/** Url to get the default country code */
	public final static String VIBER_HTTPREQUEST_GET_COUNTRY = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("register.api").append(
			SERVER_SUFFIX[VIBER_SERVER])
			.append(".jalreren.com/1/get_default_country").toString();

	/** Url to deactivate a user */
	public final static String VIBER_HTTPREQUEST_DEACTIVATE = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("register.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/deactivate")
			.toString();

	/** Url for the streaming request; the integration server uses a fixed address */
	public final static String VIBER_HTTPREQUEST_STREAM = VIBER_SERVER == 1 ? "http://203.0.113.10:8081/1/stream"
			: new StringBuffer(PROTOCOL[VIBER_SERVER]).append("streaming.api")
					.append(SERVER_SUFFIX[VIBER_SERVER]).append(
							".jalreren.com/1/stream").toString();

	/** Url for the message delivered ack request */
	public final static String VIBER_HTTPREQUEST_MESSAGE_DELIVERED = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/message_delivered_ack").toString();

	/** Url for the message received ack request */
	public final static String VIBER_HTTPREQUEST_MESSAGE_RECEIVED = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/message_received_ack").toString();

	/** Url for the send text request */
	public final static String VIBER_HTTPREQUEST_SEND_TEXT = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/send_text")
			.toString();
	
	/** Url for the send text to group request */
	public final static String VIBER_HTTPREQUEST_SEND_TEXT_TO_GROUP = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/send_text_to_group")
			.toString();

	/** Url for the send media request */
	public final static String VIBER_HTTPREQUEST_SEND_MEDIA = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/send_media")
			.toString();

	/** Url for the send media to group request */
	public final static String VIBER_HTTPREQUEST_SEND_MEDIA_TO_GROUP = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/send_media_to_group")
			.toString();
	/** Url for the get messages request */
	public final static String VIBER_HTTPREQUEST_GET_MESSAGES = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/get_recent_messages").toString();

	/** Url for the share address book request */
	public final static String VIBER_HTTPREQUEST_SHARE_ADDRESSBOOK = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/share_address_book").toString();

	/** Url for the is registered number request */
	public final static String VIBER_HTTPREQUEST_IS_REGISTERED_NUMBER = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/is_registered_number").toString();

	/** Url for the user is typing request */
	public final static String VIBER_HTTPREQUEST_USER_IS_TYPING = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/user_is_typing")
			.toString();

	/** Url for the voice activation */
	public final static String VIBER_HTTPURL_VOICE_ACTIVATION = new StringBuffer(
			"http://activate").append(SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/viber/activate.php").toString();

	// //////// Share Service //////////

	/** Url for the file upload request */
	public final static String VIBER_HTTPREQUEST_UPLOAD = new StringBuffer(
			"http://share.api").append(SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/file_upload").toString();

	/** Url for the file delivery check request */
	public final static String VIBER_HTTPREQUEST_IS_OK = new StringBuffer(
			"http://share.api").append(SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/verify_chunk_upload").toString();

	/** Url for the photo upload request */
	public final static String VIBER_HTTPREQUEST_UPLOAD_PHOTO = new StringBuffer(
			"http://share.api").append(SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/photo_upload").toString();

	/** Url for the file download request */
	public final static String VIBER_HTTPREQUEST_DOWNLOAD = new StringBuffer(
			"http://share.api").append(SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/file_download").toString();

	/** Url for the photo download request */
	public final static String VIBER_HTTPREQUEST_DOWNLOAD_PHOTO = new StringBuffer(
			"http://share.api").append(SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/photo_download").toString();

	// //////////////////Group////////////////
	/** Url for the create group request */
	public final static String VIBER_HTTPREQUEST_CREATE_GROUP = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/create_group")
			.toString();

	/** Url for the get group info request */
	public final static String VIBER_HTTPREQUEST_GET_GROUP_INFO = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/get_group_info")
			.toString();

	/** Url for the add member to group request */
	public final static String VIBER_HTTPREQUEST_GET_ADD_MEMBER_TO_GROUP = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(
			".jalreren.com/1/add_member_to_group").toString();

	/** Url for the leave group request */
	public final static String VIBER_HTTPREQUEST_LEAVE_GROUP = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/leave_group")
			.toString();

	/** Url for the rename group request */
	public final static String VIBER_HTTPREQUEST_RENAME_GROUP = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/rename_group")
			.toString();
	
	/** Url for the update user name request */
	public final static String VIBER_HTTPREQUEST_UPDATE_USER_NAME = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/update_user_name")
			.toString();
	
	/** Url for the update user photo request */
	public final static String VIBER_HTTPREQUEST_UPDATE_USER_PHOTO = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/update_user_photo")
			.toString();

	/** Url for the change phone number request  */
	public final static String VIBER_HTTPREQUEST_UPDATE_PHONE = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("register.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/update_phone")
			.toString();
	
	/** Url for the read message request */
	public final static String VIBER_HTTPREQUEST_MESSAGE_READ = new StringBuffer(
			PROTOCOL[VIBER_SERVER]).append("main.api").append(
			SERVER_SUFFIX[VIBER_SERVER]).append(".jalreren.com/1/message_read")
			.toString();
	
	// /////////// Constants

	/** HTTP POST's header key to describe data length */
	public final static String REQUEST_POST_HEADER_CONTENT_LENGTH = "Content-Length";

	/** HTTP POST's header key to describe data type */
	public final static String REQUEST_POST_HEADER_CONTENT_TYPE = "Content-Type";

	/** HTTP POST's data type */
	public final static String POST_DATA_CONTENT_TYPE_XML = "text/xml";

	/** HTTP response's header key to describe current re-direction */
	public final static String REQUEST_HEADER_LOCATION = "Location";

	/** Digit code that indicate the end of the packs of data in the stream */
	public final static int VIBER_STREAMING_DELIMITER = 10;

	// /////////// Keys

	/** Request argument key of activation code */
	public final static String REQUEST_KEY_ACTIVATION_CODE = "activation_code";

	/** Request argument key of UDID */
	public final static String REQUEST_KEY_UDID = "udid";

	/** Request argument key of DeveloperId */
	public final static String REQUEST_KEY_DEVELOPER_ID = "developer_id";

	/** Request argument key of phone number */
	public final static String REQUEST_KEY_PHONE_NUMBER = "phone_number";

	/** Request argument key of country code */
	public final static String REQUEST_KEY_COUNTRY_IDD_CODE = "country_idd_code";

	/** Request argument key of device type */
	public final static String REQUEST_KEY_DEVICE_TYPE = "device_type";

	/** Request argument key of system's version */
	public final static String REQUEST_KEY_SYSTEM_VERSION = "system_version";

	/** Request argument key of viber's version */
	public final static String REQUEST_KEY_VIBER_VERSION = "viber_version";

	/** Request argument key of push token id */
	public final static String REQUEST_KEY_PUSH_TOKEN = "push_token";

	/** Request argument key of MCC value */
	public final static String REQUEST_KEY_MCC = "mcc";

	/** Request argument key of MNC value */
	public final static String REQUEST_KEY_MNC = "mnc";

	/** Request argument key of CC value */
	public final static String REQUEST_KEY_CC = "cc";

	/** Request argument key of format value */
	public final static String REQUEST_KEY_FORMAT = "format";

	/**
	 * Request argument key of user's authentication security token containing
	 * value
	 */
	public final static String REQUEST_KEY_ACCESS_TOKEN = "access_token";

	/** Request argument key of generation number */
	public final static String REQUEST_KEY_GENNUM = "gennum";

	/** Request argument key of current time */
	public final static String REQUEST_KEY_CURRENT_TIME = "current_time";

	/** Request argument key of device key */
	public final static String REQUEST_KEY_DEVICEKEY = "device_key";

	/** Request argument key of message token */
	public final static String REQUEST_KEY_MESSAGE_TOKEN = "message_token";

	/** Request argument key of phone number */
	public final static String REQUEST_KEY_NUMBER = "number";

	/** Request argument key of destination phone number */
	public final static String REQUEST_KEY_TO_NUMBER = "to_number";

	/** Request argument key of viber's application state */
	public final static String REQUEST_KEY_ACTIVE = "active";

	/** Request argument key of file size */
	public final static String REQUEST_KEY_FILESIZE = "filesize";

	/** Request argument key of checksum */
	public final static String REQUEST_KEY_CHECKSUM = "checksum";

	/**
	 * Request argument key that pointed out, what part of sent file server had
	 * received
	 */
	public final static String REQUEST_KEY_OFFSET = "offset";

	/** Request argument key that provide correspond sequence number */
	public final static String REQUEST_KEY_SEQUENCE = "seq";

	/** Request argument key of file size */
	public final static String REQUEST_KEY_SIZE = "size";

	/** Request argument key of file type */
	public final static String REQUEST_KEY_FILETYPE = "filetype";

	/** Request argument key of bucket value */
	public final static String REQUEST_KEY_BUCKET = "bucket";

	/** Request argument key of object id value */
	public final static String REQUEST_KEY_OBJECT_ID = "object_id";
	
	/** Request argument key of capabilities */
	public final static String REQUEST_KEY_CAPABILITIES = "capabilities";

	/** Request argument key of group value */
	public final static String REQUEST_KEY_GROUP = "group";

	/** Request argument key of Push token value */
	public final static String REQUEST_PUSH_TOKEN = "push_token";

	/** Request argument key of FileName value */
	public final static String REQUEST_DATA_FILE = "file";

	// /////////// Values

	/** Request argument value of XML format */
	public final static String REQUEST_VALUE_FORMAT_XML = "xml";

	/** Request argument value of JSON format */
	public final static String REQUEST_VALUE_FORMAT_JSON = "json";

	// /////////// XML

	/** Server response's xml value of request status FAILED */
	public final static String SERVER_RESPONSE_XML_STATUS_FAILED = "0";

	/** Server response's xml value of request status OK */
	public final static String SERVER_RESPONSE_XML_STATUS_OK = "1";

	/**
	 * Server response's xml value of request status, which indicates that
	 * previous chunk was delivered
	 */
	public final static String SERVER_RESPONSE_XML_STATUS_OK_CHUNK = "2";

	/** Server response's xml value of request status REGISTERED */
	public final static String SERVER_RESPONSE_XML_STATUS_REGISTERED = "3";

	/** Server response's xml value of request status NOT REGISTERED */
	public final static String SERVER_RESPONSE_XML_STATUS_NOT_REGISTERED = "4";
	
	/** Server response's xml value of request status CUSTOM ERROR */
	public final static String SERVER_RESPONSE_XML_STATUS_CUSTOM_ERROR = "200";

	// ////////// XML-TAGS for /get_default_country

	/** Server response's xml node(tag) of country code */
	public final static String XML_NODE_GET_COUNTRY_CODE = "country_code";

	/** Server response's xml node(tag) of country idd code */
	public final static String XML_NODE_GET_COUNTRY_IDD_CODE = "country_idd_code";

	/** Server response's xml node(tag) of country name */
	public final static String XML_NODE_GET_COUNTRY_NAME = "country_name";

	/** Server response's xml node(tag) of request's status */
	public final static String XML_NODE_REQUEST_STATUS = "status";

	/** Server response's xml node(tag) of error message */
	public final static String XML_NODE_ERROR_MESSAGE = "error_message";

	/** Server response's xml node(tag) of device's key */
	public final static String XML_NODE_GET_DEVICE_KEY = "device_key";

	/** Server response's xml node(tag) of challenge value */
	public final static String XML_NODE_CHALLENGE = "challenge";

	/** Server response's xml node(tag) of get request's value */
	public final static String XML_NODE_SET_REQUEST = "request";

	/** Server response's xml node(tag) of destination phone number */
	public final static String XML_NODE_SET_TO_NUMBER = "to_number";

	/** Server response's xml node(tag) of text itself */
	public final static String XML_NODE_SET_TEXT = "text";

	/** Server response's xml node(tag) of sequence number */
	public final static String XML_NODE_SET_SEQ = "seq";

	/** Server response's xml node(tag) of user's location */
	public final static String XML_NODE_SET_LOCATION = "location";

	/** Server response's xml node(tag) of longtitude value */
	public final static String XML_NODE_SET_LONGITUDE = "lon";

	/** Server response's xml node(tag) of latitude value */
	public final static String XML_NODE_SET_LATITUDE = "lat";

	/** Request xml argument key of media type value */
	public final static String XML_NODE_SET_MEDIA_TYPE = "media_type";

	/** Request xml argument key of object id value */
	public final static String XML_NODE_SET_OBJECT_ID = "object_id";

	/** Request xml argument key of thumbnail image */
	public final static String XML_NODE_SET_THUMBNAIL = "thumbnail";

	// ////////// XML-TAGS for /get_recent_messages

	/** Server response's xml node(tag) of message token */
	public final static String XML_NODE_GET_MESSAGE_TOKEN = "message_token";

	/** Server response's xml node(tag) of messages list */
	public final static String XML_NODE_GET_MESSAGES = "messages";
	
	/** Server response's xml node(tag) of group messages list */
	public final static String XML_NODE_GET_GROUP_MESSAGES = "group_messages";

	/** Server response's xml node(tag) of message type */
	public final static String XML_NODE_GET_MESSAGE_TYPE = "message_type";

	/** Server response's xml node(tag) of text itself */
	public final static String XML_NODE_GET_TEXT = "text";

	/** Server response's xml node(tag) of destination phone number */
	public final static String XML_NODE_GET_PHONE_NUMBER = "phone_number";

	/** Server response's xml node(tag) of message's delivery flags */
	public final static String XML_NODE_GET_FLAGS = "flags";

	/** Server response's xml node(tag) of message's sequence number */
	public final static String XML_NODE_GET_MESSAGE_SEQ = "message_seq";

	/** Server response's xml node(tag) of message's sent time */
	public final static String XML_NODE_GET_TIME_SENT = "time_sent";

	/** Server response's xml node(tag) of message's location */
	public final static String XML_NODE_GET_LOCATION = "location";

	/** Server response's xml node(tag) of message's longitude */
	public final static String XML_NODE_GET_LONGITUDE = "lon";

	/** Server response's xml node(tag) of message's latitude */
	public final static String XML_NODE_GET_LATITUDE = "lat";

	/** Request xml argument key of bucket name value */
	public final static String XML_NODE_GET_BUCKET_NAME = "bucket_name";

	/** Request xml argument key of download id value */
	public final static String XML_NODE_GET_DOWNLOAD_ID = "download_id";

	/** Request xml argument key of thumbnail image */
	public final static String XML_NODE_GET_THUMBNAIL = "thumbnail";

	/** Request xml argument key of delivered flag */
	public final static String XML_NODE_GET_DELIVERED = "delivered";

	/** Request xml argument key of delivered date */
	public final static String XML_NODE_GET_TIME_DELIVERED = "time_delivered";

	/** Server response's xml node(tag) of system messages */
	public final static String XML_NODE_GET_SYSMESSAGES = "sysmessages";

	/** Server response's xml node(tag) of user with which dialog is contacting */
	public final static String XML_NODE_GET_FROM = "from";

	/** Server response's xml node(tag) of user's phone number */
	public final static String XML_NODE_GET_FROM_NUMBER = "from_number";

	/** Server response's xml node(tag) of message's delivery flag */
	public final static String XML_NODE_GET_ACTIVE = "active";

	// //////////// XML-TAGES for /share_address_book

	/** Server response's xml node(tag) of address book list */
	public final static String XML_NODE_ADDRESS_BOOK_LIST = "address_book_list";

	/** Server response's xml node(tag) of item */
	public final static String XML_NODE_ITEM = "Item";

	/** Server response's xml node(tag) of contact's name */
	public final static String XML_NODE_NAME = "name";

	/** Server response's xml node(tag) of contact's phone list */
	public final static String XML_NODE_PHONE_LIST = "phone_list";

	/** Server response's xml node(tag) of generation number  */
	public final static String XML_NODE_GENNUM = "gennum";
	
	// /////////// XML-TAGES for /is_registered_number

	/** Server response's xml node(tag) of registered number code */
	public final static String XML_NODE_REGISTERED_NUMBERS = "registered_numbers";

	/** Server response's xml node(tag) of original number code */
	public final static String XML_NODE_ORIGINAL_NUMBER = "original_number";

	/** Server response's xml node(tag) of canonized number code */
	public final static String XML_NODE_CANONIZED_NUMBER = "canonized_number";

	// ******** XMLTAGS for get_group_info *************
	/** Server response's xml node(tag) of members for get_group_info */
	public final static String XML_NODE_MEMBERS = "members";

	/** Server response's xml node(tag) of member for get_group_info */
	public final static String XML_NODE_MEMBER = "member";

	/** Server response's xml node(tag) of group id for get_group_info */
	public final static String XML_NODE_GROUP_ID = "group_id";

	/** Server response's xml node(tag) of group name for get_group_info */
	public final static String XML_NODE_GROUP_NAME = "group_name";

	/** Server response's xml node(tag) of group name for rename_group */
	public final static String XML_NODE_GROUP_NEW_NAME = "newname";

	/** Server response's xml node(tag) of name for /update_user_name */
	public final static String XML_NODE_NEWNAME = "newname";
	
	/** Server response's xml node(tag) of photo id for /update_user_photo */
	public final static String XML_NODE_PHOTO_ID = "photo_id";
	
	/** Server response's xml node(tag) of group changed flag */
	public final static String XML_NODE_GROUP_CHANGED = "group_changed";
	
	/** Server response's xml node(tag) of time changed */
	public final static String XML_NODE_TIME_CHANGED = "time_changed";

	// ********* XMLTAGS for update ***************
	/** Server response's xml node(tag) of message delivered */
	public final static String XML_NODE_MESSAGE_DELIVERED = "message_delivered";

	/** Server response's xml node(tag) of message received */
	public final static String XML_NODE_MESSAGE_RECEIVED = "message_received";
	
	/** Server response's xml node(tag) of group message received */
	public final static String XML_NODE_GROUP_MESSAGE_RECEIVED = "group_message_received";

	/** Server response's xml node(tag) of numbers that are not on viber yet */
	public final static String XML_NODE_UNREGISTERED_NUMBERS = "unregistered_numbers";

	/** Server response's xml node(tag) of connected response */
	public final static String XML_NODE_CONNECTED = "connected";

	/** Server response's xml node(tag) of share address book response */
	public final static String XML_NODE_SHOULD_SHARE_ADDRESS_BOOK = "should_share_address_book";

	/** Server response's xml node(tag) of user is typing response */
	public final static String XML_NODE_USER_IS_TYPING = "user_is_typing";
	
	/** Server response's xml node(tag) of system message received response */
	public final static String XML_NODE_SYSTEM_MESSAGE_RECEIVED = "system_message_received";
	
	/** Server response's xml node(tag) of update photo response */
	public final static String XML_NODE_UPDATE_PHOTO = "update_photo";
	
	/** Server response's xml node(tag) of photo's object id for update photo */
	public final static String XML_NODE_GET_OBJECT_ID = "object_id";

	// //////////// XML-TAGES for push

	/** Server response's xml node(tag) of push message received */
	public final static String XML_NODE_PUSH_MESSAGE_RECEIVED = "message_received";

	/** Server response's xml node(tag) of push message text */
	public final static String XML_NODE_PUSH_MESSAGE_TEXT = "message_text";

	/** Server response's xml node(tag) of push registered number */
	public final static String XML_NODE_PUSH_REGISTERED_NUMBER = "registered_number";

	/** Server response's xml node(tag) of push original phone number */
	public final static String XML_NODE_PUSH_ORIGIN_NUMBER = "origin_phone_number";

	/** Server response's xml node(tag) of push canonized number */
	public final static String XML_NODE_PUSH_CANONIZED_NUMBER = "canonized_number";

	/** XML attribute for Silent option */
	public final static String XML_NODE_SILENT = "Silent";
	
	/** XML attribute for Self option */
	public final static String XML_NODE_SELF = "Self";

	// //////
	/** timeout, while isTyping viber icon is visible */
	public final static long USER_IS_TYPING_TIMEOUT = 10000; // 10sec

	// ////  data constants
	/** Unknown media type value */
	public final static int UNKNOWN_MEDIA_TYPE = -1;

	/** some picture media type value */
	public final static int PICTURE_MEDIA_TYPE = 1;

	/** User's photo media type value */
	public final static int USERPHOTO_MEDIA_TYPE = 2;

	/** thumbnail's target value */
	public final static int THUMBNAIL_IMAGE_SIZE = 110;
	
	/** maximum size of thumbnail photo in bytes */ 
	public final static int MAX_THUMBNAIL_DATA_SIZE = 4096;

	/** thumbnail's start quality value for JPEG encoding */
	public final static int THUMBNAIL_IMAGE_START_QUALITY = 50;
	
	/** thumbnail's quality step value for JPEG encoding */
	public final static int THUMBNAIL_IMAGE_QUALITY_STEP = 10;
	
	/** thumbnail's prefix symbols */
	public final static String THUMBNAIL_PREFIX = "thumb_";

	/** some known picture file format */
	public final static String PICTURE_FILE_TYPE = "jpg";

}
