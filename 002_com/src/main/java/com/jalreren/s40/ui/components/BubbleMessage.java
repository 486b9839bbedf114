/*
 * Draws one chat message as a speech bubble: a filled rectangle with a triangular pointer, left
 * for incoming and right for outgoing, holding wrapped text rows or a thumbnail. It can also show
 * a sender name for incoming group messages and a location icon when coordinates are set; outgoing
 * bubbles add a status icon and a cancel or resend button. The constructor loads shared icons,
 * fixes maxWidth and wraps the text; calcPreferredSize then sums content and decorations. paint
 * records hit rectangles and countOfFocusModes, which pointer release and the left, right and fire
 * keys later use to choose an IMessageFieldAction callback, so taps and focus cycling rely on an
 * earlier paint.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.geom.Dimension;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.StringUtils;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Vector;

public class BubbleMessage extends MessageField implements FocusListener {

	/**
	 * Status and button icons are shared by every bubble; initImages loads them once, using a
	 * non-null sendingNormal as the loaded flag.
	 */
	private static Image sendingNormal = null;
	private static Image sentNormal = null;
	private static Image deliveredNormal = null;
	private static Image unsent = null;
	private static Image cancelNormal = null;
	private static Image resendNormal = null;
	/**
	 * Loaded when the class initialises, so it is available before any constructor computes widths
	 * from it.
	 */
	private static final Image location = ViberApplicationManager.getInstance().getResourceManager().VIEW_LOCATION.getBmp(); 
	private static final int TYPE_PIC = 1;
	private static final int TYPE_TXT = 0;

	private static final String TILE = ": ";
	private static final String DOTS = "...";
	private static final String WORD_SEP = " "; 
	
	/**
	 * Action codes handled by performAction; ctrlBtnAct holds CANCEL or RESEND depending on the
	 * last status seen.
	 */
	private static final int VIEW_LOCATION = 0;
	private static final int CANCEL = 1;
	private static final int RESEND = 2;
	private static final int VIEW_CONTENT = 3;
	
	// CONTENT DATA
	private int type = -1;
	/**
	 * 1 means incoming and left-aligned, 3 means outgoing and right-aligned; these are the same
	 * codes passed to the superclass.
	 */
	private int adjust = -1;
	private Image image = null;
	private Image controlBtn = null;

	// CONTENT SIZES	
	private static final int ELEM_DIST = 15;
	private int lMargin = 10;
	private int tMargin = 4;
	private int rMargin = 10;
	private int bMargin = 4;
	private int lPadding = 3;
	private int tPadding = 3;
	private int rPadding = 3;
	private int bPadding = 3;
	private int treagSize = 15;
	/**
	 * Widest row of content in pixels, set once by initContentMaxSize and used both for text
	 * wrapping and for cutting the sender name.
	 */
	private int maxWidth = -1;	
	private Vector strRows = null;
	/**
	 * Font height plus 5 px of line spacing; it is computed as a field initialiser, before the
	 * constructor body runs.
	 */
	private int rowHeight = getStyle().getFont().getHeight() + 5;
	private Image statusIcon = null;
	private static final int COLOR_DGREY = 0x505050;
	private static final int BG_COLOR_OUT = 0xC1FA99;
	private static final int BG_COLOR_IN = 0xFFFFFF;
	private static final int BG_COLOR_USENT = 0xF07878;	
	private static final int COLOR_BLACK = 0x000000;
 
	/**
	 * Stays -1 for incoming bubbles because only outgoing paint calls checkStatus, so
	 * drawLocation's unsent/sending test never hides their icon.
	 */
	private int status = -1;
	private String senderName = "";
	/**
	 * True when name plus ": " did not fit in maxWidth; the cut name then gets a row of its own
	 * above the content.
	 */
	private boolean isLongName = false;
	
	// COORDINATES
	private Dots controlBtnCoordinates;
	private Dots locationCoordinates;
	private Dots bodyCoordinates;
	/**
	 * Bubble origin in graphics coordinates from the last paint, used by click to line the pointer
	 * up with the stored hit rectangles.
	 */
	private int absY;
	private int absX;
	
	// POINTER
	private int pressedX;
	private int pressedY;
	
	
	private int ctrlBtnAct;
	// 0 - body, 1 - control button, 2 - location
	private int focusState = 0;
	private IMessageFieldAction action = null;
	/**
	 * One for the body plus one for each of the control button and location icon drawn in the last
	 * paint; paint resets it to 1.
	 */
	private int countOfFocusModes = 1;
	
	public BubbleMessage(Message msg, IMessageFieldAction action) {
		// outgoing messages (direction 1) are aligned right (3), the rest left (1)
		super(msg != null && msg.getDirection() == 1 ? 3 : 1, msg);
		this.action = action;
		// Anything other than a TextMessage is treated as a picture, and init casts it to
		// PictureMessage.
		type = msg instanceof TextMessage ? TYPE_TXT : TYPE_PIC;
		adjust = msg.getDirection() == 1 ? 3 : 1;
		// Icons must load before initContentMaxSize, which reads the sending and cancel icon
		// sizes.
		initImages();
		initContentMaxSize();
		init();
	}

	/**
	 * Example with a 240 px display and a 20 px location icon: 240-3 = 237, minus 41 of margins,
	 * paddings and pointer gives 196, minus 35 for the location slot gives 161. Incoming then
	 * subtracts 15 to get 146; outgoing subtracts the status icon and button slots instead.
	 */
	private void initContentMaxSize() {
		maxWidth = getParentW() - rPadding;		
		maxWidth = maxWidth - lMargin - lPadding - rPadding - rMargin - treagSize;
		maxWidth -= getLocationImgW();
		if(adjust == 3) {
			maxWidth -= getStatIconWidth();
			maxWidth -= getControlBtnW(); 
		} else {
			maxWidth -= ELEM_DIST;
		}
	}
	
	/**
	 * Only outgoing bubbles reserve a button slot, sized from the cancel icon plus the ELEM_DIST
	 * gap whether cancel or resend is shown.
	 */
	private int getControlBtnW() {
		int res = 0;
		if(adjust == 3) {
			res =  cancelNormal.getWidth() + ELEM_DIST;
		}
		
		return res;
	}

	private int getLocationImgW() {
		return location.getWidth() + ELEM_DIST;
	}

	private int getLocationImgH() {
		return location.getHeight();
	}
	
	private int getControlBtnH() {
		int res = 0;
		
		if(adjust == 3) {
			res = cancelNormal.getHeight();
		}
		
		return res;
	}

	/**
	 * Adds a name row when the name cannot share the first line, which happens for a long name or
	 * a picture. A single text row with a short name is measured exactly; wrapped text takes
	 * maxWidth. A picture is as wide as the thumbnail or the name, whichever is wider.
	 */
	private Dimension getContentSize() {
		int w = 0;
		int h = 0;
		if(isNeedToDrawName() && (isLongName || type == TYPE_PIC)) {
			h += rowHeight;
		}
		Font f = getStyle().getFont();
		if(type == TYPE_TXT) {
			if(strRows.size() <= 1 && !isLongName) {
 				w = f.stringWidth(senderName + strRows.elementAt(0));
			} else {
				w = getMaxContentW(); 
			}
			h += strRows.size() * rowHeight;
		} else if (image != null) {
			int nameSize = f.stringWidth(senderName);
			if(isLongName) {
				w = getMaxContentW();
			} else {
				w = image.getWidth();
				w = nameSize > w ? nameSize : w;
			}
			h += image.getHeight();
		}
		return new Dimension(w, h);
	}

	/**
	 * Left empty so the component paints no default background; paint draws the bubble shapes
	 * itself.
	 */
	protected void paintBackground(Graphics g) {

	}
	
	public void paint(Graphics g) {
		int x = getAbsoluteX() + getScrollX();
		int y = getAbsoluteY() + getScrollY();
		// Width of pointer plus rectangle: the side slots are removed, while the status icon space
		// stays inside the rectangle.
		int width = getPreferredW() - lMargin - rMargin - getControlBtnW() - getLocationImgW();
		int height = getPreferredH() - tMargin - bMargin;
		int contentW = 0;
		int contentH = 0;
		int contentX = 0;
		int contentY = 0;
		
		countOfFocusModes = 1;

		Dots treagDots;
		Dots bodyDots; 
		
		// Translation is subtracted so the coordinates match g's current origin.
		x += lMargin - g.getTranslateX();
		y += tMargin - g.getTranslateY();
		absY = y;
		absX = x;
		
		// Incoming layout from left to right: pointer, rectangle, then the location icon after the
		// gap.
		if(adjust == 1) {
			g.setColor(BG_COLOR_IN);
			// treag
			treagDots = drawTreag(g, x, y + (height - treagSize) / 2, treagSize);
			// rect
			bodyDots = drawBubbleBgRect(g, x + treagSize, y, width - treagSize, height);
			// location
			drawLocation(g, x + width + ELEM_DIST, y + (height - getLocationImgH()) / 2);
			
			// content
			contentW = width;
			contentH = height;
			contentX = x + treagSize + lPadding;
			contentY = y + tPadding;
			drawContent(g, contentX, contentY, contentW, contentH);
		} else {
			// check status
			checkStatus();
			
			// treag
			g.setColor(BG_COLOR_OUT);
			if(status == 0) {
				g.setColor(BG_COLOR_USENT);
			}
			// Outgoing pointer is anchored to the right edge of the display rather than to the
			// component's position.
			int localX = getParentW() - rMargin - treagSize;
			treagDots = drawTreag(g, localX, y + (height - treagSize) / 2, treagSize);
			
			// rect
			localX = getParentW() - getPreferredW() + lMargin + getControlBtnW() + getLocationImgW();
			bodyDots = drawBubbleBgRect(g, localX, y, width - treagSize, height);
			
			// control btn
			int ctrlW = drawControlBtn(g, localX - getControlBtnW(), y + (height - getControlBtnH()) / 2);
			// location
			drawLocation(g, localX - ctrlW - getLocationImgW(), y + (height - getLocationImgH()) / 2);
			// content
			contentW = width;
			contentH = height;
			contentX = localX + lPadding;
			contentY = y + tPadding;
			// status icon
			drawStatusIcon(g, contentX, y + (height - getStatIconHeight()) / 2);
			// Text or picture starts after the status icon, which is drawn centred vertically at
			// the rectangle's left edge.
			contentX += getStatIconWidth();
			
			drawContent(g, contentX, contentY, contentW, contentH);
			
		}
		
		// Drawn after the content so the outline lies on top of it.
		drawFocus(g, treagDots, bodyDots);
	}
	
	/**
	 * Joins pointer and rectangle vertices into one polygon so a single outline traces the whole
	 * bubble. A second rectangle then marks the sub-element selected by focusState.
	 */
	private void drawFocus(Graphics g, Dots treagDots, Dots bodyDots) {
		if(hasFocus()) {
			int color = g.getColor();
			g.setColor(COLOR_BLACK);
			int[] px = null;
			int[] py = null;
			int[] tdx = treagDots.px;
			int[] tdy = treagDots.py;
			int[] bdx = bodyDots.px;
			int[] bdy = bodyDots.py;

			if(adjust == 1) {
				px = new int[]{tdx[0], tdx[1], 
							   bdx[0], bdx[1], 
							   bdx[2], bdx[3],
							   tdx[2]};
				py = new int[]{tdy[0], tdy[1],
					   		   bdy[0], bdy[1],
					   		   bdy[2], bdy[3],
					   		   tdy[2]};
			} else {
				px = new int[]{bdx[0], bdx[1],
							   tdx[0], tdx[2], 
							   tdx[1], bdx[2],
							   bdx[3]};
				py = new int[]{bdy[0], bdy[1],
							   tdy[0], tdy[2],
							   tdy[1], bdy[2],
							   bdy[3]};
			}
			g.drawPolygon(px, py, px.length);
			
			// State 1 selects the location when no control button exists, matching how onUserTap
			// reads the same state.
			if(focusState == 2 || (focusState == 1 && controlBtnCoordinates == null)) {
				if(locationCoordinates != null) {
					int[] p1 = locationCoordinates.px;
					int[] p2 = locationCoordinates.py;
					g.drawRect(p1[0] + 2 * lPadding, p2[0] - tPadding, p1[1] - p1[0] - 4 * lPadding, p2[1] - p2[0] + 2 * tPadding);
				}
			}
			else if(focusState == 1) {
				if(controlBtnCoordinates != null) {
					int[] p1 = controlBtnCoordinates.px;
					int[] p2 = controlBtnCoordinates.py;
					g.drawRect(p1[0] - lPadding, p2[0] - tPadding, p1[1] - p1[0] + 2 * lPadding - ELEM_DIST, p2[1] - p2[0] + 2 * tPadding);
				}
			}
			
			g.setColor(color);
		}
	}

	/**
	 * Shown only when the message is neither unsent nor sending and both coordinates are non-zero;
	 * the hit area extends ELEM_DIST to the left to cover the gap.
	 */
	private void drawLocation(Graphics g, int x, int y) {
		locationCoordinates = null;
		if(status != 0 && status != 1 && message.getLatitude() != 0 && message.getLongitude() != 0) {
			countOfFocusModes++;
			g.drawImage(location, x, y);
			locationCoordinates = new Dots();
			locationCoordinates.px = new int[]{x - ELEM_DIST, x + getLocationImgW()};
			locationCoordinates.py = new int[]{y - tPadding, y + getLocationImgH() + bPadding};
		}
	}
 
	/**
	 * Returns the width taken, or 0 when the current status has no button; the hit area is padded
	 * vertically by tPadding.
	 */
	private int drawControlBtn(Graphics g, int x, int y) {
		int res = 0;
		controlBtnCoordinates = null;
		if(controlBtn != null) {
			countOfFocusModes++;
			controlBtnCoordinates = new Dots();
			g.drawImage(controlBtn, x, y);
			int w = getControlBtnW();
			int h = getControlBtnH();
			res = w;
			controlBtnCoordinates.px = new int[]{x, x + w};
			controlBtnCoordinates.py = new int[]{y - tPadding, y + h + tPadding};
		}
		
		return res;
	}

	private void drawStatusIcon(Graphics g, int x, int y) {
		g.drawImage(statusIcon, x, y);
	}

	private int getStatIconHeight() {
		return sendingNormal.getHeight();
	}

	/**
	 * Incoming bubbles have no status icon; outgoing ones use the sending icon's size for every
	 * status.
	 */
	private int getStatIconWidth() {
		if(adjust == 1) {
			return 0;
		} else {
			return sendingNormal.getWidth() + lPadding;		
		}
	}
	
	/**
	 * Maps statuses 0 to 3 to an icon and a button: unsent gets resend, sending gets cancel, sent
	 * and delivered get none. Any other value keeps the previous icon and button, and the action
	 * always resets to CANCEL first.
	 */
	private void checkStatus() {
		ctrlBtnAct = CANCEL;
		status = message.getMessageStatus();
		switch (status) {
		case 0: // unsent
			statusIcon = unsent;
			controlBtn = resendNormal;
			ctrlBtnAct = RESEND; 
			break;
		case 1: // sending
			statusIcon = sendingNormal;
			controlBtn = cancelNormal;
				break;
		case 2: // sent
			statusIcon = sentNormal;
			controlBtn = null;
			break;
		case 3: // delivered
			statusIcon = deliveredNormal;
			controlBtn = null;
			break;
		}
		
	}
	
	private int getMaxContentW() {
		return maxWidth;
	}
	
	private int getParentW() {
		return Display.getInstance().getDisplayWidth();
	}

	/**
	 * A name is shown only for incoming messages whose group type is 1.
	 */
	private boolean isNeedToDrawName() {
		if(message.getGroupType() == 1 && message.getDirection() != 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Appends ": " to the contact name; when too wide, cutString trims it to fit with "...: " as
	 * the ending.
	 */
	private void prepareSenderName() {
		int maxW = getMaxContentW();
		Font f = getStyle().getFont();
		senderName = "";
		String name = ContactManager.getInstance().getContactNameByNumber(message.getPhoneNumber());
		name += TILE;
		if(f.stringWidth(name) > maxW) {
			senderName = cutString(maxW, name, DOTS + TILE, f)[0];
			isLongName = true;
		} else {
			senderName = name;
			isLongName = false;
		}
	}

	/**
	 * When a short name shares the first row, that row gets maxWidth minus the name width; every
	 * later row gets the full maxWidth.
	 */
	private void splitToLines(String str) {
		out("===============================splitToLines()====================");
		int maxW = getMaxContentW();
		Font f = getStyle().getFont();

		Vector words = StringUtils.splitV(str, WORD_SEP);
		// With no words the whole string becomes a single row, so row 0 always exists for
		// getContentSize and drawContent.
		if(words.size() == 0) {
			strRows.addElement(str);
		}
		Res res;
		int offset = 0;
		
		if(isNeedToDrawName() && !isLongName && words.size() > 0) {
			int frstLineW = maxW - f.stringWidth(senderName);
			res = placeWordsForWidth(frstLineW, words, offset, f);
			offset = res.ind;
			strRows.addElement(res.str);			
		}
		
		while (offset < words.size()) {
			
			res = placeWordsForWidth(maxW, words, offset, f);
			offset = res.ind;
			strRows.addElement(res.str);			
		}
	}

	private static class Res {
		public String str;
		public int ind;
		
		public Res(String str, int ind) {
			this.str = str;
			this.ind = ind;
		}
	}
	
	/**
	 * Greedy fill that always takes at least one word. A word wider than the line is cut, and the
	 * remainder is inserted as the next word in the vector for the next call. Example at width 100
	 * with words of 40, 30 and 50 px and a 5 px space: "w1 w2" is 75 < 100, adding w3 makes 130,
	 * so it returns both words and index 2. The strict < rejects an exact fit.
	 */
	private Res placeWordsForWidth(int width, Vector words, int startWordInd, Font f) {
		int offset = startWordInd;
		String result = "";
		if(f.stringWidth(wordAt(words, offset)) > width) {
			// word is wider than the line: cut it and put the rest back as the next word
			String[] newWords = cutString(width, wordAt(words, offset), "", f);
			result = newWords[0];
			offset++;
			words.insertElementAt(newWords[1], offset);
		} else {
			result = wordAt(words, offset);
			offset++;
			while(offset < words.size() &&
					f.stringWidth(result + WORD_SEP + wordAt(words, offset)) < width) {
				result += WORD_SEP + wordAt(words, offset); 
				offset++;
			}
		}
		return new Res(result, offset);
	}

	/**
	 * Drops characters from the end until the prefix plus tile fits, starting from length minus
	 * tile length. It returns the fitted text with the tile, then the dropped remainder.
	 */
	private String[] cutString(int widht, String str, String tile, Font f) {
		int cutInd = str.length() - tile.length();
		String subStr;
		while(f.stringWidth(subStr = str.substring(0, cutInd) + tile) > widht) {
			cutInd--;
		}
		return new String[]{subStr, str.substring(cutInd)};
 	}

	private String wordAt(Vector v, int ind) {
		return (String) v.elementAt(ind);
	}

	/**
	 * The name is prepared first because splitToLines reads senderName and isLongName. A missing
	 * picture thumbnail falls back to the default image.
	 */
	private void init() {
		if(isNeedToDrawName()) {
			prepareSenderName();
		}
		if(type == TYPE_TXT) {
			strRows = new Vector();
			String str = ((TextMessage) message).getText();
			splitToLines(str);
		} else {
			image = MediaContentHelper.getImageFromFile(((PictureMessage) message).getThumbnailURL());
			if(image == null) {
				image = ViberApplicationManager.getInstance().getResourceManager().DEFAULT_THUMBAIL.getBmp(); 
			}			
		}
		addFocusListener(this);
	}

	/**
	 * Draws in dark grey with an underline one font height down, shortened by lPadding+rPadding;
	 * it leaves the colour set to black.
	 */
	private void drawSenderName(Graphics g, int x, int y) {
		Font f = getStyle().getFont();
		int fstLen = f.stringWidth(senderName);
		g.setColor(COLOR_DGREY);
		g.drawString(senderName, x, y);
		int distantion = lPadding + rPadding;
		int nameLen = fstLen - distantion;

		g.drawLine(x, y + f.getHeight(), x + nameLen, y + f.getHeight());
		g.setColor(COLOR_BLACK);
	
	}
	
	/**
	 * A short name shares row 0, so the loop starts at 1; a long name pushes every row down by one
	 * rowHeight.
	 */
	private void drawContent(Graphics g, int x, int y, int w, int h) {
		if(type == TYPE_TXT) {
			Font f = getStyle().getFont();
			g.setFont(f);
			int color = g.getColor();
			g.setColor(COLOR_BLACK);
			int i = 0;
			if(isNeedToDrawName()) {
				drawSenderName(g, x, y);
				if(isLongName) {
					y += rowHeight;
				} else {
					g.drawString(((String)strRows.elementAt(0)), x + f.stringWidth(senderName), y);
					i = 1;
				}
			}
			for (; i < strRows.size(); i++) {
				g.drawString(((String)strRows.elementAt(i)), x, y + i * rowHeight, getStyle().getTextDecoration());
			}
			g.setColor(color);			
		} else {
			if(isNeedToDrawName()) {
				drawSenderName(g, x, y);				
				y += rowHeight;
			}
			if (image != null) {
				g.drawImage(image, x, y);
			} 
		}
		
	}

	private static class Dots {
		public int[] px;
		public int[] py;
	}
	/**
	 * Incoming triangle points left with its tip at (x, y+size/2); outgoing points right with its
	 * tip at (x+size, y+size/2). The vertices are returned for the focus outline.
	 */
	private Dots drawTreag(Graphics g, int x, int y, int size) {
		Dots res = new Dots();
		if(adjust == 1) {
			res.px = new int[] {x, x + size, x + size};
			res.py = new int[] {y + size / 2, y, y + size};
		} else {
			res.px = new int[] {x, x, x + size};
			res.py = new int[] {y, y + size, y + size / 2};
		}
		g.fillPolygon(res.px, res.py, res.px.length);
		
		return res;
	}

	/**
	 * Also stores two opposite corners as the body hit area for click.
	 */
	private Dots drawBubbleBgRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
		Dots res = new Dots();
		res.px = new int[] {x, x + w, x + w, x};
		res.py = new int[] {y, y, y + h, y + h};
		
		bodyCoordinates = new Dots();
		bodyCoordinates.px = new int[] {x, x + w};
		bodyCoordinates.py = new int[] {y, y + h};
		return res;
	}

	/**
	 * The location slot is always counted in the width, even when no icon is drawn. Height covers
	 * only content plus vertical margins and paddings.
	 */
	protected com.sun.lwuit.geom.Dimension calcPreferredSize() {
		Dimension dim = getContentSize();
		int w = dim.getWidth();
		w += lMargin + rMargin + lPadding + rPadding + treagSize + getStatIconWidth() + getControlBtnW() + getLocationImgW();
		int h = dim.getHeight();
		h += tMargin + bMargin + tPadding + bPadding;
		
		return new com.sun.lwuit.geom.Dimension(w, h);
	}

	private void out(String str){
		Logger.print("BubbleMessage: " + str);
	}
	
	private static void initImages() {
		if(sendingNormal != null) {
			return;
		}
		ViberResourceManager resMgr = ViberApplicationManager.getInstance().getResourceManager();
		sendingNormal = resMgr.MESSAGE_SENDING.getBmp();
		sentNormal = resMgr.MESSAGE_SENT.getBmp();
		unsent = resMgr.MESSAGE_UNSENT.getBmp();
		resendNormal = resMgr.RESEND.getBmp();
		cancelNormal = resMgr.CANCEL_SEND.getBmp();
		deliveredNormal = resMgr.MESSAGE_DELIVERED.getBmp();
	}

	/**
	 * Bounds are inclusive; the corners are swapped with XOR when given in reverse order.
	 */
	private boolean isInRange(int x, int y, Dots range) {
		if(range == null) {
			return false;
		}
		int x1 = range.px[0];
		int x2 = range.px[1];
		if(x1 > x2) {
			x1 ^= x2;
			x2 ^= x1;
			x1 ^= x2;
		}
		int y1 = range.py[0];
		int y2 = range.py[1];
		if(y1 > y2) {
			y1 ^= y2;
			y2 ^= y1;
			y1 ^= y2;
		}

		out("isInRange(): " + x1 + "; " + x2 + "; " + y1 + "; " + y2);
		out("isInRange(): " + x + "; " + y);
		if(x >= x1 && x <= x2) {
			if(y >= y1 && y <= y2) {
				return true;
			}
		}
		
		return false;
	}
	
	private void onLocationClick() {
		performAction(VIEW_LOCATION);
		out("onLocationClick()");
	}
	
	private void onControlBtnClick() {
		performAction(ctrlBtnAct);
		out("onControlBtnClick()");
	}
	
	private void onBodyClick() {
		performAction(VIEW_CONTENT);
		out("onBodyClick()");
	}
	
	/**
	 * Shifts the pointer by the offset between the stored paint origin and the component position
	 * before hit-testing. Location wins over the button, and the button over the body.
	 */
	private void click(int x, int y) {
		y += absY - getScrollY() - getAbsoluteY();
		x += absX - getScrollX() - getAbsoluteX();
		boolean clicked = false;
		if(isInRange(x, y, locationCoordinates)) {
			clicked = true;
			focusState = 2;
		} else if(isInRange(x, y, controlBtnCoordinates)) {
			clicked = true;
			focusState = 1;
		} else if(isInRange(x, y, bodyCoordinates)) {
			focusState = 0;
			clicked = true;
		}
		if(clicked) {
			onUserTap();
		}
	}
	
	/**
	 * A body tap acts only for pictures; tapping a text body does nothing.
	 */
	private void onUserTap() {
		switch (focusState) {
		case 0:
			if(type == TYPE_PIC) {
				onBodyClick();
			}
			break;
		case 1:
			if(controlBtnCoordinates != null) {
				onControlBtnClick();
			} else {
				onLocationClick();
			}
			break;
		case 2:
			onLocationClick();
			break;
		}
	}
	
	/**
	 * The press point is kept so pointerReleased can tell a tap from a drag.
	 */
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		Logger.print("BUBBLE pointer pressed " + x + " " + y);
		pressedX = x;
		pressedY = y;
	}

	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		Logger.print("BUBBLE pointer released " + x + " " + y);
		if(itWasClick(x, y)) {
			click(x, y);
		}
	}

	/**
	 * A tap means movement of at most 3 px on each axis.
	 */
	private boolean itWasClick(int x, int y) {
		int eps = 3;
		
		int dx = Math.abs(pressedX - x);
		int dy = Math.abs(pressedY - y);
		
		if(dx > eps || dy > eps) {
			return false;
		}
		return true;
	}
	
	/**
	 * Location passes the message to the callback; the other actions pass this bubble.
	 */
	private void performAction(int act) {
		switch (act) {
		case VIEW_LOCATION:
			action.viewLocation(message);
			break;
		case RESEND:
			action.resend(this);
			break;
		case CANCEL:
			action.cancel(this);
			break;
		case VIEW_CONTENT:
			action.viewContent(this);
			break;
		}
	}

	public IMessageFieldAction getAction() {
		return action;
	}

	/**
	 * Each focus gain starts on the body and repaints so the outline appears.
	 */
	public void focusGained(Component component) {
		focusState = 0;
		action.onFocusGained(this);
		repaint();
	}

	public void focusLost(Component component) {
		focusState = 0;
		action.onFocusLost(this);
	}

	/**
	 * Key codes compared in handleKeyPress for the right and left navigation keys.
	 */
	private static final int RIGHT = -4;
	private static final int LEFT = -3;
	
	public void keyPressed(int keyCode) {
		if(handleKeyPress(keyCode)) {
			return;
		}
		super.keyPressed(keyCode);
	}
	
	/**
	 * LEFT moves focus forward and RIGHT moves it back, wrapping 0 to count-1; with 3 modes, RIGHT
	 * from 0 gives 3-1 = 2. Fire acts on the current element, and keys not handled here go on to
	 * the superclass.
	 */
	private boolean handleKeyPress(int keyCode) {
		boolean isHandle = false;
		if(keyCode == LEFT) {
			focusState++;
			isHandle = true;
		} else if (keyCode == RIGHT) {
			if(focusState == 0) {
				focusState = countOfFocusModes;
			}
			focusState--;
			isHandle = true;
		} else if(keyCode == Display.GAME_FIRE) {
			onUserTap();
			isHandle = true;
		}
		
		// Also runs for unhandled keys, and the callback is notified whenever more than one mode
		// exists.
		focusState %= countOfFocusModes;
		if(countOfFocusModes != 1) {
			action.onFocusModeChanged(focusState);
		}
		
		return isHandle;
	}

}
