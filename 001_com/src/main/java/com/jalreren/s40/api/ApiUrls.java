/*
 * Builds every endpoint URL of the messenger service once, when the class is loaded, from an
 * environment index read from ViberSettings. Each URL joins a scheme, a host prefix (register.api,
 * main.api, streaming.api, share.api or activate), a host suffix and a fixed domain and path.
 * ENV_INDEX picks the scheme and the suffix from the two parallel arrays. The fields are static
 * final, so a later change to the server setting does not reach them. Static initializers run in
 * textual order, so ENV_INDEX, SCHEMES and SUFFIXES must stay above the URL fields that read them.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.settings.ViberSettings;

public final class ApiUrls
{

    private static final int INT = 1;

    /**
     * Read once during class initialization and must be 0, 1 or 2. Any other value throws
     * ArrayIndexOutOfBoundsException in the first URL initializer, so the class fails to
     * initialize.
     */
    private static final int ENV_INDEX =
        ViberSettings.getInstance().getViberServer();

    private static final String[] SCHEMES = { "https://", "https://", "http://" };

    private static final String[] SUFFIXES = { "", ".integration", ".development" };



    public static final String REGISTER_URL = SCHEMES[ENV_INDEX]
        + "register.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/register";

    // \u9274\u6743url\u5730\u5740
    public static final String ACTIVATE_URL = SCHEMES[ENV_INDEX]
        + "register.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/activate";

    public static final String GET_DEFAULT_COUNTRY_URL = SCHEMES[ENV_INDEX]
        + "register.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/get_default_country";

    public static final String DEACTIVATE_URL = SCHEMES[ENV_INDEX]
        + "register.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/deactivate";


    // the integration server streams from a fixed address
    public static final String STREAM_URL = (ENV_INDEX == INT) ? "http://203.0.113.10:8081/1/stream"
                                                         : SCHEMES[ENV_INDEX]
                                                             + "streaming.api" + SUFFIXES[ENV_INDEX]
                                                                 + ".messenger.example/1/stream";


    /**
     * From here most endpoints use the main.api host, with scheme and suffix chosen the same way
     * as for register.api.
     */
    public static final String MESSAGE_DELIVERED_ACK_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
                + ".messenger.example/1/message_delivered_ack";

    public static final String MESSAGE_RECEIVED_ACK_URL =  SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
                   + ".messenger.example/1/message_received_ack";

    public static final String SEND_TEXT_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
         + ".messenger.example/1/send_text";

    public static final String SEND_TEXT_TO_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
          + ".messenger.example/1/send_text_to_group";

    public static final String SEND_MEDIA_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
             + ".messenger.example/1/send_media";

    public static final String SEND_MEDIA_TO_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
              + ".messenger.example/1/send_media_to_group";

    public static final String GET_RECENT_MESSAGES_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
         + ".messenger.example/1/get_recent_messages";

    /**
     * web Url.
     */
    public static final String IS_REGISTERED_NUMBER_URL = SCHEMES[ENV_INDEX] +
        "main.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/is_registered_number";

    public static final String USER_IS_TYPING_URL = SCHEMES[ENV_INDEX] + "main.api"
        + SUFFIXES[ENV_INDEX] + ".messenger.example/1/user_is_typing";


    public static final String GROUP_USER_IS_TYPING_URL = SCHEMES[ENV_INDEX] + "main.api"
        + SUFFIXES[ENV_INDEX] + ".messenger.example/1/group_user_is_typing";

    public static final String SHARE_ADDRESS_BOOK_URL = SCHEMES[ENV_INDEX] + "main.api"
        + SUFFIXES[ENV_INDEX] + ".messenger.example/1/share_address_book";

    public static final String ACTIVATE_PHP_URL;
    static
    {
        ACTIVATE_PHP_URL = "http://activate" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/messenger/activate.php";
    }

    public static final String FILE_UPLOAD_URL;
    static
    {
        FILE_UPLOAD_URL = "http://share.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/file_upload";
    }

    public static final String VERIFY_CHUNK_UPLOAD_URL;
    static
    {
        VERIFY_CHUNK_UPLOAD_URL = "http://share.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/verify_chunk_upload";
    }

    public static final String PHOTO_UPLOAD_URL;
    static
    {
        PHOTO_UPLOAD_URL = "http://share.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/photo_upload";
    }

    public static final String FILE_DOWNLOAD_URL;
    static
    {
        FILE_DOWNLOAD_URL = "http://share.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/file_download";
    }

    public static final String PHOTO_DOWNLOAD_URL;
    static
    {
        PHOTO_DOWNLOAD_URL = "http://share.api" + SUFFIXES[ENV_INDEX]
            + ".messenger.example/1/photo_download";
    }

    public static final String CREATE_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/create_group";

    public static final String GET_GROUP_INFO_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
        + ".messenger.example/1/get_group_info";

    public static final String ADD_MEMBER_TO_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
        + ".messenger.example/1/add_member_to_group";

    public static final String LEAVE_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/leave_group";

    public static final String RENAME_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/rename_group";

    public static final String UPDATE_USER_NAME_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX]
             + ".messenger.example/1/update_user_name";

    public static final String UPDATE_USER_PHOTO_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] +
         ".messenger.example/1/update_user_photo";

    /**
     * Unlike the other user updates, this goes to the register.api host.
     */
    public static final String UPDATE_PHONE_URL = SCHEMES[ENV_INDEX]
        + "register.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/update_phone";

    public static final String CONVERSATION_STATE_READ_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] +
     ".messenger.example/1/conversation_state_read";

    private static final String CONVERSATION_STATE_DELETED_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] +
        ".messenger.example/1/conversation_state_deleted";

    public static final String GROUP_STATE_READ_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/group_state_read";

    private static final String GROUP_STATE_DELETED_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] +
      ".messenger.example/1/group_state_deleted";

    public static final String MUTE_GROUP_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] + ".messenger.example/1/mute_group";

    public static final String GROUP_CHANGED_ACK_URL = SCHEMES[ENV_INDEX]
        + "main.api" + SUFFIXES[ENV_INDEX] +
              ".messenger.example/1/group_changed_ack";

    /**
     * Web Url.
     */
    private static final String APPLICATION_EVENTS_URL = SCHEMES[ENV_INDEX] + "register.api"
        + SUFFIXES[ENV_INDEX] + ".messenger.example/1/application_events";
}
