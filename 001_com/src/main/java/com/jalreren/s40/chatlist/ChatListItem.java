package com.jalreren.s40.chatlist;

import com.ui.screen.Dimension;
import com.ui.screen.GraphicsUtils;
import com.b.a.textfield.Component;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.sync.ViberContact;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of the chat list: an avatar with an optional unread badge over it, a title, a time at
 * the top right, and an optional sender prefix plus a one-line message preview.
 */
public final class ChatListItem extends Component {
	private final PictureGallery owner;
	private String title;
	private PositionPair titlePos;
	private String subtitle;
	private PositionPair subtitlePos;
	private String messageText;
	private PositionPair timePos;
	private String timeText;
	private PositionPair messagePos;
	private Image avatar;
	private PositionPair avatarPos;
	private String badgeText;
	private boolean highlighted;
	private int unreadCount;
	private int listWidth;
	private Graphics paintGraphics;

	private ChatListItem(PictureGallery owner) {
		this.owner = owner;

		this.highlighted = false;
		this.paintGraphics = null;

		getStyle().setInset(1, 0);
		getStyle().setInset(3, 0);
	}

	public ChatListItem(PictureGallery owner, ConversationItem item) {
		this(owner);

		// A null item gives an invisible placeholder row with no text, avatar or positions set.
		if (item == null) {
			visible = false;
			return;
		}

		visible = true;
		// Order matters: the unread count must be set before the title and message are laid out,
		// since it picks their fonts, and layoutTime must run before layoutTitle because the title
		// width is bounded by timePos.x.
		loadAvatar(item, item.getConversation().getType());
		setUnreadCount(DataManager.getInstance().countMessages(item.getConversation()));

		layoutTime(item);
		layoutTitle(item);
		layoutMessage(item);
	}

	private void layoutMessage(ConversationItem item) {
		Object target = item.getTarget();
		Message message = null;
		GroupNotification notification = null;

		listWidth = getWidth();

		if (target instanceof Message) {
			message = (Message) target;
		} else if (target instanceof GroupNotification) {
			notification = (GroupNotification) target;
		}

		String subtitle;

		if (message != null) {
			subtitle = "";
			String messageText = "";
			int contentX = 0;
			// The preview line sits one plain-font line plus 8 pixels below the title.
			int contentY = titlePos.y + PictureGallery.getPlainFont().getHeight() + 8;

			if (1 == item.getConversation().getType()) {
				String senderLabel = (message.getDirection() == 1) ? PictureGallery.getYouLabel() : item.getDisplayName();
				subtitle = senderLabel + ":";

				// A group prefix longer than 10 characters keeps its first 9 and ends in "...:",
				// e.g. "Alexandria:" becomes "Alexandri...:".
				if (subtitle.length() > 10) {
					subtitle = subtitle.substring(0, 9) + "...:";
				}

				// The message text starts after the prefix width plus an 8 pixel gap, offset by
				// the same 68 pixel text column used for the title.
				contentX = PictureGallery.getListFont().stringWidth(subtitle) + 8;
				subtitlePos = new PositionPair(68, contentY);
			}

			switch (message.getType()) {
			case 0:
				try {
					messageText = ((TextMessage) message).getText();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 1:
				messageText = PictureGallery.getMainScreenPicTitle();
				break;
			}

			this.subtitle = subtitle;
			messagePos = new PositionPair(contentX + 60 + 8, contentY);
			this.messageText = messageText;

			int availableWidth = getWidth() - messagePos.x;
			if (unreadCount > 0) {
				// Truncation uses the same font that paint picks for the unread state, so the
				// measured width matches what is drawn.
				this.messageText = truncateText(messageText, availableWidth, PictureGallery.getTitleFont());
			} else {
				this.messageText = truncateText(messageText, availableWidth, PictureGallery.getNameFont());
			}
		} else if (notification != null) {
			int contentY = titlePos.y + PictureGallery.getPlainFont().getHeight() + 8;
			subtitle = ContactManager.getInstance().resolveDisplayName(notification.getText(), true) + " ";

			if (notification.getType() != 1 && notification.getType() != 1
					&& notification.getType() != 2) {
				if (notification.getType() == 0) {
					subtitle += AppContext.getInstance().getLocalizer().getString("GROUP_NAME_CHANGED") + "\"" + notification.getTitle() + "\"";
				}
			}

			// Notification rows show their text in the message slot with no separate subtitle.
			this.subtitle = "";
			this.messagePos = new PositionPair(68, contentY);
			this.messageText = subtitle;
			this.messageText = truncateText(subtitle, getWidth() - 68, PictureGallery.getNameFont());
		}
	}

	private void layoutTime(ConversationItem item) {
		Object target;

		if ((target = item.getTarget()) instanceof Message) {
			this.timeText = Utils.formatMessageTime(((Message) target).getTimeSent());
		} else if (target instanceof GroupNotification) {
			this.timeText = Utils.formatMessageTime(((GroupNotification) target).getTimestamp());
		}

		int itemWidth = getWidth();
		Font font = getStyle().font;
		int labelWidth = (timeText == null) ? 0 : font.stringWidth(timeText);
		// The time is right-aligned with a 4 pixel margin; with no time text it starts 4 pixels
		// from the right edge.
		this.timePos = new PositionPair(itemWidth - labelWidth - 4, 4);
	}

	private void setUnreadCount(int count) {
		// The badge shows at most 99, so it never grows beyond two digits.
		if (count > 99) {
			count = 99;
		}

		this.unreadCount = count;
		this.badgeText = null;
		// A count of zero or less leaves badgeText null, which paint treats as no badge.
		if (count > 0) {
			this.badgeText = new StringBuffer().append(count).toString();
		}
	}

	private void layoutTitle(ConversationItem item) {
		String title;

		if ((title = item.getTitle()) == null || title.length() == 0) {
			if (item.getConversation().getType() == 1) {
				title = "Group";
			} else {
				title = item.getConversation().getNumber();
			}
		}

		this.title = title;
		this.titlePos = new PositionPair(68, 4);

		// The title may use the space between the 68 pixel text column and the time, minus a 4
		// pixel gap.
		int availableWidth = this.timePos.x - 68 - 4;
		if (unreadCount > 0) {
			this.title = truncateText(title, availableWidth, PictureGallery.getTitleFont());
		} else {
			this.title = truncateText(title, availableWidth, PictureGallery.getPlainFont());
		}
	}

	/**
	 * Texts shorter than 3 characters are never shortened. Otherwise this keeps the longest prefix
	 * whose width plus "..." stays under maxWidth, so at least one character is always dropped. A
	 * null text throws.
	 */
	private static String truncateText(String text, int maxWidth, Font font) {
		if (text.length() >= 3) {

			if (font.stringWidth(text) > maxWidth) {
				int chars = 1;

				// Grows the prefix one character at a time; each step measures a new string, so
				// the cost rises with text length.
				while (font.stringWidth(new StringBuffer().append(text.substring(0, chars)).append("...").toString()) < maxWidth) {
					chars++;
				}

				text = new StringBuffer().append(text.substring(0, chars - 1)).append("...").toString();
			}

		}

		return text;
	}

	private void loadAvatar(ConversationItem item, int conversationType) {
		if (conversationType == 0) {
			if (item.getContact() != null && item.getContact() instanceof ViberContact && ((ViberContact)item.getContact()).getPhotoUrl() != null) {
				// The request may return null while the image is still loading; the default image
				// is shown until ImageCacheRunner calls setAvatar.
				this.avatar = PictureGallery.requestImage(owner, this, ((ViberContact)item.getContact()).getPhotoUrl(), PictureGallery.getDefaultUserImage().getWidth(), PictureGallery.getDefaultUserImage().getHeight());
				if (this.avatar == null) {
					this.avatar = PictureGallery.getDefaultUserImage();
				}
			} else {
				this.avatar = PictureGallery.getDefaultUserImage();
			}
		} else {
			Message lastMessage = null;
			try {
				lastMessage = DataManager.getInstance().getLastMessage(item.getConversation());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// If the last message was outgoing, the user's own image from ViberSettings is shown.
			if (lastMessage != null && lastMessage.getDirection() == 1) {
				this.avatar = ViberSettings.image;
				if (this.avatar == null) {
					this.avatar = PictureGallery.getDefaultGroupImage();
				}
			} else {
				Contact contact;
				if ((contact = item.getContact()) == null) {
					try {
						// If there is no last message, the null dereference is caught here and the
						// group default image is used.
						contact = ContactManager.getInstance().findContact(lastMessage.getPhoneNumber(), true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (contact != null && contact.getPhotoUrl() != null) {
					this.avatar = PictureGallery.requestImage(owner, this, contact.getPhotoUrl(), PictureGallery.getDefaultUserImage().getWidth(), PictureGallery.getDefaultUserImage().getHeight());
					if (this.avatar == null) {
						this.avatar = PictureGallery.getDefaultGroupImage();
					}
				} else {
					this.avatar = PictureGallery.getDefaultGroupImage();
				}
			}
		}

		// The badge is drawn at the avatar position, over its top-left corner.
		this.avatarPos = new PositionPair(0, 0);
	}
	
	public final void paint(Graphics paintGraphics) 
	{
        if (!visible) {
            return;
        }
        // The first Graphics seen is kept so ImageCacheRunner can draw a late avatar straight
        // away.
        if (this.paintGraphics == null) {
            this.paintGraphics = paintGraphics;
        }
        int originalX = getX();
        int originalY = getY();
        // The caller's colour is put back at the end; the font is left changed.
        int originalColor = paintGraphics.getColor();
        if (PictureGallery.isFullTouch()) 
        {
            if (highlighted) 
            {
                paintGraphics.setColor(12508134);
            } else if (badgeText != null) 
            {
                paintGraphics.setColor(4076108);
            } else 
            {
                paintGraphics.setColor(2236962);
            }
            paintGraphics.fillRect(originalX, originalY, this.getWidth(), this.getHeight());
                }
            paintAvatar(paintGraphics, originalX, originalY);
        if (badgeText != null) 
        {
            int badgeWidth = PictureGallery.getTitleFont().stringWidth(badgeText) + 8;
            int badgeHeight = PictureGallery.getTitleFont().getHeight() + 8;
            paintGraphics.setColor(10040012);
            paintGraphics.fillRect(originalX + avatarPos.x, originalY + avatarPos.y, badgeWidth, badgeHeight);
            paintGraphics.setColor(16777215);
            paintGraphics.setFont(PictureGallery.getTitleFont());
            paintGraphics.drawString(badgeText, originalX + avatarPos.x + 4, originalY + avatarPos.y + 4,
                          GraphicsUtils.anchor);
                }
        if (PictureGallery.isFullTouch()) 
        { 
            if (highlighted) 
            {
                paintGraphics.setColor(2236962); 
            } else 
            {
                paintGraphics.setColor(16777215);
            } 
        } else 
        {
            paintGraphics.setColor(0);
        }
        if (unreadCount > 0) 
        {
            paintGraphics.setFont(PictureGallery.getTitleFont());
        } else
        {
            paintGraphics.setFont(PictureGallery.getPlainFont());
        }
        paintGraphics.drawString(title, originalX
                                    + titlePos.x, originalY
                                    + titlePos.y, GraphicsUtils.anchor);
        // On full-touch screens the time is grey unless there is an unread badge, which turns it
        // to the badge colour.
        if (PictureGallery.isFullTouch() == true && (badgeText == null || badgeText.length() <= 0)) 
        {
            paintGraphics.setColor(7833753);
        } else 
        {
            paintGraphics.setColor(10040012);
        }
        paintGraphics.setFont(PictureGallery.getTimeFont());
        // time
        if (timeText != null)
        {
            paintGraphics.drawString(timeText,
                    originalX + timePos.x, originalY + timePos.y, GraphicsUtils.anchor);
        }
        // subtitle
        if (subtitlePos != null) 
        {
            if (PictureGallery.isFullTouch()) 
            {
                if (highlighted) {
                    paintGraphics.setColor(2236962); 
                } else 
                {
                    paintGraphics.setColor(16777215);
                }
            } else 
            {
                paintGraphics.setColor(0);
            }
            paintGraphics.setFont(PictureGallery.getListFont());
            paintGraphics.drawString(subtitle, originalX
                    + subtitlePos.x, originalY
                    + subtitlePos.y, GraphicsUtils.anchor);
        }
        // message
        paintGraphics.setColor(7833753);
        if (unreadCount > 0) 
        {
            paintGraphics.setFont(PictureGallery.getTitleFont());
        } else 
        {
            paintGraphics.setFont(PictureGallery.getNameFont());
        }
        if (messageText != null && messagePos != null) 
        {
            paintGraphics.drawString(messageText, originalX
                                        + messagePos.x, originalY
                                        + messagePos.y, GraphicsUtils.anchor);
        } else 
        {
            // If no preview was laid out, the "no messages" text is shown at the default preview
            // position, and that position is stored for later paints.
            int contentY = titlePos.y + PictureGallery.getPlainFont().getHeight()
            + 8;
            messagePos = new PositionPair(68, contentY);
            paintGraphics.drawString(PictureGallery.getNoMessagesText(),
                    originalX + messagePos.x, originalY + messagePos.y,
                    GraphicsUtils.anchor);
        }
            if (!PictureGallery.isFullTouch()){
            paintGraphics.setColor(15394535);
            paintGraphics.drawRect(originalX, originalY + this.getHeight() - 1, this.getWidth(), 2);
            }
        paintGraphics.setColor(originalColor);
	}
	
	public final void paintAvatar(Graphics graphics, int x, int y)
	{
	if(PictureGallery.isFullTouch())
	{
	   graphics.drawImage(this.avatar, x+this.avatarPos.x+5, y+this.avatarPos.y+5, GraphicsUtils.anchor);
	}
	else
		{
		graphics.drawImage(this.avatar, x+this.avatarPos.x, y+this.avatarPos.y, GraphicsUtils.anchor);	
		}
	}
	
	protected final Dimension getPreferredSize() 
	{
        // The width comes from PictureGallery.getHeight(owner); the row height is fixed at 60.
        return new Dimension(PictureGallery.getHeight(owner), 60);
    }

	static int getUnreadCount(ChatListItem item) {
		return item.unreadCount;
	}

	static int getListWidth(ChatListItem item) {
		return item.listWidth;
	}

	static void setUnreadCount(ChatListItem item, int count) {
		item.setUnreadCount(count);
	}

	static void layoutMessage(ChatListItem item, ConversationItem conversationItem) {
		item.layoutMessage(conversationItem);
	}

	static void layoutTime(ChatListItem item, ConversationItem conversationItem) {
		item.layoutTime(conversationItem);
	}

	static void layoutTitle(ChatListItem item, ConversationItem conversationItem) {
		item.layoutTitle(conversationItem);
	}

	static void loadAvatar(ChatListItem item, ConversationItem conversationItem, int conversationType) {
		item.loadAvatar(conversationItem, conversationType);
	}

	static boolean setHighlighted(ChatListItem item, boolean highlighted) {
		item.highlighted = highlighted;
		return highlighted;
	}

	static Image setAvatar(ChatListItem item, Image avatar) {
		item.avatar = avatar;
		return avatar;
	}

	static Graphics getGraphics(ChatListItem item) {
		return item.paintGraphics;
	}
}
