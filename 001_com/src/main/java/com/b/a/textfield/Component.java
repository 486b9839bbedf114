package com.b.a.textfield;

import com.ui.listeners.InputListener;
import com.ui.screen.Dimension;
import com.ui.screen.EventDispatcher;
import com.ui.screen.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every widget of the toolkit: bounds inside the parent, styles for the normal, focused
 * (selected), pressed and disabled looks, focus and its listeners, the preferred size used by the
 * layout, and painting of the background and border through lcdui Graphics.
 */
public class Component {

   /** Position inside the parent container, and the size given by the layout. */
   public Rect bounds = new Rect();

   public Style defaultStyle = new Style();
   public Style selectedStyle = new Style();
   public Style pressedStyle = new Style();
   public Style disabledStyle = new Style();

   /** Label text, second line and image; drawn by the widgets that show them. */
   public String text = null;
   public String subtitle = null;
   public Image image = null;

   public boolean focused = false;
   /** Set while the component is drawn as the selected cell of a list. */
   public boolean highlighted = false;
   public boolean visible = true;
   /** When false a widget is only as wide as its content; containers use it for scrolling. */
   public boolean stretch = true;
   public boolean hScrollable = false;
   public boolean vScrollable = false;

   /** A preferred size above 0 overrides the measured one. */
   public int preferredWidth = 0;
   public int preferredHeight = 0;

   /** Index or border-layout slot the component was added at. */
   public int layoutIndex = 0;

   /** Scroll position of the content, in pixels and as a share of the scrollable range. */
   public int offsetX = 0;
   public int offsetY = 0;
   public double scrollRatioX = 0;
   public double scrollRatioY = 0;

   public Container parent = null;
   public ScreenCanvas screen = null;

   /** A component painted over this one and its children, or null. */
   public Component overlay = null;

   /** Measured preferred size, kept until the next revalidate. */
   Dimension cachedLayout = null;

   private boolean enabled = true;
   private boolean focusable = true;
   private boolean ready = false;
   private boolean container = false;
   /** Tells the focus listeners on the UI thread, once the screen has moved its focus. */
   private EventDispatcher focusListeners = null;

   public Component() {
   }

   /* Styles ----------------------------------------------------------------------------------- */

   /**
    * The style that applies now: pressed while pressed, selected while focused, else normal.
    */
   public Style getStyle() {
      // Pressed wins over focused.
      if (isPressed()) {
         return pressedStyle;
      }
      if (focused) {
         return selectedStyle;
      }
      return defaultStyle;
   }

   public final Style getNormalStyle() {
      return defaultStyle;
   }

   public final Style getSelectedStyle() {
      return selectedStyle;
   }

   public final Style getPressedStyle() {
      return pressedStyle;
   }

   public void setStyle(final Style style) {
      defaultStyle = style;
   }

   public final void setSelectedStyle(final Style style) {
      selectedStyle = style;
   }

   public final void setPressedStyle(final Style style) {
      pressedStyle = style;
   }

   /**
    * Takes the screen the component is shown on.
    */
   public void setStyle(final ScreenCanvas canvas) {
      screen = canvas;
   }

   /** True while a pressable widget is held down. */
   boolean isPressed() {
      // The base component is never pressed; pressable widgets override this.
      return false;
   }

   /* Text ------------------------------------------------------------------------------------ */

   public void setText(final String text) {
      this.text = text;
      // Dropping the cached size makes the next getContentSize measure the new text.
      cachedLayout = null;
      repaint();
   }

   public String getText() {
      return text;
   }

   public final void setSubtitle(final String subtitle) {
      this.subtitle = subtitle;
      cachedLayout = null;
      repaint();
   }

   /* Geometry ---------------------------------------------------------------------------------- */

   public int getX() {
      return bounds.x;
   }

   public int getY() {
      return bounds.y;
   }

   public int getWidth() {
      return bounds.width;
   }

   public int getHeight() {
      return bounds.height;
   }

   public final void setX(final int x) {
      bounds.x = x;
   }

   public final void setY(final int y) {
      bounds.y = y;
   }

   public final void setLocation(final int x, final int y) {
      bounds.x = x;
      bounds.y = y;
   }

   /**
    * Sets the width given by the layout.
    */
   public final void resizeWidth(final int w) {
      // A negative size from the layout becomes 0.
      bounds.width = Math.max(0, w);
   }

   public final void resizeHeight(final int h) {
      bounds.height = Math.max(0, h);
   }

   public final int getAbsoluteX() {
      // The parent's scroll offset is subtracted so scrolled children report where they are drawn:
      // parent at 10 scrolled by 30 and a child at 50 give 30.
      return parent == null ? getX() : parent.getAbsoluteX() + getX() - parent.offsetX;
   }

   public final int getAbsoluteY() {
      return parent == null ? getY() : parent.getAbsoluteY() + getY() - parent.offsetY;
   }

   public final int getAbsoluteRight() {
      return getAbsoluteX() + getWidth() - 1;
   }

   public final int getMarginLeft() {
      return getStyle().margin.left;
   }

   public final int getMarginTop() {
      return getStyle().margin.top;
   }

   /** Left edge of the content area, inside border and padding, in screen coordinates. */
   public final int getContentX() {
      // The inset is the border area, and the padding lies inside it.
      return getAbsoluteX() + getStyle().inset.left + getStyle().padding.left;
   }

   public final int getContentY() {
      return getAbsoluteY() + getStyle().inset.top + getStyle().padding.top;
   }

   public final int getContentWidth() {
      return getWidth() - horizontalInsets();
   }

   public final int getContentHeight() {
      return getHeight() - verticalInsets();
   }

   /** Width of the border area on the left and right. */
   public final int horizontalBorder() {
      return getStyle().inset.left + getStyle().inset.right;
   }

   public final int verticalBorder() {
      return getStyle().inset.top + getStyle().inset.bottom;
   }

   /** Border and padding on the left and right together. */
   public final int horizontalInsets() {
      return horizontalBorder() + getStyle().padding.left + getStyle().padding.right;
   }

   public final int verticalInsets() {
      return verticalBorder() + getStyle().padding.top + getStyle().padding.bottom;
   }

   /** Screen rows above this are not hit-tested (for the root: above its top margin). */
   public final int getTopBoundary() {
      return getAbsoluteY();
   }

   /** Room the screen leaves free under and right of this (root) component: its margins. */
   public final int getBottomOffset() {
      return getStyle().margin.bottom;
   }

   public final int getRightOffset() {
      return getStyle().margin.right;
   }

   public final boolean containsPoint(final int x, final int y) {
      final int ax = getAbsoluteX();
      final int ay = getAbsoluteY();
      // The right and bottom edges are outside; an invisible component contains no point.
      return visible && x >= ax && y >= ay && x < ax + getWidth() && y < ay + getHeight();
   }

   /**
    * When false a widget's background covers only its content instead of the whole width the
    * layout gave it.
    */
   public void setStretch(final boolean stretch) {
      this.stretch = stretch;
   }

   /* Preferred size ---------------------------------------------------------------------------- */

   /**
    * Sets the preferred width; 0 or less falls back to the measured width.
    */
   public void setWidth(final int w) {
      preferredWidth = w;
   }

   public void setHeight(final int h) {
      preferredHeight = h;
   }

   public int prefWidth() {
      if (preferredWidth > 0) {
         return preferredWidth;
      }
      return getContentSize().getWidth();
   }

   /**
    * A preferred height, then the style's fixed height, then the measured height.
    */
   public int prefHeight() {
      if (preferredHeight > 0) {
         return preferredHeight;
      }
      // Read from the current style, so the height can change with focus or pressing.
      if (getStyle().fixedHeight > 0) {
         return getStyle().fixedHeight;
      }
      return getContentSize().getHeight();
   }

   /**
    * The measured size: the base component has only its border and padding.
    */
   protected Dimension getPreferredSize() {
      return new Dimension(horizontalInsets(), verticalInsets());
   }

   /**
    * The measured size, measured once per layout pass.
    */
   public final Dimension getContentSize() {
      // Cleared by setText, setSubtitle, setOwner, attach and revalidate.
      if (cachedLayout == null) {
         cachedLayout = getPreferredSize();
      }
      return cachedLayout;
   }

   /* Layout ------------------------------------------------------------------------------------ */

   /** A container scrolls its content vertically unless it is told otherwise (setStretch). */
   final void setContainer(final boolean c) {
      container = c;
      // Being a container turns vertical scrolling on and not being one turns it off.
      vScrollable = c;
   }

   /** Containers lay out their children again after their own size was set. */
   public final boolean needsLayout() {
      return container;
   }

   public void revalidate() {
      cachedLayout = null;
   }

   /**
    * Called once a layout pass placed the component.
    */
   public void onLaidOut() {
   }

   /**
    * Lets the component place what it shows (e.g. a native editor) in the given screen area.
    */
   public void arrange(final Rect area, final Component target) {
   }

   /**
    * Sets the screen and the parent container; a component removed from its container gets null
    * for both.
    */
   public final void setOwner(final ScreenCanvas screen, final Container parent) {
      this.screen = screen;
      this.parent = parent;
      cachedLayout = null;
   }

   /**
    * Told that the component was re-parented.
    */
   protected void attach() {
      cachedLayout = null;
   }

   public final ScreenCanvas getScreen() {
      // A component without a screen of its own uses its nearest ancestor's.
      if (screen == null && parent != null) {
         return parent.getScreen();
      }
      return screen;
   }

   public final void setOffsetX(final int x) {
      offsetX = x;
   }

   public final void setOffsetY(final int y) {
      offsetY = y;
   }

   public int getOffsetX() {
      return offsetX;
   }

   public int getOffsetY() {
      return offsetY;
   }

   /**
    * How far a scrolling component itself is moved on its parent: not at all, only its content moves
    * (paint translates by the offsets), so a scrolled list is still painted where it stands.
    */
   public final int getShiftX() {
      return 0;
   }

   public final int getShiftY() {
      return 0;
   }

   /* State ------------------------------------------------------------------------------------- */

   public final boolean isEnabled() {
      return enabled;
   }

   public final void setEnabled(final boolean e) {
      enabled = e;
   }

   public final boolean isFocusable() {
      return focusable;
   }

   public final void setFocusable(final boolean f) {
      focusable = f;
   }

   public final boolean isReady() {
      return ready;
   }

   public final void setReady(final boolean r) {
      ready = r;
   }

   /* Focus ------------------------------------------------------------------------------------- */

   public final void addFocusListener(final InputListener l) {
      if (focusListeners == null) {
         // The dispatcher is created with the first listener.
         focusListeners = new EventDispatcher();
      }
      focusListeners.addListener(l);
   }

   public final void removeFocusListener(final InputListener l) {
      if (focusListeners != null) {
         focusListeners.removeListener(l);
      }
   }

   /**
    * Sets the focus flag and tells the focus listeners when it changes (later, on the UI thread, so
    * a listener may move the focus again).
    */
   public final void setFocused(final boolean f) {
      // Without a change there is no event and no repaint.
      if (focused == f) {
         return;
      }
      focused = f;
      if (focusListeners != null) {
         focusListeners.fireItemEvent(this);
      }
      repaint();
   }

   /** Moves the screen's focus to this component. */
   public final void requestFocus() {
      final ScreenCanvas s = getScreen();
      if (s != null) {
         s.setFocusedItem(this);
      }
   }

   /** Hooks run by the screen after the focus moved to or away from this component. */
   protected void onFocusGained() {
   }

   protected void onFocusLost() {
   }

   /* Input ------------------------------------------------------------------------------------- */

   public void pointerPressed(final int x, final int y) {
   }

   public void pointerReleased(final int x, final int y) {
   }

   /**
    * A drag that started on this component; the screen sends the moves to its drag target: the
    * nearest container around it (or itself) whose content is taller than it.
    */
   public void handleDragStart(final int x, final int y) {
      Component c = this;
      // Walks up from this component to the first container that needs vertical scrolling; when
      // there is none the drag is ignored.
      while (c != null && !(c instanceof Container && ((Container) c).needsVScroll())) {
         c = c.parent;
      }
      if (c != null && getScreen() != null) {
         getScreen().setDragTarget(c);
      }
   }

   /** A drag on a scrolling container moves its content with the finger. */
   public void handleDragMove(final int dx, final int dy) {
      // Range is the content height beyond the visible height: content 300 in a height of 200
      // gives 100, and dragging dy 20 from offset 50 gives a ratio of 0.3 and an offset of 30.
      final int range = getContentSize().getHeight() - getHeight();
      // Content that fits does not scroll.
      if (range > 0) {
         scrollRatioY = Math.max(0, Math.min(1, (offsetY - dy) / (double) range));
         offsetY = (int) (scrollRatioY * range);
         repaint();
      }
   }

   public void handleDrag(final int x, final int y) {
   }

   public void keyPressed(final int keyCode) {
   }

   /** A long press; widgets with a context menu open it here. */
   protected void showContextMenu(final int x, final int y) {
   }

   /* Painting ---------------------------------------------------------------------------------- */

   /**
    * Paints background and border at the component's place in the parent's coordinates, then the
    * children moved by the scroll offset.
    */
   public void paint(final Graphics g) {
      if (!visible) {
         return;
      }
      paintBackground(g);
      // Only the children move by the scroll offset; the translate is undone so painting after it
      // is not shifted.
      g.translate(-offsetX, -offsetY);
      paintChildren(g);
      g.translate(offsetX, offsetY);
   }

   protected final void paintBackground(final Graphics g) {
      paintBackground(g, getX(), getY(), getWidth(), getHeight());
   }

   final void paintBackground(final Graphics g, final int x, final int y, final int w, final int h) {
      final Style s = getStyle();
      final boolean opaque = s.caretColor != 0;
      final int color = g.getColor();
      if (s.background != null) {
         s.background.paint(g, x, y, w, h, s.backgroundColor, s.foregroundColor, opaque);
      } else if (opaque && (s.border == null || !s.border.fills(opaque))) {
         g.setColor(s.backgroundColor);
         g.fillRect(x, y, w, h);
      }
      if (s.border != null) {
         s.border.paint(g, x, y, w, h, s.backgroundColor, s.foregroundColor, opaque);
      }
      if (s.backgroundImage != null) {
         // The background image is drawn unscaled at the top-left inside the border area.
         g.drawImage(s.backgroundImage, x + s.inset.left, y + s.inset.top, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(color);
   }

   public void paintChildren(final Graphics g) {
   }

   /** Paints the overlay, if any, over the rest. */
   void paintOverlay(final Graphics g) {
      if (overlay != null) {
         overlay.paint(g);
      }
   }

   public final Component getOverlay() {
      return overlay;
   }

   /** True for components painted even when outside the visible area. */
   public boolean alwaysPaints() {
      return false;
   }

   public final void repaint() {
      requestRepaint(this);
   }

   /**
    * Asks the screen to repaint; the request goes up through the parents.
    */
   public void requestRepaint(final Component child) {
      // The request climbs to the root, and only the root's screen repaints, so a component with
      // neither a parent nor a screen repaints nothing.
      if (parent != null) {
         parent.requestRepaint(child);
      } else if (screen != null) {
         screen.repaint();
      }
   }

   public String toString() {
      return getClass().getName() + " x=" + getX() + " y=" + getY() + " w=" + getWidth() + " h=" + getHeight();
   }
}
