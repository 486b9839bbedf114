/*
 * Draws a centred group notice, made of a contact name, an action phrase, a suffix and a quoted
 * group name, over one or more lines. The constructor runs init(). init() looks up names and picks
 * wording by message type, then splitToLines() decides which of the four segments share a line and
 * computes the preferred height. paint() reads the data and lines arrays to draw each line, with
 * segments 0 and 3 in bold and segments 1 and 2 in plain type.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.geom.Dimension;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Vector;

public class GroupNotificField extends MessageFieldBase {
	private static final String HAS_JOINED = ViberApplicationManager.getInstance().getResourceBundle().getString("HAS_JOINED");
	private static final String THE_GROUP = ViberApplicationManager.getInstance().getResourceBundle().getString("THE_GROUP");
	/**
	 * This wording and TO_NEW are used only for message type 0.
	 */
	private static final String HAS_RENAMED = "changed the";
	private static final String TO_NEW = "name to";
	private static final Font styleBold = Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font stylePlain = Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	//bold --> plain --> plain --> bold
	private static final Font[] fstyles = new Font[]{styleBold, stylePlain, stylePlain, styleBold};
	private static final int COLOR = 0x000000;
	
	/**
	 * Total text height from splitToLines: one row plus one more for each line break.
	 */
	private int prefH;
	/**
	 * The four display segments in fixed order: name, action, suffix and quoted group name.
	 */
	private String[] data;
	/**
	 * A Vector of lines, each a Vector of Integer segment indices in drawing order.
	 */
	private Vector lines;
	
	private GroupNotification notification;
	
	public GroupNotificField(GroupNotification notif) {
		notification = notif;
		init();
	}
	
	public long getTimeSent() {
		return notification.getTime();
	}

	protected Dimension calcPreferredSize() {
		out("prefH: " + prefH);
		// The width is the full display width, not the parent container's width.
		Dimension dim = new Dimension(getParentW(), prefH);
		return dim;
	}
	
	public void paint(Graphics g) {
		int x = getAbsoluteX() + getScrollX();
		int y = getAbsoluteY() + getScrollY();
		
		int lMargin = 0;
		int tMargin = 0;
		
		x += lMargin - g.getTranslateX();
		y += tMargin - g.getTranslateY();
		
		g.setColor(COLOR);
		
		int width = getParentW();
		// Each line is measured first so it can be centred. With width 240 and segment widths
		// summing to 180, drawing starts at x + 30.
		for (int i = 0; i < lines.size(); i++) {
			Vector line = (Vector) lines.elementAt(i);
			int lineW = 0;
			for (int j = 0; j < line.size(); j++) {
				int ind = ((Integer) line.elementAt(j)).intValue();
				lineW += fstyles[ind].stringWidth(data[ind]);
			}
			int curX = x + ((width - lineW) / 2);
			int curY = y + i * getRowHeight();
			for (int j = 0; j < line.size(); j++) {
				int ind = ((Integer) line.elementAt(j)).intValue();
				g.setFont(fstyles[ind]);
				g.drawString(data[ind], curX, curY);
				curX += fstyles[ind].stringWidth(data[ind]);
			}
		}
	}
	
	/**
	 * Left empty so that no background is painted behind the text.
	 */
	protected void paintBackground(Graphics g) {
		
	}
	
	private void init() {
		String name = ContactManager.getInstance().getContactNameByNumber(notification.getPhone());
		String action = HAS_JOINED;
		String suffix = THE_GROUP;
		// The group ID is resolved through the same contact-name lookup as the phone number.
		String groupName = ContactManager.getInstance().getContactNameByNumber(notification.getGroupID());
		// Type 0 uses the rename wording; any other type keeps the joined wording.
		switch (notification.getMsgType()) {
			case 0: {action = HAS_RENAMED; suffix = TO_NEW; break;}
			default: {break;}
		}
		splitToLines(name, action, suffix, groupName);
	}

	private void out(String message) {
		Logger.print("GroupNotificField: " + message);
	}
	
	private int getParentW() {
	    return Display.getInstance().getDisplayWidth();
	}
	
	private int getRowHeight() {
		// Row height is the style font's height plus 5 pixels of spacing.
		return getStyle().getFont().getHeight() + 5;
	}
	
	private void splitToLines(String name, String action, String suffix, String groupName) {
		int h = 0;
		// Lines wrap 40 pixels narrower than the display.
		int w = getParentW() - 40;
		h = getRowHeight();
		out("splitToLines(): " + w + "; " + h);
		
		// The spaces added here make the concatenated segments read as one sentence, since
		// segments are drawn back to back with no gap.
		action = " " + action;
		suffix = " " + suffix + " ";
		groupName = "\"" + groupName + "\"";
		
		int curW = 0;
		Font f = getStyle().getFont();
		Vector lineInds = new Vector();
		Vector line = new Vector();
		line.addElement(new Integer(0));
		
		// If the name alone is too wide, it is truncated and kept on a line of its own. curW then
		// resets, so the action starts a new line.
		if ((curW = f.stringWidth(name)) > w) {
			name = cutForWidth(name, w, false);
			h += getRowHeight();
			curW = 0;
			lineInds.addElement(line);
			line = new Vector();
		}
		// Each check breaks the line before the segment that overflows, adds one row to h and
		// starts the new line's width from that segment. For example, with w = 200 and widths 80,
		// 70, 50 and 60, the running sums are 150 and 200, which fit, then 260 overflows. Lines
		// become [0,1,2] and [3], and h is two rows.
		if ((curW += f.stringWidth(action)) > w) {
			h += getRowHeight();
			curW = f.stringWidth(action);
			lineInds.addElement(line);
			line = new Vector();
		}
		line.addElement(new Integer(1));
		if ((curW += f.stringWidth(suffix)) > w) {
			h += getRowHeight();
			curW = f.stringWidth(suffix);
			lineInds.addElement(line);
			line = new Vector();
		}
		line.addElement(new Integer(2));
		if ((curW += f.stringWidth(groupName)) > w) {
			// The group name is truncated only when it cannot fit even on a line of its own.
			if (f.stringWidth(groupName) > w) {
				groupName = cutForWidth(groupName, w, true);
			}
			h += getRowHeight();
			lineInds.addElement(line);
			line = new Vector();
		}
		line.addElement(new Integer(3));
		lineInds.addElement(line);
		
		data = new String[]{name, action, suffix, groupName};
		prefH = h;
		lines = lineInds;

		out("splitToLines(): " + w + "; " + h);
	}
	
	
	/**
	 * Drops characters from the end, starting three short of the full length, until the remaining
	 * prefix plus the ellipsis fits w. When quotes is true a closing quote follows the ellipsis,
	 * because the opening quote is kept.
	 */
	private String cutForWidth(String source, int w, boolean quotes) {
		String dots = "...";
		if (quotes) {
			dots += "\"";
		}
	    Font f = getStyle().getFont();
	    int append = f.stringWidth(dots);
	    int cutInd = source.length() - 3;
	    String newStr;
	    while (f.stringWidth(newStr = source.substring(0, (cutInd))) + append > w) {
	      cutInd--;
	    }
	    return newStr + dots;
	}	

}
