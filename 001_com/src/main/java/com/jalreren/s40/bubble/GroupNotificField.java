/*
 * Lays out and paints a centred group notice made of four text pieces: a bold member name, a plain
 * action, a plain target and a bold quoted group name. The constructor places the pieces into
 * rows, wrapping or truncating where the screen is too narrow, and adds up the height. It stores
 * the pieces in lines and the rows in rows, where each row is a Vector of Integer indices into
 * lines and fonts. getPreferredSize reports the stored height, and paint reads both structures to
 * draw each row centred.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.Style;
import com.ui.screen.Dimension;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GroupNotificField extends BaseField {
    private static final String joinedText = AppContext.getInstance().getLocalizer().getString("HAS_JOINED");
    private static final String groupText = AppContext.getInstance().getLocalizer().getString("THE_GROUP");
    /**
     * The size argument to Font.getFont: 8 is SIZE_SMALL on full-touch devices and 0 is
     * SIZE_MEDIUM elsewhere.
     */
    private static final int fontSize = Viber.isFullTouchDevice() ? 8 : 0;
    private static final Font boldFont = Font.getFont(0, 1, fontSize);
    private static final Font plainFont = Font.getFont(0, 0, fontSize);
    /**
     * Indexed by piece number: 0 is the name, 1 is the action, 2 is the target and 3 is the group
     * name.
     */
    private static final Font[] fonts = new Font[]{boldFont, plainFont, plainFont, boldFont};
    /**
     * White (0xFFFFFF) on full-touch devices and black elsewhere.
     */
    private static final int textColor = Viber.isFullTouchDevice() ? 16777215 : 0;
    private int height;
    private String[] lines;
    private Vector rows;
    private GroupNotification data;

    public GroupNotificField(GroupNotification data) {
        this.data = data;
        String name = ContactManager.getInstance().resolveDisplayName(this.data.getText(), true);
        String action = joinedText;
        String target = groupText;
        String groupName = this.data.getTitle();
        // Type 0 is a rename and uses the wording "changed the name to". Every other type keeps
        // the localized joined/group wording.
        switch (this.data.getType()) {
            case 0:
                action = "changed the";
                target = "name to";
                break;
            default:
                break;
        }
        ScreenManager.getInstance();
        // The available width is the screen width less 40 px. totalHeight starts at one line, and
        // each wrap adds another line.
        int width = ScreenManager.getScreenWidth() - 40;
        int totalHeight = getLineHeight();
        logInfo(new StringBuffer("splitToLines(): ").append(width).append("; ").append(totalHeight).toString());
        String actionText = new StringBuffer(" ").append(action).toString();
        String targetText = new StringBuffer(" ").append(target).append(" ").toString();
        String quotedName = new StringBuffer("\"").append(groupName).append("\"").toString();
        Font font = getStyle().font;
        Vector rows = new Vector();
        Vector rowElements = new Vector();
        rowElements.addElement(new Integer(0));
        int lineWidth = font.stringWidth(name);
        // A name wider than the full width is truncated and takes the first row by itself, so
        // lineWidth restarts at 0.
        if (lineWidth > width) {
            name = truncateLine(name, width, false);
            totalHeight += getLineHeight();
            lineWidth = 0;
            rows.addElement(rowElements);
            rowElements = new Vector();
        }
        // On overflow, the action opens a new row, whose width restarts at the action's own width.
        // Index 1 is added after the check so that it lands in the new row.
        lineWidth = lineWidth + font.stringWidth(actionText);
        if (lineWidth > width) {
            totalHeight += getLineHeight();
            lineWidth = font.stringWidth(actionText);
            rows.addElement(rowElements);
            rowElements = new Vector();
        }
        rowElements.addElement(new Integer(1));
        lineWidth = lineWidth + font.stringWidth(targetText);
        if (lineWidth > width) {
            totalHeight += getLineHeight();
            lineWidth = font.stringWidth(targetText);
            rows.addElement(rowElements);
            rowElements = new Vector();
        }
        rowElements.addElement(new Integer(2));
        // Example: width 200, name 80, action 60, target 50. That is 190, so the name, action and
        // target share a row. A quoted name of 40 brings it to 230, so rows become [[0,1,2],[3]]
        // and the height is two lines. A quoted name wider than 200 even by itself is truncated,
        // keeping its closing quote.
        if (lineWidth + font.stringWidth(quotedName) > width) {
            if (font.stringWidth(quotedName) > width) {
                quotedName = truncateLine(quotedName, width, true);
            }
            totalHeight += getLineHeight();
            rows.addElement(rowElements);
            rowElements = new Vector();
        }
        rowElements.addElement(new Integer(3));
        rows.addElement(rowElements);
        // The order of this array must match the indices 0 to 3 stored in rows and used with
        // fonts.
        this.lines = new String[]{name, actionText, targetText, quotedName};
        this.height = totalHeight;
        this.rows = rows;
        logInfo(new StringBuffer("splitToLines(): ").append(width).append("; ").append(totalHeight).toString());
        setFocusable(false);
    }

    public final long getTimestamp() {
        return this.data.getTimestamp();
    }

    /**
     * Uses the full screen width and the height computed once in the constructor.
     */
    protected final Dimension getPreferredSize() {
        logInfo(new StringBuffer("prefH: ").append(this.height).toString());
        ScreenManager.getInstance();
        return new Dimension(ScreenManager.getScreenWidth(), this.height);
    }

    /**
     * Subtracting the translation turns component coordinates into translated graphics
     * coordinates.
     */
    public final void paint(Graphics g) {
        int x = getX() + getOffsetX();
        int y = getY() + getOffsetY();
        x += 0 - g.getTranslateX();
        y += 0 - g.getTranslateY();
        g.setColor(textColor);
        ScreenManager.getInstance();
        int screenW = ScreenManager.getScreenWidth();
        for (int row = 0; row < this.rows.size(); row++) {
            Vector line = (Vector) this.rows.elementAt(row);
            int lineWidth = 0;
            for (int i = 0; i < line.size(); i++) {
                int element = ((Integer) line.elementAt(i)).intValue();
                // Each row's width is measured with every piece's own font, so that a bold piece
                // centres correctly.
                lineWidth += fonts[element].stringWidth(this.lines[element]);
            }
            // Example: with a screen 240 wide and a row 180 wide, the row starts 30 px right of x.
            // Rows are spaced by getLineHeight.
            int x2 = x + ((screenW - lineWidth) / 2);
            int y2 = y + (row * getLineHeight());
            for (int j = 0; j < line.size(); j++) {
                int element = ((Integer) line.elementAt(j)).intValue();
                g.setFont(fonts[element]);
                g.drawString(this.lines[element], x2, y2, GraphicsUtils.anchor);
                x2 += fonts[element].stringWidth(this.lines[element]);
            }
        }
    }

    private static void logInfo(String message) {
        StringBuffer append = new StringBuffer("GroupNotificField: ");
        Logger.log("INFO", append.append(message).toString());
    }

    /**
     * The font height plus 5 px of spacing. The constructor uses this for layout, and paint uses
     * it for row spacing.
     */
    private int getLineHeight() {
        Style style = getStyle();
        return 5 + style.font.getHeight();
    }

    /**
     * Starts by dropping the last three characters, then removes one more at a time until the
     * prefix plus the ellipsis fits maxWidth. Example: "Weekend plans" is first tried as "Weekend
     * pl". With suffix set, the ellipsis becomes ...\" so that a quoted name stays closed. The
     * line needs at least three characters.
     */
    private String truncateLine(String line, int maxWidth, boolean suffix) {
        String ellipsis = "...";
        if (suffix) {
            StringBuffer append = new StringBuffer();
            ellipsis = append.append(ellipsis).append("\"").toString();
        }
        Style style = getStyle();
        Font font = style.font;
        int textWidth = font.stringWidth(ellipsis);
        int pos = line.length() - 3;
        String truncated = line.substring(0, pos);
        while (true) {
            if (font.stringWidth(truncated) + textWidth <= maxWidth) {
                break;
            }
            pos--;
            truncated = line.substring(0, pos);
        }
        StringBuffer append2 = new StringBuffer();
        return append2.append(truncated).append(ellipsis).toString();
    }

    /**
     * Returns the notification's message key, not the text that is shown.
     */
    public final String getText() {
        return this.data.getMessageKey();
    }
}
