/*
 * Lays out, draws and handles taps for one chat bubble that shows either a text message or a
 * picture message. The constructor fixes the bubble style from the message direction, builds an
 * optional sender header and wraps the text into lines against maxTextWidth. getPreferredSize
 * measures those lines and stores contentWidth, which paint then uses to place the content. Each
 * paint rebuilds the body, control and location hit rectangles, and pointerPressed and
 * pointerReleased test taps against them, so taps resolve against the layout of the last paint.
 * Resolved taps, focus changes and popup menu choices end up as calls on the shared
 * MessageActionListener.
 */
package com.jalreren.s40.bubble;

import com.nokia.mid.ui.DirectUtils;
import com.ui.listeners.InputListener;
import com.ui.screen.Dimension;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.Rect;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.Component;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registers itself as its own focus listener, so onItemFocused and onItemUnfocused below run when
 * focus moves onto or off the bubble.
 */
public final class BubbleMessage extends MessageField implements InputListener {
    /**
     * These status and control images are static and shared by every bubble. The constructor loads
     * them the first time imgStateOne is null. imgStateOne's size also sizes the status column for
     * every status.
     */
    private static Image imgStateOne = null;
    private static Image imgStateTwo = null;
    private static Image imgStateThree = null;
    private static Image imgStateZero = null;
    private static Image imgPlayButton = null;
    private static Image imgPlayPressed = null;
    private static Image imgControlNormal = null;
    private static Image imgControlPressed = null;
    /**
     * Loaded when the class initializes. Its width feeds getLocationIconWidth and its height is
     * used to center and hit-test the location icon.
     */
    private static final Image imgLocation =
            AppContext.getInstance().getIconSet().viewLocationButton.loadImage();
    private static final Image imgNoPicture;
    /**
     * messageType is 0 for a TextMessage and 1 for anything else. bubbleStyle is 6 for direction 1
     * and 4 otherwise. Style 4 draws the tail on the left with no status icons. Style 6 is
     * right-aligned to the screen edge and has status, control and location columns.
     */
    private int messageType = -1;
    private int bubbleStyle = -1;
    private Image picture = null;
    private Image controlIcon = null;
    /**
     * These pixel constants are used together by updateMaxWidth, paint and getPreferredSize.
     * Changing one changes both the wrapping budget and the measured size.
     */
    private int paddingLeft = 10;
    private int paddingTop = 4;
    private int paddingRight = 10;
    private int paddingBottom = 4;
    private int iconGap = 4;
    private int textOffsetY = 4;
    private int marginRight = 4;
    private int marginTop = 4;
    private int cornerRadius = 8;
    private int tailWidth = 5;
    private int tailHeight = 15;
    /**
     * Stays -1 until updateMaxWidth runs in the constructor. The header and line wrapping both
     * read it afterwards.
     */
    private int maxTextWidth = -1;
    /**
     * Filled only for text messages and null for pictures. After splitToLines it always holds at
     * least one entry.
     */
    public Vector lines = null;
    private int lineHeight;
    private Image statusIcon;
    private Font headerFont;
    /**
     * Holds the message status read in the last style 6 paint. Style 4 bubbles never set it, so it
     * stays -1 and their location icon is not suppressed by status.
     */
    private int state;
    private String headerText;
    /**
     * If either of these two flags is set, the header sits on its own row and the text starts one
     * lineHeight lower.
     */
    private boolean headerTruncated;
    private boolean textOverflow;
    /**
     * Each area holds an x range in starts and a y range in lengths, both in the coordinates of
     * the last paint. An area is null when its part was not drawn.
     */
    private ArrayHolder controlHitArea;
    private ArrayHolder locationHitArea;
    private ArrayHolder bodyHitArea;
    /**
     * Top-left of the padded content as computed in the last paint. The pointer handlers use it to
     * map pointer positions into hit-area coordinates.
     */
    private int pointerY;
    private int pointerX;
    /**
     * Where the last press happened. pointerReleased uses it to tell a tap from a drag.
     */
    private int pressX;
    private int pressY;
    /**
     * Code handed to notifyListener when the control button is tapped. It is 1 for type 1
     * messages, raised to 2 when the status is 0.
     */
    private int controlAction;
    /**
     * 0 means the body, 1 the control button and 2 the location icon. Focus changes reset it to 0.
     */
    private int pressedArea;
    private MessageActionListener listener;
    private int drawCount;
    /**
     * RGB fill and text colors for the bubble background, the header and status bubbles.
     */
    private final int COLOR_BACKGROUND_SELECTED = 0xD5B3EF;
    private final int COLOR_BACKGROUND_NEW = 0xF07878;
    private final int COLOR_BACKGROUND_NORMAL = 0xF6F6F6;
    private final int COLOR_HEADER_FONT = 0x9932CC;
    private final int COLOR_BACKGROUND_STATUS = 0x99E0F7;
    private final int AREA_CONTROL = 1;
    /**
     * Action codes that notifyListener maps onto listener callbacks.
     */
    private static final int ACTION_OPEN = 0;
    private static final int ACTION_COPY = 1;
    private static final int ACTION_SHOW_IMAGE = 2;
    private static final int ACTION_DELETE = 3;
    /**
     * Set when the text is detected as right-to-left. It then makes drawAligned right-align every
     * string, the header included.
     */
    private boolean headerRightAligned;
    private int contentWidth;
    private Font bodyFont;

    static {
        // the focused location icon is loaded but not kept
        AppContext.getInstance().getIconSet().viewLocationButtonFocused.loadImage();
        // Placeholder shown by picture bubbles until updatePicture loads a thumbnail.
        imgNoPicture = AppContext.getInstance().getIconSet().defaultPictureThumbnail.loadImage();
    }

    /**
     * Creates BubbleMessage by setting the message parameters
     * 
     * @param msg
     * @param listener
     */
    public BubbleMessage(Message msg, MessageActionListener listener) {
        super(msg != null && msg.getDirection() == 1 ? 6 : 4, msg);
        Style style = getStyle();
        this.lineHeight = style.font.getHeight() + 5;
        this.statusIcon = null;
        this.headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.state = -1;
        this.headerText = "";
        this.headerTruncated = false;
        this.textOverflow = false;
        this.drawCount = 1;
        this.listener = null;
        this.pressedArea = 0;
        this.headerRightAligned = false;
        // Large plain system font, obtained through the Nokia DirectUtils API, that becomes the
        // font for all body text.
        this.bodyFont = DirectUtils.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_LARGE);

        this.listener = listener;
        // get message type
        this.messageType = msg instanceof TextMessage ? 0 : 1;
        // get bubble style according to direction
        this.bubbleStyle = msg.getDirection() == 1 ? 6 : 4;

        // Swapping the style font here makes header fitting, line wrapping and text drawing all
        // measure with bodyFont. This has to happen before updateMaxWidth and splitToLines run.
        getStyle().font = this.bodyFont;

        if (BubbleMessage.imgStateOne == null) {
            // load images for state icons
            final IconSet iconSet = AppContext.getInstance().getIconSet();
            imgStateOne = iconSet.messageSending.loadImage();
            imgStateTwo = iconSet.messageSent.loadImage();
            imgStateZero = iconSet.messageUnsent.loadImage();
            imgControlNormal = iconSet.resendButton.loadImage();
            imgControlPressed = iconSet.resendButtonFocused.loadImage();
            imgPlayButton = iconSet.cancelSendButton.loadImage();
            imgPlayPressed = iconSet.cancelSendButtonFocused.loadImage();
            imgStateThree = iconSet.messageDelivered.loadImage();
        }

        // Must precede the header and wrapping steps, because both read maxTextWidth.
        updateMaxWidth();

        // Build the sender header, shortened to fit the available width.
        if (hasHeader()) {
            final int maxTextWidth = this.maxTextWidth;
            final Font styleFont = this.getStyle().font;
            this.headerText = "";

            String displayName;

            if (message.getGroupType() == 1) {
                displayName = ContactManager.getInstance().resolveDisplayName(
                        message.getPhoneNumber(),
                        true);
            } else {
                displayName = ContactManager.getInstance().getDisplayName(message.getPhoneNumber());
            }

            // The fit test below measures the name with ": " appended twice, which leaves one ": "
            // of slack. When that does not fit, splitWord trims the name and ends it with "...: ".
            final String string = displayName + ": ";

            if (styleFont.stringWidth(string + ": ") <= maxTextWidth) {
                this.headerText = string;
                this.headerTruncated = false;
            } else {
                final String[] splitWord = splitWord(maxTextWidth, string, "...: ", styleFont);
                this.headerText = splitWord[0];
                this.headerTruncated = true;
            }
        }

        if (this.messageType == 0) {
            // create Vector to store text lines
            this.lines = new Vector();

            final String text = ((TextMessage) message).getText();
            final HexCodec instance = HexCodec.getInstance();
            // Only the text is checked for direction. The result then also decides how the header
            // is rewritten and aligned.
            this.headerRightAligned = instance.isRightToLeft(text);

            // A right-to-left header drops any leading space and the trailing ": ", then gets " :"
            // in front. For example, "Ann: " (length 5) becomes substring(0, 3) = "Ann", giving "
            // :Ann". The length check keeps the substring bounds valid.
            if (this.headerRightAligned && this.headerText.length() >= 3) {
                this.headerText = " :" + this.headerText.substring(this.headerText
                        .startsWith(" ") ? 1 : 0, this.headerText.length() - 2);
            }

            splitToLines(text);
        } else {
            this.picture = imgNoPicture;
        }

        // Registering self here makes the focus callbacks at the end of this class fire for this
        // bubble.
        this.addFocusListener(this);
    }

    /**
     * Calculates and sets the maximum available width for bubble text.
     */
    public final void updateMaxWidth() {
        // For example, with a 240-pixel screen, style 4 and no location: 240 - 4 = 236, minus
        // 10+4+4+10+5 = 33 gives 203, minus 25 gives 178. Note that marginRight is subtracted
        // twice.
        this.maxTextWidth = ScreenManager.getInstance().getScreenWidth() - this.marginRight;
        this.maxTextWidth -=
                this.paddingLeft + this.iconGap + this.marginRight + this.paddingRight
                        + this.tailWidth;
        // This is 0 unless both latitude and longitude are nonzero.
        this.maxTextWidth -= this.getLocationIconWidth();

        if (this.bubbleStyle == 6) {
            // Style 6 also reserves the status column. Outgoing pictures additionally reserve the
            // control button column.
            this.maxTextWidth -= this.getControlGap() + this.getPlayIconWidth();
        }

        this.maxTextWidth -= 25;
    }

    /**
     * Returns play icon width.
     * 
     * @return play icon width
     */
    private int getPlayIconWidth() {
        // Only outgoing (style 6) picture bubbles get a control column, sized as the play button
        // width plus a 15-pixel gap.
        int result = 0;

        if (this.bubbleStyle == 6) {
            if (this.messageType == 1) {
                result = imgPlayButton.getWidth() + 15;
            }
        }

        return result;
    }

    /**
     * Returns location icon with gap between it and message.
     * 
     * @return location icon width
     */
    private int getLocationIconWidth() {
        // A coordinate of exactly 0 on either axis counts as having no location.
        if (this.message.getLatitude() != 0 && this.message.getLongitude() != 0) {
            return imgLocation.getWidth() + 15;
        }

        return 0;
    }

    /**
     * Returns play icon height according to drawable icon size.
     * 
     * @return play icon height
     */
    private int getPlayIconHeight() {
        int result = 0;

        if (this.bubbleStyle == 6) {
            // Unlike the width, the height does not depend on messageType.
            result = imgPlayButton.getHeight();
        }

        return result;
    }

    /**
     * Draws a rounded rectangle as message table, with icons and text; if the
     * message is text type, the text is drawn on previously wrapped lines.
     * Otherwise the picture is drawn.
     */
    public final void paint(final Graphics g) {
        // Absolute position of the bubble inside its margins. Below it is shifted by paddings and
        // by the current Graphics translation.
        final int offsetX = this.getAbsoluteX() + super.getMarginLeft();
        final int offsetY = this.getAbsoluteY() + super.getMarginTop();
        // Inner width after padding, with the control and location columns removed.
        int width = this.getWidth() - this.paddingLeft - this.paddingRight;

        width -= this.getPlayIconWidth();
        width -= this.getLocationIconWidth();

        final int height = this.getHeight() - this.paddingTop - this.paddingBottom;
        this.drawCount = 1;
        // Subtracting the translation puts left and top in the Graphics' drawing coordinates.
        // Every hit area is stored in these same coordinates.
        final int left = offsetX + (this.paddingLeft - g.getTranslateX());
        final int top = offsetY + (this.paddingTop - g.getTranslateY());
        this.pointerY = top;
        this.pointerX = left;

        // In style 4 a pressed control (area 1) keeps the normal color even while focused. The
        // early return skips all status handling.
        if (this.bubbleStyle == 4) {
            // bubble with the tail on the left side, no status icons
            if (focused && this.pressedArea != 1) {
                g.setColor(COLOR_BACKGROUND_SELECTED);
            } else {
                g.setColor(COLOR_BACKGROUND_NORMAL);
            }

            final int bodyX = left + this.tailWidth;
            final int bodyWidth = width - this.tailWidth;
            this.drawBubbleBody(g, bodyX, top, bodyWidth, height);
            this.drawTailArrow(g, left, top + 10, this.tailWidth,
                    this.tailHeight);

            // The location icon sits 15 pixels to the right of the body, vertically centered.
            this.drawLocationIcon(g,
                    bodyX + bodyWidth + 15,
                    top + (height - imgLocation.getHeight()) / 2);

            this.drawContent(g, bodyX + this.iconGap, top + this.textOffsetY, this.contentWidth);
            return;
        }

        // Type 1 messages start with action 1 and may be raised to 2 below. For other types the
        // control button is cleared and not drawn.
        if (this.message.getType() == 1) {
            this.controlAction = 1;
        } else {
            this.controlIcon = null;
        }

        // get message status
        this.state = this.message.getStatus();

        // Status 0 shows the unsent icon with a resend control (action 2). Status 1 shows the
        // sending icon with the cancel control. Statuses 2 and 3 show sent or delivered with no
        // control. Any other status keeps the icons from the previous paint.
        switch (state) {
            case 0:
                this.statusIcon = imgStateZero;
                if (this.message.getType() == 1) {
                    if (this.pressedArea == AREA_CONTROL) {
                        this.controlIcon = imgControlPressed;
                    } else {
                        this.controlIcon = imgControlNormal;
                    }
                    this.controlAction = 2;
                }
                break;
            case 1:
                this.statusIcon = imgStateOne;
                if (this.message.getType() == 1) {
                    if (this.pressedArea == AREA_CONTROL) {
                        this.controlIcon = imgPlayPressed;
                    } else {
                        this.controlIcon = imgPlayButton;
                    }
                }
                break;
            case 2:
                this.statusIcon = imgStateTwo;
                this.controlIcon = null;
                break;
            case 3:
                this.statusIcon = imgStateThree;
                this.controlIcon = null;
                break;
            default:
                break;
        }

        if (focused) {
            g.setColor(COLOR_BACKGROUND_SELECTED);
        } else {
            if (state == 0) {
                g.setColor(COLOR_BACKGROUND_NEW);
            } else {
                g.setColor(COLOR_BACKGROUND_STATUS);
            }
        }

        final int displayWidth = ScreenManager.getInstance().getScreenWidth();

        // the bubble is aligned to the right edge of the screen
        final int innerPadding = displayWidth - this.getWidth() + this.paddingLeft;

        final int innerPaddingLeft =
                innerPadding + this.getPlayIconWidth() + this.getLocationIconWidth();

        // draw bubble body
        this.drawBubbleBody(g, innerPaddingLeft, top, width - this.tailWidth, height);

        // draw arrow tail
        this.drawTailArrow(g, innerPaddingLeft, top + (height - this.tailHeight) / 2,
                this.tailWidth, this.tailHeight);

        // The control button goes in the column left of the body. The location icon goes left of
        // that, shifted by the control's actual drawn width, which is 0 when there is no control.
        int iconBtnMarginRight = innerPaddingLeft - this.getPlayIconWidth();
        int iconBtnMarginTop = top + (height - this.getPlayIconHeight()) / 2;
        final int controlWidth =
                this.drawLeftPlayIcon(g, this.controlIcon, iconBtnMarginRight, iconBtnMarginTop);

        iconBtnMarginRight = innerPaddingLeft - controlWidth - this.getLocationIconWidth();
        iconBtnMarginTop = top + (height - imgLocation.getHeight()) / 2;
        this.drawLocationIcon(g, iconBtnMarginRight, iconBtnMarginTop);

        // draw the status icon
        int iconX = innerPaddingLeft + this.iconGap;
        int contentY = top;
        // Every status icon is centered using imgStateOne's height, whichever image is actually
        // drawn.
        final int iconY = contentY + (height - imgStateOne.getHeight()) / 2;

        g.drawImage(this.statusIcon, iconX, iconY, GraphicsUtils.anchor);

        // draw text or picture
        iconX += this.getControlGap();
        contentY += this.textOffsetY;
        this.drawContent(g, iconX, contentY, this.contentWidth);
    }

    /**
     * Clears the old hit area on every call. Draws only when status is neither 0 nor 1 and both
     * coordinates are nonzero. The icon gets a round backing disc of diameter icon height + 4.
     */
    private void drawLocationIcon(Graphics g, int marginRight, int marginTop) {
        this.locationHitArea = null;

        if (this.state != 1 && this.state != 0
                && this.message.getLatitude() != 0 && this.message.getLongitude() != 0) {
            this.drawCount++;
            if (!focused) {
                if (this.bubbleStyle == 4) {
                    g.setColor(COLOR_BACKGROUND_NORMAL);
                    g
                            .fillArc(marginRight - 6,
                                    marginTop - 2,
                                    imgLocation.getHeight() + 4,
                                    imgLocation.getHeight() + 4,
                                    0,
                                    360);
                } else {
                    g.setColor(COLOR_BACKGROUND_STATUS);
                    g
                            .fillArc(marginRight - 6,
                                    marginTop - 2,
                                    imgLocation.getHeight() + 4,
                                    imgLocation.getHeight() + 4,
                                    0,
                                    360);
                }
            }

            if (focused) {
                g.setColor(COLOR_BACKGROUND_SELECTED);
                g
                        .fillArc(marginRight - 6,
                                marginTop - 2,
                                imgLocation.getHeight() + 4,
                                imgLocation.getHeight() + 4,
                                0,
                                360);
            }

            // fill highlighted image
            if (!focused && this.pressedArea == 2) {
                g.setColor(COLOR_BACKGROUND_SELECTED);
                g
                        .fillArc(marginRight - 6,
                                marginTop - 2,
                                imgLocation.getHeight() + 4,
                                imgLocation.getHeight() + 4,
                                0,
                                360);
            }

            // This leaves the bubble's own background color set on the Graphics for whatever is
            // drawn next.
            if (this.bubbleStyle == 4) {
                if (focused && this.pressedArea != 1) {
                    g.setColor(COLOR_BACKGROUND_SELECTED);
                } else {
                    g.setColor(COLOR_BACKGROUND_NORMAL);
                }
            } else {
                if (focused && this.pressedArea != 1) {
                    g.setColor(COLOR_BACKGROUND_SELECTED);
                } else {
                    g.setColor(COLOR_BACKGROUND_STATUS);
                }
            }

            g.drawImage(imgLocation, marginRight, marginTop, GraphicsUtils.anchor);

            // The hit box reaches 15 pixels left of the icon and icon width + 15 to its right.
            // Vertically it extends textOffsetY above the icon and marginTop below it.
            this.locationHitArea = new ArrayHolder();
            // calculate activity area according to icon size
            this.locationHitArea.starts = new int[] {
                    marginRight - 15,
                    marginRight + getLocationIconWidth()
            };
            this.locationHitArea.lengths = new int[] {
                    marginTop - this.textOffsetY,
                    marginTop + imgLocation.getHeight() + this.marginTop
            };
        }
    }

    /**
     * Width of the status column: the status icon plus iconGap, or 0 for style 4 bubbles, which
     * have no status column.
     */
    private int getControlGap() {
        return this.bubbleStyle == 4 ? 0 : (imgStateOne.getWidth() + this.iconGap);
    }

    /**
     * Only group messages (group type 1) not sent in direction 1 show a sender header.
     */
    private boolean hasHeader() {
        if (this.message.getGroupType() == 1
                && this.message.getDirection() != 1) {
            return true;
        }
        return false;
    }

    /**
     * Split the String text into lines, dependent to the bubble's max width.
     */
    public final void splitToLines(final String s) {
        logDebug("===============================splitToLines()====================");

        final int baseWidth = this.maxTextWidth;

        ContactManager
                .getInstance()
                .resolveDisplayName(message.getPhoneNumber(), true);

        final Style style = this.getStyle();
        final Font font2 = style.font;
        final Vector split;
        // When the split yields no words, the whole string becomes the only line and neither
        // wrapping step runs.
        if ((split = Utils.split(s, " ")).size() == 0) {
            this.lines.addElement(s);
        }

        int n = 0;
        // The first line can share the header's row only if the header was not truncated and the
        // first word fits the width left after the header. For example, 178 - 60 = 118 pixels.
        // Otherwise textOverflow puts the header on its own row.
        if (this.hasHeader() && split.size() > 0) {
            if (!this.headerTruncated) {
                final int stringWidth;
                if (font2.stringWidth(lineAt(split, 0)) <= (stringWidth = baseWidth
                        - this.headerFont.stringWidth(this.headerText))) {
                    final LabelEntry wrapLine = this.wrapLine(stringWidth, split, 0, font2);
                    n = wrapLine.count;
                    this.lines.addElement(wrapLine.text);
                } else {
                    this.textOverflow = true;
                }
            }
        }

        // Each wrapLine call returns the index of the next unused word. Yielding between lines
        // lets other threads run during long texts.
        while (n < split.size()) {
            final LabelEntry wrapLine2 = this.wrapLine(baseWidth, split, n, font2);
            n = wrapLine2.count;
            this.lines.addElement(wrapLine2.text);

            Thread.yield();
        }
    }

    /**
     * Greedy wrapping works two ways. An oversized word is cut with splitWord, and its remainder
     * is inserted into the caller's vector right after it, so the next call starts there.
     * Otherwise words are joined while the joined width stays strictly below maxWidth. For
     * example, if "aa bb" is 50 pixels and "aa bb cc" is 110 with maxWidth 100, the line is "aa
     * bb" and the next index is 2.
     */
    private LabelEntry wrapLine(final int maxWidth, final Vector words, int index, final Font font) {
        String stringBuffer;

        if (font.stringWidth(lineAt(words, index)) > maxWidth) {
            final String[] splitWord = splitWord(maxWidth, lineAt(words, index), "", font);
            stringBuffer = splitWord[0];
            words.insertElementAt(splitWord[1], ++index);
        } else {
            stringBuffer = lineAt(words, index++);
            while (index < words.size()
                    && font.stringWidth(stringBuffer + " " + lineAt(words, index)) < maxWidth) {
                stringBuffer = stringBuffer + " " + lineAt(words, index++);
                Thread.yield();
            }
        }
        return new LabelEntry(stringBuffer, index);
    }

    /**
     * Returns the fitting head and the remainder. i shrinks until the prefix plus suffix fits. If
     * not even the empty prefix fits, i passes zero and substring throws.
     */
    private static String[] splitWord(final int maxWidth, final String s, final String suffix,
            final Font font) {
        int i = s.length() - suffix.length();

        while (font.stringWidth(s.substring(0, i) + suffix) > maxWidth) {
            --i;
            Thread.yield();
        }

        String s3;
        // A cut that lands on a space boundary is returned as is, without the suffix.
        if ((s3 = s.substring(0, i)).endsWith(" ") || s.substring(i).startsWith(" ")) {
            return new String[] {
                    s3, s.substring(i)
            };
        }

        // Otherwise one more character moves into the remainder, and the suffix is added unless
        // the head now ends in a space. For example, with "abcdef", an empty suffix and "abcd"
        // fitting, the result is ["abc", "def"].
        s3 = s3.substring(0, s3.length() - 1);
        --i;

        if (!s3.endsWith(" ")) {
            s3 = s3 + suffix;
        }

        return new String[] {
                s3, s.substring(i)
        };
    }

    /**
     * Casts without checking, so the vector must hold only Strings.
     */
    private static String lineAt(final Vector vector, final int index) {
        return (String) vector.elementAt(index);
    }

    /**
     * Returns type of this message, whether is text or picture.
     * 
     * @return int type of this message
     */
    public final int getMessageType() {
        return this.messageType;
    }

    /**
     * Passing true forces the placeholder. The cast requires a PictureMessage. Resizing afterwards
     * re-runs getPreferredSize, which also refreshes contentWidth.
     */
    public final void updatePicture(final boolean b) {
        if (b || ((PictureMessage) this.message).getThumbnailUrl() == null) {
            this.picture = BubbleMessage.imgNoPicture;
        } else {
            this.picture = MediaContentHelper
                    .loadImage((((PictureMessage) this.message).getThumbnailUrl()));
        }

        final Dimension preferredSize = this.getPreferredSize();
        this.setHeight(preferredSize.getHeight());
        this.setWidth(preferredSize.getWidth());
    }

    public final void update() {
        // Picture bubbles reload their thumbnail on every update before repainting.
        if (this.messageType == 1) {
            updatePicture(false);
        }
        this.repaint();
    }

    /**
     * Picture bubbles draw the header, then the picture one lineHeight lower. Text bubbles draw in
     * black and restore the caller's color at the end.
     */
    private void drawContent(final Graphics graphics, int x, int y, final int width) {

        if (this.messageType != 0) {
            if (this.hasHeader()) {
                this.drawHeader(graphics, x, y, width);
                y += this.lineHeight;
            }

            if (this.picture != null) {
                graphics.drawImage(this.picture, x, y, GraphicsUtils.anchor);
            }

            return;
        }

        final Style style = this.getStyle();
        final Font font2 = style.font;
        final int step = this.lineHeight;
        graphics.setFont(font2);
        final int color2 = graphics.getColor();
        graphics.setColor(0);
        int n5 = 0;
        if (this.hasHeader()) {

            this.drawHeader(graphics, x, y, width);
            if (this.headerTruncated || this.textOverflow) {

                y += step;
            } else {
                // For right-to-left text, shifting left by the header width makes the first line
                // end just before the header, which drawHeader right-aligns at the far edge. The
                // shift is undone right after.
                if (this.headerRightAligned) {
                    graphics.translate(-this.headerFont.stringWidth(this.headerText), 0);
                }
                this.drawAligned(graphics,
                        (String) this.lines.elementAt(0),
                        x + this.headerFont.stringWidth(this.headerText),
                        y,
                        font2,
                        0,
                        width - this.headerFont.stringWidth(this.headerText));

                if (this.headerRightAligned) {
                    graphics.translate(this.headerFont.stringWidth(this.headerText), 0);
                }
                n5 = 1;
            }
        }
        for (int n6 = n5; n6 < this.lines.size(); ++n6) {
            final String s = (String) this.lines.elementAt(n6);
            final int n7 = y + n6 * step;
            this.drawAligned(graphics, s, x, n7, font2, 0, width);
        }

        graphics.setColor(color2);
    }

    private void drawAligned(final Graphics graphics, final String str, int x,
            final int y, final Font font,
            final int anch, final int width) {
        // For right-to-left text the string is right-aligned inside width. Anchor 0 is treated by
        // MIDP as TOP | LEFT.
        if (this.headerRightAligned) {
            x = x + width - font.stringWidth(str);
        }
        graphics.drawString(str, x, y, anch);
    }

    /**
     * Draws the header in purple bold, then restores the style font and black for the body text.
     */
    private void drawHeader(final Graphics graphics, final int x, final int y, final int width) {
        final Style style;
        final Font font2 = (style = this.getStyle()).font;

        graphics.setColor(COLOR_HEADER_FONT);

        graphics.setFont(this.headerFont);
        this.drawAligned(graphics, this.headerText, x, y, this.headerFont, 0, width);

        graphics.setFont(font2);
        graphics.setColor(0);
    }

    /**
     * Draw tail pointers of the bubble.
     * 
     * @param graphics
     * @param x
     * @param y
     * @param width
     * @param height
     * @return ArrayHolder array containing tails points coordinates
     */
    private ArrayHolder drawTailArrow(final Graphics graphics, final int x, final int y,
            final int width, final int height) {
        final ArrayHolder arrayHolder = new ArrayHolder();
        final int color = graphics.getColor();
        // The style 4 tail points left, with its tip 3 pixels left of x and its base at x + width
        // - 1. When focused, its two slanted edges get a black outline one pixel outside.
        if (this.bubbleStyle == 4) {
            arrayHolder.starts = new int[] {
                    x - 3,
                    x + width - 1,
                    x + width - 1
            };
            arrayHolder.lengths = new int[] {
                    y + height / 2,
                    y,
                    y + height - 1
            };

            GraphicsUtils
                    .fillPolygon(graphics, arrayHolder.starts, arrayHolder.lengths,
                            arrayHolder.starts.length);
            if (this.focused) {
                graphics.setColor(0);
                graphics.drawLine(arrayHolder.starts[0] - 1, arrayHolder.lengths[0],
                        arrayHolder.starts[1], arrayHolder.lengths[1] - 1);
                graphics.drawLine(arrayHolder.starts[0] - 1, arrayHolder.lengths[0],
                        arrayHolder.starts[2], arrayHolder.lengths[2] + 1);
                graphics.setColor(color);
            }

        } else {
            final int[] polygonPoints = new int[3];

            // The style 6 tail ignores x. Its base is at screen width - 15 and its tip width + 2
            // further right, pointing toward the screen edge. For example, a 240-pixel screen and
            // width 5 give a base at 225 and a tip at 232.
            polygonPoints[0] = ScreenManager.getInstance().getScreenWidth() - 15;
            polygonPoints[1] = ScreenManager.getInstance().getScreenWidth() - 15;
            polygonPoints[2] = ScreenManager.getInstance().getScreenWidth() - 15 + width + 2;
            arrayHolder.starts = polygonPoints;
            arrayHolder.lengths = new int[] {
                    y,
                    y + height - 1,
                    y + height / 2
            };
            GraphicsUtils
                    .fillPolygon(graphics, arrayHolder.starts, arrayHolder.lengths,
                            arrayHolder.starts.length);
            if (this.focused) {
                graphics.setColor(0);
                graphics.drawLine(arrayHolder.starts[0], arrayHolder.lengths[0] - 1,
                        arrayHolder.starts[2] + 1, arrayHolder.lengths[2]);
                graphics.drawLine(arrayHolder.starts[1], arrayHolder.lengths[1] + 1,
                        arrayHolder.starts[2] + 1, arrayHolder.lengths[2]);
                graphics.setColor(color);
            }
        }

        return arrayHolder;
    }

    /**
     * Draws bubble's body.
     * 
     * @param graphics
     * @param x
     * @param y
     * @param width
     * @param height
     * @return hit array coordinates
     */
    private ArrayHolder drawBubbleBody(final Graphics graphics, final int x, final int y,
            final int width, final int height) {
        final Rect rect = new Rect(graphics.getClipX(), graphics.getClipY(),
                graphics.getClipWidth(), 2);
        final Rect rect2 = new Rect(x, y + height - 2, width, 2);

        // the body is filled only when its bottom strip does not touch the clip's top strip
        if (!Rect.overlaps(rect.x, rect.y, rect.width, rect.height,
                rect2.x, rect2.y, rect2.width, rect2.height)) {
            graphics.fillRoundRect(x, y, width, height, this.cornerRadius, this.cornerRadius);
        }
        // The body corners are returned clockwise from the top-left. The hit area is updated even
        // when the fill is skipped.
        final ArrayHolder arrayHolder = new ArrayHolder();
        arrayHolder.starts = new int[] {
                x,
                x + width,
                x + width,
                x
        };
        arrayHolder.lengths = new int[] {
                y,
                y,
                y + height,
                y + height
        };

        this.bodyHitArea = new ArrayHolder();
        this.bodyHitArea.starts = new int[] {
                x,
                x + width
        };
        this.bodyHitArea.lengths = new int[] {
                y,
                y + height
        };
        final int color = graphics.getColor();
        graphics.setColor(0);
        // The focus outline is drawn one pixel outside the body.
        if (this.focused) {
            graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, this.cornerRadius,
                    this.cornerRadius);
        }
        graphics.setColor(color);

        return arrayHolder;
    }

    public final Dimension getPreferredSize() {
        int n = 0;
        int n2 = 0;
        // A header on its own row adds one lineHeight. Picture bubbles always put their header on
        // its own row.
        if (this.hasHeader() && (this.headerTruncated || this.textOverflow
                || this.messageType == 1)) {
            n2 += this.lineHeight;
        }

        final Style style = this.getStyle();
        final Font styleFont = style.font;
        if (this.messageType == 0) {
            // A single unwrapped line is as wide as the header plus that line, capped at
            // maxTextWidth. For example, no header and an 80-pixel line give 80. Anything wrapped
            // takes the full maxTextWidth.
            if (this.lines.size() <= 1 && !this.headerTruncated) {
                final int stringWidth;
                if ((stringWidth = this.headerFont.stringWidth(this.headerText)
                        + styleFont.stringWidth((String) this.lines.elementAt(0))) > this.maxTextWidth) {
                    n = this.maxTextWidth;
                } else {
                    n = stringWidth;
                }
            } else {
                n = this.maxTextWidth;
            }

            n2 += this.lines.size() * this.lineHeight;
        } else if (this.picture != null) {
            final int stringWidth2 = this.headerFont.stringWidth(this.headerText);
            // The content is as wide as the header or the picture, whichever is wider.
            final int width = this.picture.getWidth();
            if (stringWidth2 > width) {
                n = stringWidth2;
            } else {
                n = width;
            }
            n2 += this.picture.getHeight();
        }

        // paint reads contentWidth, so a size must be computed before the first paint. Continuing
        // the example for style 4 with no location: width 80 + 10+10+4+4+5 = 113, height lines ×
        // lineHeight + 16.
        this.contentWidth = n;
        final Dimension dimension;
        return new Dimension(
                (dimension = new Dimension(n, n2)).getWidth() + (this.paddingLeft
                        + this.paddingRight + this.iconGap + this.marginRight + this.tailWidth
                        + this.getControlGap() + this.getPlayIconWidth() + this
                        .getLocationIconWidth()),
                dimension.getHeight() + (this.paddingTop + this.paddingBottom + this.textOffsetY
                        + this
                        .marginTop));
    }

    private static void logDebug(final String s) {
        Logger.log("INFO", "BubbleMessage: " + s);
    }

    /**
     * A null area is never hit. The XOR swaps order each pair of bounds, so bounds may be stored
     * in either order. Both ranges are inclusive.
     */
    private boolean isInRange(final int x, final int y, final ArrayHolder arrayHolder) {
        if (arrayHolder == null) {
            return false;
        }

        int n3;
        int n4;
        if ((n3 = arrayHolder.starts[0]) > (n4 = arrayHolder.starts[1])) {
            final int n5 = n3 ^ n4;
            n3 = n5 ^ (n4 = n4 ^ n5);
        }
        int n6;
        int n7;
        if ((n6 = arrayHolder.lengths[0]) > (n7 = arrayHolder.lengths[1])) {
            final int n8 = n6 ^ n7;
            n6 = n8 ^ (n7 = n7 ^ n8);
        }

        logDebug("isInRange(): " + n3 + "; " + n4 + "; " + n6 + "; " + n7);
        logDebug("isInRange(): " + x + "; " + y);
        return x >= n3 && x <= n4 && y >= n6 && y <= n7;
    }

    private void onLocationClick() {
        this.notifyListener(0);
        logDebug("onLocationClick()");
        Logger.info("On location click.");
    }

    /**
     * The pointer is shifted by paddingLeft or paddingTop minus the translation of the last paint,
     * which maps it into hit-area coordinates. Location wins over control, and control over body.
     * A press that hits nothing leaves pressedArea unchanged.
     */
    public final void pointerPressed(final int x, final int y) {
        super.pointerPressed(x, y);
        Logger.log("INFO", "BUBBLE pointer pressed " + x + " " + y);
        this.pressX = x;
        this.pressY = y;

        final BubbleMessage set = this;
        final ArrayHolder hitArea = set.bodyHitArea;
        final ArrayHolder hitArea2 = set.controlHitArea;
        final ArrayHolder hitArea3 = set.locationHitArea;
        if (hitArea3 != null && set.isInRange(x + (set.pointerX - super.getMarginLeft() - set
                .getAbsoluteX()), y + (set.pointerY - super.getMarginTop() - set.getAbsoluteY()), hitArea3)) {
            set.pressedArea = 2;
        } else if (hitArea2 != null && set.isInRange(x + (set.pointerX - super.getMarginLeft()
                - set.getAbsoluteX()),
                y + (set.pointerY - super.getMarginTop() - set.getAbsoluteY()), hitArea2)) {
            set.pressedArea = 1;
        } else if (hitArea != null && set.isInRange(x + (set.pointerX - super.getMarginLeft()
                - set.getAbsoluteX()),
                y + (set.pointerY - super.getMarginTop() - set.getAbsoluteY()), hitArea)) {
            set.pressedArea = 0;
        }

        this.repaint();
    }

    public final void pointerReleased(final int x, final int y) {
        super.pointerReleased(x, y);
        Logger.log("INFO", "BUBBLE pointer released " + x + " " + y);

        // A release counts as a tap only if it stays within 6 pixels (simulator) or 3 pixels of
        // the press on each axis. For example, a press at (100, 50) and a release at (102, 53) on
        // a device is a tap.
        final int threshold = Viber.isSimulator() ? 6 : 3;
        final boolean b = threshold >= Math.abs(this.pressX - x)
                && threshold >= Math.abs(this.pressY - y);
        if (!b) {
            return;
        }

        final BubbleMessage set = this;

        final ArrayHolder hitArea = set.bodyHitArea;
        final ArrayHolder hitArea2 = set.controlHitArea;
        final ArrayHolder hitArea3 = set.locationHitArea;
        boolean b2 = false;

        if (hitArea3 != null && set.isInRange(x + (set.pointerX - super.getMarginLeft() - set
                .getAbsoluteX()), y + (set.pointerY - super.getMarginTop() - set.getAbsoluteY()), hitArea3)) {
            b2 = true;
            set.pressedArea = 2;
        } else if (hitArea2 != null && set.isInRange(x + (set.pointerX - super.getMarginLeft()
                - set.getAbsoluteX()),
                y + (set.pointerY - super.getMarginTop() - set.getAbsoluteY()), hitArea2)) {
            b2 = true;
            set.pressedArea = 1;
        } else if (hitArea != null && set.isInRange(x + (set.pointerX - super.getMarginLeft()
                - set.getAbsoluteX()),
                y + (set.pointerY - super.getMarginTop() - set.getAbsoluteY()), hitArea)) {
            set.pressedArea = 0;
            b2 = true;
        }
        if (!b2) {
            return;
        }

        final BubbleMessage set2 = set;
        // A body tap acts only for non-text bubbles, where code 3 goes to onDelete. A control tap
        // sends controlAction. A location tap sends code 0, which goes to onMenuOpen.
        switch (set.pressedArea) {
            case 0:
                if (set2.messageType == 1) {
                    set.notifyListener(3);
                    logDebug("onBodyClick()");
                    return;
                }
                break;

            case 1:
                if (set2.controlHitArea != null) {
                    set.notifyListener(set.controlAction);
                    logDebug("onControlBtnClick()");
                    return;
                }

                set.onLocationClick();
                return;
            case 2:
                set.onLocationClick();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the control button and fills its hit area.
     * 
     * @return width taken by the button, 0 when nothing is drawn
     */
    private int drawLeftPlayIcon(Graphics g, Image ico, int marginRight,
            int marginTop) {
        int drawnWidth = 0;
        this.controlHitArea = null;
        if (ico != null) {
            this.drawCount += 1;
            // create hit area array and fill with image bounds
            this.controlHitArea = new ArrayHolder();
            g.drawImage(ico, marginRight, marginTop, GraphicsUtils.anchor);

            int width = this.getPlayIconWidth();
            int height = this.getPlayIconHeight();
            drawnWidth = width;
            this.controlHitArea.starts = new int[] {
                    marginRight,
                    marginRight + width
            };
            this.controlHitArea.lengths = new int[] {
                    marginTop - this.textOffsetY,
                    marginTop + height + this.textOffsetY
            };
        }
        return drawnWidth;
    }

    /**
     * Call appropriate actions on button click.
     * 
     * @param actionType - the bubble button action type.
     */
    private void notifyListener(int actionType) {
        // Action 0 passes the message itself to onMenuOpen, while 2 passes this bubble to onOpen.
        // Unknown codes do nothing. listener must be non-null.
        switch (actionType) {
            case ACTION_OPEN:
                listener.onMenuOpen(message);
                break;
            // Codes 1 and 3 pass this bubble to onCopy and onDelete.
            case ACTION_COPY:
                listener.onCopy(this);
                break;
            case ACTION_SHOW_IMAGE:
                listener.onOpen(this);
                break;
            case ACTION_DELETE:
                listener.onDelete(this);
                break;
            default:
                break;
        }
    }

    public final MessageActionListener getActionListener() {
        return listener;
    }

    /**
     * Clears any pressed area and tells the listener through onSave. onItemUnfocused does the same
     * through onBack.
     */
    public final void onItemFocused(Component source) {
        this.pressedArea = 0;
        listener.onSave(this);
        this.repaint();
    }

    public final void onItemUnfocused(Component source) {
        this.pressedArea = 0;
        listener.onBack();
        this.repaint();
    }

    protected final void showContextMenu(final int x, final int y) {
        super.showContextMenu(x, y);
        // The superclass menu is shown first, and only touch-screen devices get this popup.
        if (!Viber.isTouchScreenDevice()) {
            return;
        }

        final String viewPicture = theme.getString("VIEW_PICTURE");
        final String forward = theme.getString("FORWARD_VIA_VIBER");
        final String delete = theme.getString("DELETE");
        final String addToContacts = theme.getString("ADD_TO_CONTACTS");
        String[] items = null;
        final String phoneNumber = this.message.getPhoneNumber();
        final Vector contactsSnapshot = ContactManager.getInstance().getContacts();
        boolean inContacts = false;

        // Looks for a contact with a number matching the sender and stops at the first match.
        if (contactsSnapshot != null && contactsSnapshot.size() > 0) {
            for (int i = 0; i < contactsSnapshot.size(); ++i) {
                Contact contact;
                String[] numbers;
                if ((contact = (Contact) contactsSnapshot.elementAt(i)) != null
                        && (numbers = contact.getPhoneNumbers()) != null) {
                    for (int j = 0; j < numbers.length; ++j) {
                        if (ContactManager.isSameNumber(numbers[j], phoneNumber)) {
                            inContacts = true;
                            break;
                        }
                    }
                }
                if (inContacts) {
                    break;
                }
            }
        }

        // A picture whose image file exists gets "view picture" first in the menu. "Add to
        // contacts" is offered only when the sender is not a contact.
        if (this.message.getType() == 1) {
            final String imageUrl = ((PictureMessage) this.message).getImageUrl();
            if (MediaContentHelper.isFileExists(imageUrl)) {
                if (!inContacts && this.message.getType() != 1) {
                    items = new String[] {
                            forward,
                            addToContacts,
                            delete
                    };
                } else if (!inContacts && this.message.getType() == 1) {
                    items = new String[] {
                            viewPicture,
                            addToContacts,
                            forward,
                            delete
                    };
                } else if (this.message.getType() == 1) {
                    items = new String[] {
                            viewPicture,
                            forward,
                            delete
                    };
                } else {
                    items = new String[] {
                            forward,
                            delete
                    };
                }
            }
        }

        // Used for non-picture messages or a missing image file. A sender who is not a contact
        // gets forward, add and delete. Otherwise a picture message gets view, forward and delete,
        // and any other message gets forward and delete.
        if (items == null) {
            if (!inContacts) {
                items = new String[] {
                        forward,
                        addToContacts,
                        delete
                };
            } else if (!inContacts && this.message.getType() == 1) {
                items = new String[] {
                        viewPicture,
                        addToContacts,
                        forward,
                        delete
                };
            } else if (this.message.getType() == 1) {
                items = new String[] {
                        viewPicture,
                        forward,
                        delete
                };
            } else {
                items = new String[] {
                        forward,
                        delete
                };
            }
        }

        final PopupMenu popupMenu = new PopupMenu(null, items);
        // The listener gets the same label strings, so it can match the chosen menu item against
        // them.
        popupMenu.setListener(new ItemActionListener(this, popupMenu, forward, delete, viewPicture,
                addToContacts));
        popupMenu.show();
    }

    /**
     * Only the type and style are recomputed. The header, lines, maxTextWidth and picture keep
     * their values from construction.
     */
    public final void setMessage(final Message message) {
        this.message = message;
        this.messageType = message instanceof TextMessage ? 0 : 1;
        this.bubbleStyle = message.getDirection() == 1 ? 6 : 4;
    }

    /**
     * Static accessor that gives other classes the bubble's listener.
     */
    static MessageActionListener getBubbleListener(final BubbleMessage set) {
        return set.listener;
    }
}
