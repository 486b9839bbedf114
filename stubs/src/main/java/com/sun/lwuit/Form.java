/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.animations.Transition;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.layouts.Layout;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/**
 * A screen: a title area on top, a content pane (scrollable by default) that takes the
 * components added to the form, and a soft-key bar at the bottom for the commands. The right
 * soft key runs the first back-type command; the left one runs the only other command, or opens
 * a menu of them when there are several. Keys go to the focused component; up and down move the
 * focus, fire on a component without its own use of it runs the default command.
 */
public class Form extends Container {
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	static final int TITLE_BG = 0x2E3A59;

	private final Container titleArea = new Container(new BorderLayout());
	private final Label title = new Label("");
	private final Container contentPane = new Container(new FlowLayout());
	private final MenuBar menuBar;
	private final Vector commands = new Vector();
	private final Vector commandListeners = new Vector();
	private final Vector formFocusListeners = new Vector();
	private String titleText = "";
	private String nativeTitle;
	private Component focused;
	private Command defaultCommand;
	private boolean cyclicFocus = true;
	boolean needsLayout = true;
	private boolean menuOpen;
	private int menuIndex;
	private Component pressed;
	private int pressedSoft;
	private int pressX;
	private int pressY;
	private int lastY;
	private boolean dragged;

	public Form() {
		super(null);
		getUnselectedStyle().setBgTransparency(255);
		Style ts = titleArea.getUnselectedStyle();
		ts.setBgColor(TITLE_BG);
		ts.setBgTransparency(255);
		Style ls = title.getUnselectedStyle();
		ls.setFgColor(0xffffff);
		ls.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		ls.setPadding(3, 3, 4, 4);
		titleArea.addComponent(BorderLayout.CENTER, title);
		contentPane.setScrollableY(true);
		menuBar = new MenuBar(this);
		insert(0, null, titleArea);
		insert(1, null, contentPane);
		insert(2, null, menuBar);
	}

	public void show() {
		Display.getInstance().setCurrent(this);
	}

	/** Called before the form is first painted after show(). */
	protected void onShow() {
	}

	/** Called once the form is on screen. */
	protected void onShowCompleted() {
	}

	// ---- title

	public void setTitle(String title) {
		titleText = title == null ? "" : title;
		updateTitle();
	}

	public String getTitle() {
		return titleText;
	}

	/** The title the phone shows; this stand-in shows it in the title bar when no title is set. */
	public void setNativeTitle(String title) {
		nativeTitle = title;
		updateTitle();
	}

	private void updateTitle() {
		title.setText(titleText.length() > 0 ? titleText : (nativeTitle == null ? "" : nativeTitle));
	}

	public Label getTitleComponent() {
		return title;
	}

	public Container getTitleArea() {
		return titleArea;
	}

	// ---- content pane

	public void addComponent(Component c) {
		contentPane.addComponent(c);
	}

	public void addComponent(Object constraint, Component c) {
		contentPane.addComponent(constraint, c);
	}

	public void addComponent(int index, Component c) {
		contentPane.addComponent(index, c);
	}

	public void removeComponent(Component c) {
		contentPane.removeComponent(c);
	}

	public void removeAll() {
		contentPane.removeAll();
	}

	public void replace(Component current, Component next, Transition t) {
		contentPane.replace(current, next, t);
	}

	public int getComponentCount() {
		return contentPane.getComponentCount();
	}

	public Component getComponentAt(int index) {
		return contentPane.getComponentAt(index);
	}

	public boolean contains(Component c) {
		return contentPane.contains(c);
	}

	public void setLayout(Layout layout) {
		contentPane.setLayout(layout);
	}

	public void setScrollable(boolean scrollable) {
		contentPane.setScrollable(scrollable);
	}

	public void setScrollableX(boolean scrollableX) {
		contentPane.setScrollableX(scrollableX);
	}

	public void setScrollableY(boolean scrollableY) {
		contentPane.setScrollableY(scrollableY);
	}

	public boolean isScrollableX() {
		return contentPane.isScrollableX();
	}

	public boolean isScrollableY() {
		return contentPane.isScrollableY();
	}

	/** Transitions are immediate here. */
	public void setTransitionInAnimator(Transition t) {
	}

	/**
	 * This is ignored as well. LWUIT plays this transition when the form is replaced.
	 */
	public void setTransitionOutAnimator(Transition t) {
	}

	protected Dimension calcPreferredSize() {
		return new Dimension(Display.getInstance().getDisplayWidth(), Display.getInstance().getDisplayHeight());
	}

	/** Sets this form's own bounds: the whole screen. */
	void placeForm() {
		setX(0);
		setY(0);
		setWidth(Display.getInstance().getDisplayWidth());
		setHeight(Display.getInstance().getDisplayHeight());
	}

	/** Title area, soft-key bar and content pane inside the form's bounds, then their children. */
	public void layoutContainer() {
		needsLayout = false; // cleared first: a change made meanwhile (e.g. commands added by another thread) lays out again
		menuBar.update();
		placeForm();
		Style s = getUnselectedStyle();
		int l = s.getPadding(LEFT);
		int t = s.getPadding(TOP);
		int w = getWidth() - l - s.getPadding(RIGHT);
		int h = getHeight() - t - s.getPadding(BOTTOM);
		titleArea.setX(l);
		titleArea.setY(t);
		titleArea.setWidth(w);
		int th = titleHeight();
		titleArea.setHeight(th);
		int mh = menuBar.getPreferredH();
		menuBar.setX(l);
		menuBar.setY(t + h - mh);
		menuBar.setWidth(w);
		menuBar.setHeight(mh);
		contentPane.setX(l);
		contentPane.setY(t + th);
		contentPane.setWidth(w);
		contentPane.setHeight(Math.max(0, h - th - mh));
		titleArea.layoutContainer();
		menuBar.layoutContainer();
		contentPane.layoutContainer();
	}

	int titleHeight() {
		return titleArea.getPreferredH();
	}

	Container getContentPane() {
		return contentPane;
	}

	protected void paintScrollbars(Graphics g) {
		contentPane.paintScrollbars(g);
	}

	// ---- commands

	/** Adds the command in front of the others. */
	public void addCommand(Command cmd) {
		commands.removeElement(cmd);
		commands.insertElementAt(cmd, 0);
		commandsChanged();
	}

	/** Adds each command in turn (so the last one ends up first). */
	public void addCommands(Command[] cmds) {
		for (int i = 0; i < cmds.length; i++) {
			addCommand(cmds[i]);
		}
	}

	/** Replaces all commands with the given ones, added in turn. */
	public void changeCommands(Command[] cmds) {
		commands.removeAllElements();
		addCommands(cmds);
		commandsChanged();
	}

	public void changeCommands(Vector cmds) {
		Command[] a = new Command[cmds.size()];
		cmds.copyInto(a);
		changeCommands(a);
	}

	public void removeCommand(Command cmd) {
		if (commands.removeElement(cmd)) {
			commandsChanged();
		}
	}

	public void removeAllCommands() {
		commands.removeAllElements();
		commandsChanged();
	}

	public int getCommandCount() {
		return commands.size();
	}

	public Command getCommand(int index) {
		return (Command) commands.elementAt(index);
	}

	public void setDefaultCommand(Command cmd) {
		defaultCommand = cmd;
	}

	public void addCommandListener(ActionListener l) {
		if (!commandListeners.contains(l)) {
			commandListeners.addElement(l);
		}
	}

	public void removeCommandListener(ActionListener l) {
		commandListeners.removeElement(l);
	}

	private void commandsChanged() {
		menuOpen = false;
		needsLayout = true;
		repaint();
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

	public Button getSoftButton(int index) {
		return menuBar.getSoftButton(index);
	}

	/**
	 * This is always 2 here. In LWUIT the count follows the device, for example 3 when the third
	 * soft button is on.
	 */
	public int getSoftButtonCount() {
		return 2;
	}

	/** The command on the right soft key: the first of type BACK, CANCEL, STOP or EXIT. */
	Command backCommand() {
		for (int i = 0; i < commands.size(); i++) {
			if (getCommand(i).isBack()) {
				return getCommand(i);
			}
		}
		return null;
	}

	/** The commands for the left soft key or its menu. */
	Vector menuCommands() {
		Vector v = Component.copy(commands);
		v.removeElement(backCommand());
		return v;
	}

	/** Runs a command: the command itself, then the form's command listeners. */
	void dispatchCommand(Command cmd, int keyCode) {
		if (menuOpen) { // the menu closes: the form is shown again once the command has run
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					if (Display.getInstance().getCurrent() == Form.this) {
						onShowCompleted();
					}
				}
			});
		}
		menuOpen = false;
		ActionEvent ev = new ActionEvent(cmd, null, keyCode);
		commandChosen(cmd);
		cmd.actionPerformed(ev);
		Vector v = Component.copy(commandListeners);
		for (int i = 0; i < v.size(); i++) {
			((ActionListener) v.elementAt(i)).actionPerformed(ev);
		}
		repaint();
	}

	/** Hook for dialogs, which close when a command is chosen. */
	void commandChosen(Command cmd) {
	}

	private void softKey(int key) {
		if (key == SOFT_RIGHT) {
			Command back = backCommand();
			if (back != null) {
				dispatchCommand(back, key);
			}
		} else {
			Vector m = menuCommands();
			if (m.size() == 1) {
				dispatchCommand((Command) m.elementAt(0), key);
			} else if (m.size() > 1) {
				menuOpen = true;
				menuIndex = 0;
				repaint();
			}
		}
	}

	// ---- focus

	public void setFocused(Component c) {
		focus(c, true);
	}

	/** Moves the focus; scroll says whether to bring the component into view. */
	private void focus(Component c, boolean scroll) {
		if (c == focused) {
			return;
		}
		Component old = focused;
		focused = c;
		if (old != null) {
			old.changeFocus(false);
			fireFocus(old, false);
		}
		if (c != null) {
			c.changeFocus(true);
			fireFocus(c, true);
			if (scroll) {
				scrollComponentToVisible(c);
			}
		}
		repaint();
	}

	public Component getFocused() {
		return focused;
	}

	/** Listens to focus changes of every component on the form. */
	public void addFocusListener(FocusListener l) {
		if (!formFocusListeners.contains(l)) {
			formFocusListeners.addElement(l);
		}
	}

	public void removeFocusListener(FocusListener l) {
		formFocusListeners.removeElement(l);
	}

	private void fireFocus(Component c, boolean gained) {
		Vector v = Component.copy(formFocusListeners);
		for (int i = 0; i < v.size(); i++) {
			if (gained) {
				((FocusListener) v.elementAt(i)).focusGained(c);
			} else {
				((FocusListener) v.elementAt(i)).focusLost(c);
			}
		}
	}

	public void setCyclicFocus(boolean cyclicFocus) {
		this.cyclicFocus = cyclicFocus;
	}

	void componentRemoved(Component c) {
		if (focused != null && (focused == c || (c instanceof Container && ((Container) c).contains(focused)))) {
			Component old = focused;
			focused = null;
			old.changeFocus(false);
		}
		if (pressed == c) {
			pressed = null;
		}
	}

	/** The focusable component dir (-1 or 1) steps from c in form order, wrapping if cyclic. */
	Component nextFocusable(Component c, int dir) {
		Vector v = new Vector();
		contentPane.collectFocusable(v);
		if (v.size() == 0) {
			return null;
		}
		int i = v.indexOf(c);
		int j = i < 0 ? (dir > 0 ? 0 : v.size() - 1) : i + dir;
		if (j < 0 || j >= v.size()) {
			if (!cyclicFocus) {
				return null;
			}
			j = (j + v.size()) % v.size();
		}
		return (Component) v.elementAt(j);
	}

	/** The nearest focusable component beside c on the same row, or null. */
	private Component sideFocusable(Component c, int dir) {
		Vector v = new Vector();
		contentPane.collectFocusable(v);
		Component best = null;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; c != null && i < v.size(); i++) {
			Component o = (Component) v.elementAt(i);
			int dx = o.getAbsoluteX() - c.getAbsoluteX();
			boolean sameRow = o.getAbsoluteY() < c.getAbsoluteY() + c.getHeight() && c.getAbsoluteY() < o.getAbsoluteY() + o.getHeight();
			if (o != c && sameRow && dx * dir > 0 && Math.abs(dx) < bestDist) {
				best = o;
				bestDist = Math.abs(dx);
			}
		}
		return best;
	}

	public void scrollComponentToVisible(Component c) {
		scrollRectToVisible(c, 0, c.getHeight());
	}

	/** Scrolls the nearest scrollable container (c itself or above it) so the rows y..y+h of c show. */
	static void scrollRectToVisible(Component c, int y, int h) {
		Component cur = c.isScrollableY() ? c : c.getParent();
		int ry = c.isScrollableY() ? y : c.getY() + y;
		while (cur != null) {
			if (cur.isScrollableY()) {
				int sy = cur.getScrollY();
				if (ry + h > sy + cur.getHeight()) {
					sy = ry + h - cur.getHeight();
				}
				if (ry < sy) {
					sy = ry;
				}
				cur.setScrollY(Math.min(sy, cur.getScrollContentH() - cur.getHeight()));
				return;
			}
			ry = cur.getY() + ry - cur.getScrollY();
			cur = cur.getParent();
		}
	}

	/** Moves the content by half its height when there is nothing to focus that way. */
	private boolean scrollContent(int dir) {
		int max = contentPane.getScrollContentH() - contentPane.getHeight();
		int sy = Math.max(0, Math.min(max, contentPane.getScrollY() + dir * contentPane.getHeight() / 2));
		if (sy == contentPane.getScrollY()) {
			return false;
		}
		contentPane.setScrollY(sy);
		return true;
	}

	// ---- keys

	public void keyPressed(int keyCode) {
		int game = Display.getInstance().getGameAction(keyCode);
		if (menuOpen || keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
			return;
		}
		Component f = focused;
		if (f != null) {
			f.keyPressed(keyCode);
		}
		if (focused != f || game == 0 || (f != null && f.usesGameAction(game))) {
			return;
		}
		if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
			int dir = game == Display.GAME_UP ? -1 : 1;
			boolean wasCyclic = cyclicFocus;
			cyclicFocus = false;
			Component n = nextFocusable(f, dir);
			cyclicFocus = wasCyclic;
			if (n == null && !scrollContent(dir)) {
				n = nextFocusable(f, dir);
			}
			if (n != null) {
				setFocused(n);
			}
		} else if (game == Display.GAME_LEFT || game == Display.GAME_RIGHT) {
			Component n = sideFocusable(f, game == Display.GAME_LEFT ? -1 : 1);
			if (n != null) {
				setFocused(n);
			}
		}
	}

	public void keyReleased(int keyCode) {
		int game = Display.getInstance().getGameAction(keyCode);
		if (menuOpen) {
			menuKey(keyCode, game);
			return;
		}
		if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
			softKey(keyCode);
			return;
		}
		Component f = focused;
		if (f != null) {
			f.keyReleased(keyCode);
		}
		if (game == Display.GAME_FIRE && (f == null || !f.usesGameAction(game)) && defaultCommand != null) {
			dispatchCommand(defaultCommand, keyCode);
		}
	}

	private void menuKey(int keyCode, int game) {
		Vector m = menuCommands();
		if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
			menuIndex = (menuIndex + (game == Display.GAME_UP ? m.size() - 1 : 1)) % Math.max(1, m.size());
		} else if ((game == Display.GAME_FIRE || keyCode == SOFT_LEFT) && menuIndex < m.size()) {
			dispatchCommand((Command) m.elementAt(menuIndex), keyCode);
		} else if (keyCode == SOFT_RIGHT) {
			menuOpen = false;
		}
		repaint();
	}

	// ---- pointer

	public void pointerPressed(int x, int y) {
		pressX = x;
		pressY = y;
		lastY = y;
		dragged = false;
		pressed = null;
		pressedSoft = 0;
		if (menuOpen) {
			return;
		}
		if (menuBar.getHeight() > 0 && menuBar.containsPoint(x, y)) {
			pressedSoft = x < menuBar.getAbsoluteX() + menuBar.getWidth() / 2 ? SOFT_LEFT : SOFT_RIGHT;
			return;
		}
		pressed = componentAt(x, y);
		if (pressed != null) {
			Component fc = pressed;
			while (fc != null && !fc.isFocusable()) {
				fc = fc.getParent();
			}
			if (fc != null && fc != this) {
				focus(fc, false);
			}
			pressed.pointerPressed(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
		if (!dragged && Math.abs(y - pressY) < 6 && Math.abs(x - pressX) < 6) {
			return;
		}
		dragged = true;
		Component s = pressed;
		while (s != null && !s.isScrollableY()) {
			s = s.getParent();
		}
		if (s != null) {
			s.setScrollY(Math.min(s.getScrollY() - (y - lastY), s.getScrollContentH() - s.getHeight()));
		}
		lastY = y;
	}

	public void pointerReleased(int x, int y) {
		if (menuOpen) {
			menuPointer(x, y);
			return;
		}
		if (pressedSoft != 0) {
			if (menuBar.containsPoint(x, y)) {
				softKey(pressedSoft);
			}
			return;
		}
		Component c = pressed;
		pressed = null;
		if (!dragged && c != null && c.containsPoint(x, y)) {
			c.pointerReleased(x, y);
		}
	}

	// ---- the commands menu

	private int menuRowH() {
		return Font.getDefaultFont().getHeight() + 6;
	}

	private int menuTop() {
		return menuBar.getAbsoluteY() - menuRowH() * menuCommands().size();
	}

	private void menuPointer(int x, int y) {
		Vector m = menuCommands();
		int row = (y - menuTop()) / menuRowH();
		if (y >= menuTop() && row < m.size() && x < getAbsoluteX() + getWidth() * 3 / 4) {
			dispatchCommand((Command) m.elementAt(row), -1);
		} else {
			menuOpen = false;
			repaint();
		}
	}

	/** Paints the open commands menu above the soft-key bar. */
	void paintMenu(Graphics g) {
		if (!menuOpen) {
			return;
		}
		Vector m = menuCommands();
		int rowH = menuRowH();
		int x = getAbsoluteX() - g.getTranslateX();
		int y = menuTop() - g.getTranslateY();
		int w = getWidth() * 3 / 4;
		g.setFont(Font.getDefaultFont());
		g.setColor(0xffffff);
		g.fillRect(x, y, w, rowH * m.size());
		for (int i = 0; i < m.size(); i++) {
			if (i == menuIndex) {
				g.setColor(FOCUS_BG);
				g.fillRect(x, y + i * rowH, w, rowH);
			}
			g.setColor(0x000000);
			g.drawString(((Command) m.elementAt(i)).getCommandName(), x + 4, y + i * rowH + 3);
		}
		g.setColor(0x606060);
		g.drawRect(x, y, w - 1, rowH * m.size() - 1);
	}
}
