package com.b.a.textfield;

import com.ui.listeners.ActionListener;
import com.ui.listeners.ScrollListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.CellFactory;
import com.ui.screen.Dimension;
import com.ui.screen.EventDispatcher;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.ItemList;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list of the items of an ItemList, one cell each, made by a CellFactory. Keys and taps move the
 * selection; a tap on the selected item or FIRE acts on it and tells the action listeners.
 */
public class ListComponent extends Component {

   private ItemList model;
   /**
    * A new list draws its cells with a ValueLabel until a factory is set.
    */
   private CellFactory factory = new ValueLabel();
   private final EventDispatcher actionListeners = new EventDispatcher();
   private int orientation = 0;
   private int cellHeight = 0;
   private int cellWidth = 0;
   private int pressedIndex = -1;

   public ListComponent(final Vector items) {
      this(new ItemList(items));
   }

   public ListComponent(final ItemList model) {
      this.model = model;
   }

   public final ItemList getModel() {
      return model;
   }

   public final void setModel(final ItemList model) {
      this.model = model;
      refreshContent();
   }

   public final int getCount() {
      return model.getCount();
   }

   public final int getSelectedIndex() {
      return model.getSelectedIndex();
   }

   public final Object getSelectedItem() {
      return model.getItem(model.getSelectedIndex());
   }

   /**
    * Counts as a selection only when the index is within 0 to count minus 1.
    */
   public final boolean hasSelection() {
      final int i = model.getSelectedIndex();
      return i >= 0 && i < model.getCount();
   }

   public final void selectFirst() {
      if (model.getCount() > 0) {
         model.setSelectedIndex(0);
      }
   }

   public final void addActionListener(final ActionListener l) {
      actionListeners.addListener(l);
   }

   public final void removeActionListener(final ActionListener l) {
      actionListeners.removeListener(l);
   }

   /** Told of every change of the selected index. */
   public final void addSelectionListener(final ScrollListener l) {
      model.addScrollListener(l);
   }

   public final void setCellFactory(final CellFactory f) {
      factory = f;
      refreshContent();
   }

   public final CellFactory getCellFactory() {
      return factory;
   }

   /** An item measured instead of the real ones; none. */
   public final Object getPrototype() {
      return null;
   }

   public final int getMinRows() {
      return 0;
   }

   /** Rows measured for the preferred width. */
   public final int getVisibleRows() {
      return 4;
   }

   /** 0 for a vertical list, 1 for a horizontal one. */
   public final int getOrientation() {
      return orientation;
   }

   public final void setLayout(final int orientation) {
      this.orientation = orientation;
      refreshContent();
   }

   public final int getItemGap() {
      return 0;
   }

   public final int getSeparatorHeight() {
      return 1;
   }

   /** Cell sizes above 0 replace the measured ones. */
   public final void setCellHeight(final int h) {
      cellHeight = h;
      refreshContent();
   }

   public final void setCellWidth(final int w) {
      cellWidth = w;
      refreshContent();
   }

   /**
    * Called by a cell factory before it fills a cell; the list keeps no per-cell state, so there
    * is nothing to reset.
    */
   public final void prepareRenderer() {
   }

   /**
    * A cell for the first item (or an empty one), as a sample of the cells' look.
    */
   public final Component getCellTemplate() {
      // An empty list measures a cell made for "", so cells still have a height.
      return factory.createCell(this, model.getCount() > 0 ? model.getItem(0) : "", 0, false);
   }

   /** True while the list is on the screen that is shown. */
   public final boolean isDisplayed() {
      final ScreenCanvas s = getScreen();
      return s != null && s.isShown();
   }

   /**
    * The items changed: keeps the selection in range, measures again and repaints.
    */
   public final void refreshContent() {
      // Keeps the selection in range after items were removed. For example, index 5 with 3 items
      // becomes 2, and with no items it becomes -1.
      if (model.getSelectedIndex() >= model.getCount()) {
         model.setSelectedIndex(model.getCount() - 1);
      }
      cachedLayout = null;
      repaint();
   }

   /**
    * Hook run on a long press on an item (a context menu), with its index and the game action (0).
    */
   protected void onItemAction(final int index, final int gameAction) {
   }

   /** A long press (the screen's delayed pointer dispatch) on the selected item. */
   public void handleDrag(final int x, final int y) {
      onItemAction(model.getSelectedIndex(), 0);
   }

   private void act(final int gameAction) {
      actionListeners.fireClick(new ActionEvent(this));
   }

   /**
    * The step from one cell to the next along the list: the cell height when vertical, the cell
    * width when horizontal.
    */
   private int cellExtent() {
      final Dimension d = cellSize();
      return (orientation == 0 ? d.getHeight() : d.getWidth()) + getItemGap();
   }

   /**
    * Explicit sizes above 0 win. A missing width is the content width in a vertical list. Both
    * sizes are kept at 1 or more, so dividing by the extent never divides by zero.
    */
   private Dimension cellSize() {
      int w = cellWidth;
      int h = cellHeight;
      if (w <= 0 || h <= 0) {
         final Component c = getCellTemplate();
         if (w <= 0) {
            w = orientation == 0 ? getWidth() - horizontalInsets() : c.prefWidth();
         }
         if (h <= 0) {
            h = c.prefHeight();
         }
      }
      return new Dimension(Math.max(1, w), Math.max(1, h));
   }

   protected Dimension getPreferredSize() {
      // With neither cell size set, the layout helper measures the list. Otherwise, for example, 5
      // items of height 20 in a vertical list need 100 plus the insets.
      if (cellHeight <= 0 && cellWidth <= 0) {
         return GraphicsUtils.computeLayoutSize(this);
      }
      final Dimension cell = cellSize();
      final int rows = model.getCount();
      if (orientation == 0) {
         final int w = cellWidth > 0 ? cellWidth : getCellTemplate().prefWidth();
         return new Dimension(w + horizontalInsets(), rows * cell.getHeight() + verticalInsets());
      }
      return new Dimension(rows * cell.getWidth() + horizontalInsets(), cell.getHeight() + verticalInsets());
   }

   /**
    * For example, y 45 with content top 5, offsetY 20 and extent 20 gives (40 + 20) / 20, which is
    * item 3. Points before the content or past the last item give -1.
    */
   private int indexAt(final int x, final int y) {
      final int along = orientation == 0 ? y - getContentY() : x - getContentX();
      if (along < 0) {
         return -1;
      }
      final int i = (along + (orientation == 0 ? offsetY : offsetX)) / cellExtent();
      return i < model.getCount() ? i : -1;
   }

   /** Scrolls so that the selected item is in view. */
   private void showSelected() {
      // Scrolls by the least amount. For example, with extent 20, view 60 and offset 0, item 4
      // ends at 100, so the offset becomes 40.
      final int i = model.getSelectedIndex();
      if (i < 0) {
         return;
      }
      final int extent = cellExtent();
      final int view = orientation == 0 ? getContentHeight() : getContentWidth();
      int offset = orientation == 0 ? offsetY : offsetX;
      if (i * extent < offset) {
         offset = i * extent;
      } else if ((i + 1) * extent > offset + view) {
         offset = (i + 1) * extent - view;
      }
      if (orientation == 0) {
         offsetY = Math.max(0, offset);
      } else {
         offsetX = Math.max(0, offset);
      }
   }

   public void pointerPressed(final int x, final int y) {
      // A press selects at once. The action follows only if the release lands on the same item.
      pressedIndex = indexAt(x, y);
      if (pressedIndex >= 0) {
         model.setSelectedIndex(pressedIndex);
         repaint();
      }
   }

   public void pointerReleased(final int x, final int y) {
      final int i = indexAt(x, y);
      if (i >= 0 && i == pressedIndex) {
         act(0);
      }
      pressedIndex = -1;
   }

   public void handleDragMove(final int dx, final int dy) {
      final Dimension content = getContentSize();
      if (orientation == 0) {
         // Keeps the offset between 0 and the content length minus the height. When the content is
         // shorter than the list, the offset stays 0.
         offsetY = Math.max(0, Math.min(offsetY - dy, content.getHeight() - getHeight()));
      } else {
         offsetX = Math.max(0, Math.min(offsetX - dx, content.getWidth() - getWidth()));
      }
      repaint();
   }

   public void keyPressed(final int keyCode) {
      final ScreenCanvas s = getScreen();
      // Without a screen there is no game action mapping, and an empty list has nothing to move
      // to.
      if (s == null || model.getCount() == 0) {
         return;
      }
      final int action = s.getGameAction(keyCode);
      final int i = model.getSelectedIndex();
      if ((action == Canvas.DOWN && orientation == 0) || (action == Canvas.RIGHT && orientation != 0)) {
         // The selection stops at the ends and does not wrap. From -1, both directions select item
         // 0.
         model.setSelectedIndex(Math.min(model.getCount() - 1, i + 1));
      } else if ((action == Canvas.UP && orientation == 0) || (action == Canvas.LEFT && orientation != 0)) {
         model.setSelectedIndex(Math.max(0, i - 1));
      } else if (action == Canvas.FIRE && hasSelection()) {
         act(action);
         return;
      } else {
         return;
      }
      showSelected();
      repaint();
   }

   /**
    * Paints background and border, then the cells in view, the selected one as selected while the
    * list has the focus.
    */
   public void paint(final Graphics g) {
      if (!visible) {
         return;
      }
      paintBackground(g);
      final int count = model.getCount();
      if (count == 0) {
         return;
      }
      final Dimension cell = cellSize();
      final int extent = cellExtent();
      final int x0 = getX() + getStyle().inset.left + getStyle().padding.left;
      final int y0 = getY() + getStyle().inset.top + getStyle().padding.top;
      final int cw = orientation == 0 ? getContentWidth() : cell.getWidth();
      final int ch = orientation == 0 ? cell.getHeight() : getContentHeight();
      final int clipX = g.getClipX();
      final int clipY = g.getClipY();
      final int clipW = g.getClipWidth();
      final int clipH = g.getClipHeight();
      // The old clip is saved and restored at the end. Clipping to the content cuts cells that are
      // scrolled partly out of view.
      g.clipRect(x0, y0, getContentWidth(), getContentHeight());
      final int offset = orientation == 0 ? offsetY : offsetX;
      final int view = orientation == 0 ? getContentHeight() : getContentWidth();
      // Painting starts at the first cell in view and stops once a cell begins past the view. For
      // example, offset 50 and extent 20 start at item 2, drawn 10 pixels above the top.
      for (int i = Math.max(0, offset / extent); i < count && i * extent - offset < view; i++) {
         // The selected look is shown only while the list has the focus.
         final boolean selected = i == model.getSelectedIndex() && focused;
         final Component c = factory.createCell(this, model.getItem(i), i, selected);
         if (c == null) {
            continue;
         }
         // The cell is given the list's screen before it is sized and laid out.
         c.setOwner(getScreen(), null);
         c.resizeWidth(cw);
         c.resizeHeight(ch);
         if (orientation == 0) {
            c.setLocation(x0, y0 + i * extent - offset);
         } else {
            c.setLocation(x0 + i * extent - offset, y0);
         }
         if (c.needsLayout()) {
            c.revalidate();
         }
         c.paint(g);
      }
      g.setClip(clipX, clipY, clipW, clipH);
   }
}
