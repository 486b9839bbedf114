/*
 * Draws a round mark before a BaseWidget's label and sends taps to its SelectableList when it has
 * one, so the list decides which item ends up selected. Without a list, a tap only sets this item.
 */
package com.b.a.textfield;

import javax.microedition.lcdui.Graphics;

/**
 * A radio button: a circle, filled while selected, before the label. In a SelectableList only
 * one item is selected; tapping an item selects it.
 */
public class SelectableItem extends BaseWidget {

   public boolean selected = false;

   private SelectableList group = null;

   public SelectableItem(final String label) {
      super(label);
   }

   public final boolean isSelected() {
      return selected;
   }

   public final void setSelected(final boolean selected) {
      this.selected = selected;
      repaint();
   }

   public final void setGroup(final SelectableList group) {
      this.group = group;
   }

   public void pointerReleased(final int x, final int y) {
      if (group != null) {
         group.selectItem(this);
      } else {
         // With no group a tap never clears the mark; tapping an already selected item leaves it
         // selected.
         setSelected(true);
      }
   }

   protected com.ui.screen.Dimension getPreferredSize() {
      final com.ui.screen.Dimension d = super.getPreferredSize();
      final int mark = getStyle().font.getHeight();
      // Font height 16 adds 20 to the width: a 16 wide mark slot plus a 4 pixel gap.
      d.setWidth(d.getWidth() + mark + 4);
      d.setHeight(Math.max(d.getHeight(), mark + verticalInsets()));
      return d;
   }

   public void paint(final Graphics g) {
      final Style s = getStyle();
      final int mark = s.font.getHeight() - 4;
      final int x = getX() + s.inset.left + s.padding.left;
      final int y = getY() + (getHeight() - mark) / 2;
      final int left = s.padding.left;
      // The label is drawn right of the mark.
      s.padding.left = left + mark + 4;
      super.paint(g);
      // Restored after the label is drawn; left widened, every later paint would shift the label
      // further right.
      s.padding.left = left;
      final int color = g.getColor();
      g.setColor(s.foregroundColor);
      g.drawArc(x, y, mark, mark, 0, 360);
      if (selected) {
         // With font height 16 the circle is 12 across and the dot is 6, inset 3 on each side.
         g.fillArc(x + 3, y + 3, mark - 6, mark - 6, 0, 360);
      }
      g.setColor(color);
   }
}
