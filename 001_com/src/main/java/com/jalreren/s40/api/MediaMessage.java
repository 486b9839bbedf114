/*
 * A download item for an incoming picture message that takes its download location from the
 * message title and body, with a jpg type and a file name derived from the message id. When it
 * gets a path back, it records the path, builds a thumbnail if no usable one exists and queues the
 * updated message. An empty result or an error queues the message with a count instead.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.data.IncomingPictureMessage;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.MediaContentHelper;

final class MediaMessage implements DownloadItem
{
    private final ViberApiImpl client;
    private IncomingPictureMessage message;
    private Localizer localizer;

    protected MediaMessage(ViberApiImpl client, IncomingPictureMessage message)
    {
        this.client = client;
        this.message = null;
        localizer = AppContext.getInstance().getLocalizer();
        this.message = message;
    }

    public final String getBucket()
    {
        // The message title serves as the bucket and its body as the object id of the stored
        // picture.
        return message.getTitle();
    }

    public final String getObjectId()
    {
        return message.getBody();
    }

    public final String getFileType()
    {
        return "jpg";
    }

    public final String getName()
    {
        return MediaContentHelper.generateFileName(message.getID());
    }

    public final void onResult(String filePath)
    {
        if ((filePath != null) && (filePath.length() > 0)) {
            message.setImageUrl(filePath);
            // The thumbnail is rebuilt from the downloaded file when its URL is null or empty, or
            // when it points to a file that no longer exists.
            boolean _path = (message.getThumbnailUrl() == null) || (message.getThumbnailUrl().equals("")) || (!MediaContentHelper.isFileExists(message.getThumbnailUrl()));
            if (_path)
            {
                String path = MediaContentHelper.prepareImageForSendingThumbnail(filePath);
                message.setThumbnailUrl(path);
            }
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createNode(this.message));
        }
        else
        {
            // A null or empty path is reported with count 2, the same count an onError(2) call
            // would queue.
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createNodeWithCount(this.message, 2));
        }
    }
    
    public final void onError(int code)
    {
        // Code 3 also prepares a screen holding the localized unavailable-message title and text
        // before the shared report below.
        if (code == 3)
        {
            String title = localizer.getString("UNAVAILABLE_MESSAGE");
            String content = localizer.getString("MESSAGE_IS_NOT_AVAILABLE");
            CommandScreen commandScreen = new CommandScreen(title);
            commandScreen.setMessage(content);
            commandScreen.setBusy(false);
        }
        ViberApiImpl.getMessageStore(client).enqueue(ContentMessage.createNodeWithCount(message, code));
    }
    
}
