package com.b.a.textfield;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ui.screen.Dimension;
import com.ui.screen.Logger;
import com.ui.screen.Rect;

/**
 * Base class for layouts and containers that hold
 * child components.
 */
public class Container extends Component {

   // Keep track of the last place added
   private int cursorX = -1;
   /**
    * Both cursors start at -1 and are reset to 0 by revalidate; the layout code treats 0 as "no
    * child placed yet" and adds the top or left padding only then.
    */
   private int cursorY = -1;

   /**
    * Child components.  The cursor variables
    * are used for adding components one at a time.
    */
   public Vector children = new Vector();

   // Slots for border layout: 1 top, 2 bottom, 3 left, 4 right, 0 center
   private Component slot1 = null;
   private Component slot2 = null;
   private Component slot3 = null;
   private Component slot4 = null;
   private Component slot0 = null;

   /**
    * Default constructor.  To choose a layout scheme,
    * use the second constructor, or call setLayout.
    */
   public Container() {
      setContainer(true);
      setFocusable(false);
      defaultStyle.setPadding(0, 0, 0, 0);
      selectedStyle.setPadding(0, 0, 0, 0);
      defaultStyle.setInsets(0, 0, 0, 0);
      selectedStyle.setInsets(0, 0, 0, 0);
   }

   /**
    * Creates a new container object, and
    * sets the layout scheme to use.
    *
    * @param layout The type of layout to use.
    */
   public Container(final int layout) {
      // Runs the default constructor first so the zero padding and insets are applied before the
      // layout is chosen.
      this();
      this.layout = layout;
   }

   public String toString() {
      StringBuffer ret = new StringBuffer(getClass() + ": layout=" + layout + " x=" + getX() + ", y=" + getY() + " w=" + getWidth() + " h=" + getHeight() + " txt=" + text + " image=" + image);
      return ret.toString();
   }

   /**
    * The layout scheme to use.
    */
   private int layout = 0;

   /**
    * Sets the layout scheme to use for this container:
    * 0 stacks the children vertically, 1 places them
    * side by side, and 2 uses the border slots.
    */
   public final void setLayout(final int l) {
      layout = l;
   }

   public final int prefHeight() {
      if (preferredHeight > 0) {
         return preferredHeight;
      }

      // Get the preferred size based on the layout
      Dimension d = getPreferredSize();
      return d.getHeight();
   }

   /**
    * Sets the preferred height to use for this layout.
    * A value of zero or less falls back to the size
    * computed from the layout.
    */
   public final void setHeight(final int h) {
      this.preferredHeight = h;
   }

   /**
    * Height the layout may fill. When this container or its parent scrolls vertically it is never
    * less than the preferred height. Otherwise a current height of 1 or less counts as not yet
    * sized, and the preferred height is used instead.
    */
   private int contentHeight() {
      if (vScrollable) {
         return Math.max(getHeight(), prefHeight());
      }
      if (parent != null && parent.vScrollable) {
         return Math.max(getHeight(), prefHeight());
      }
      int cH = getHeight();
      if (cH <= 1) {
         return prefHeight();
      }
      return cH;
   }

   public final int prefWidth() {
      if (preferredWidth > 0) {
         return preferredWidth;
      }

      // Get the preferred size based on the layout
      Dimension d = this.getPreferredSize();
      return d.getWidth();
   }

   /**
    * Sets the preferred width to use for this layout.
    * A value of zero or less falls back to the size
    * computed from the layout.
    */
   public final void setWidth(final int w) {
      this.preferredWidth = w;
   }

   /**
    * Same rule as contentHeight for the horizontal axis, except that only a width of 0 or less
    * counts as not yet sized.
    */
   private int contentWidth() {
      if (needsHScroll()) {
         return Math.max(getWidth(), prefWidth());
      }
      if (parent != null && parent.needsHScroll()) {
         return Math.max(getWidth(), prefWidth());
      }
      int cW = getWidth();
      if (cW <= 0) {
         return prefWidth();
      }
      return cW;
   }

   /**
    * Sets the style for this container,
    * and propagates to all its children.
    */
   public final void setStyle(final ScreenCanvas canvas) {
      // Styling errors from this container or any child are swallowed, so one bad child stops the
      // rest of the children from being styled but does not fail the caller.
      try {
         super.setStyle(canvas);

         // Iterate through child components
         Enumeration en = children.elements();
         while (en.hasMoreElements()) {
            Component item = (Component) en.nextElement();
            item.setStyle(canvas);
         }
      } catch (Exception e) {
         // Failures while styling are ignored
      }
   }

   /**
    * Notifies this container that it has
    * been re-parented, and propagates to the children.
    */
   protected final void attach() {
      // Children are re-attached after this container so they see its updated state.
      super.attach();

      // Iterate through child components
      Enumeration en = children.elements();
      while (en.hasMoreElements()) {
         Component item = (Component) en.nextElement();
         item.attach();
      }
   }

   /**
    * Adds a child component at a specific index.
    */
   public final void insertChild(final int index, final Component comp) {
      // A null component is ignored.
      if (comp == null) {
         return;
      }
      // Kept so replaceChild can put a replacement at the same index.
      comp.layoutIndex = index;

      // In border layout the index is a slot number from 0 to 4. The component already in that
      // slot is dropped from children before the new one is stored, so each slot holds one child.
      // Any other index fills no slot, but the component is still added to children.
      if (layout == 2) {
         Component slot;
         final Component newComp = comp;
         final int position = index;
         final Container container = this;
         switch (position) {
            case 1:
               slot = container.slot1;
               if (slot != null) {
                  container.children.removeElement(slot);
               }
               container.slot1 = newComp;
               break;
            case 2:
               slot = container.slot2;
               if (slot != null) {
                  container.children.removeElement(slot);
               }
               container.slot2 = newComp;
               break;
            case 3:
               slot = container.slot3;
               if (slot != null) {
                  container.children.removeElement(slot);
               }
               container.slot3 = newComp;
               break;
            case 4:
               slot = container.slot4;
               if (slot != null) {
                  container.children.removeElement(slot);
               }
               container.slot4 = newComp;
               break;
            case 0:
               slot = container.slot0;
               if (slot != null) {
                  container.children.removeElement(slot);
               }
               container.slot0 = newComp;
               break;
            default:
               break;
         }
      }

      // An index past the end appends instead of throwing. For example, index 4 with two children
      // appends at position 2.
      if (children.size() > index) {
         children.insertElementAt(comp, index);
      } else {
         children.addElement(comp);
      }
      comp.setOwner(screen, this);

      // The new child takes effect only after the screen lays out again.
      if (screen != null) {
         screen.layoutItems();
      }
   }

   /**
    * Adds a child component.
    */
   public final void addChild(final Component comp) {
      insertChild(children.size(), comp);
   }

   /**
    * Removes a child component.
    */
   public final void removeChild(final Component comp) {
      // The search covers nested containers, so a component held deeper in the tree can also be
      // removed from here.
      final Container c = findParent(comp);
      if (c != null) {

         // reset the style
         comp.setOwner(null, null);

         // remove the component
         final Component newComp = comp;
         final Container container = c;
         if (container.children.contains(newComp)) {
            container.children.removeElement(newComp);
         }
         // A slotted child also has its slot cleared, so border layout stops sizing it.
         container.replaceSlot(newComp, null);

         // notify that they were "deleted"
         if (comp instanceof Container) {
            // A removed container is told it was re-parented so its subtree can react.
            comp.attach();
         }

         if (screen != null) {
            screen.layoutItems();
         }
      }
   }

   /**
    * Puts the replacement (null to clear) in the border-layout slot that holds the component, if
    * any.
    */
   private void replaceSlot(final Component comp, final Component replacement) {
      if (comp == slot1) {
         slot1 = replacement;
      } else if (comp == slot2) {
         slot2 = replacement;
      } else if (comp == slot4) {
         slot4 = replacement;
      } else if (comp == slot3) {
         slot3 = replacement;
      } else if (comp == slot0) {
         slot0 = replacement;
      }
   }

   /**
    * Replaces one child component with another.
    */
   public final void replaceChild(final Component comp1, final Component comp2) {
      // The replacement takes the old component's index and is inserted at that position, or
      // appended when the list is shorter, after the old one is removed.
      comp2.layoutIndex = comp1.layoutIndex;
      final Container c = findParent(comp1);
      if (c != null) {
         c.children.removeElement(comp1);
         c.children.insertElementAt(comp2, Math.min(comp2.layoutIndex, c.children.size()));
         c.replaceSlot(comp1, comp2);
         comp1.setOwner(null, null);

         if (screen != null) {
            screen.layoutItems();
         }
      }
   }

   /**
    * Repaints the whole canvas when this is the
    * screen's root container.
    */
   public final void requestRepaint(final Component child) {
      final ScreenCanvas s = getScreen();
      // The root container repaints the whole canvas directly; other containers pass the request
      // up through Component.
      if (s != null && this == s.root) {
         ((Canvas) s).repaint();
      } else {
         super.requestRepaint(child);
      }
   }

   /**
    * Paints the children visible in this container.
    *
    *@param g The graphics context to paint with.
    */
   public final void paintChildren(final Graphics g) {
      super.paintChildren(g);

      // Get current clipping bounds; save to restore
      Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

      // Set the clipping to the viewable area
      if (needsHScroll() && needsVScroll()) {
         g.setClip(bounds.x + offsetX, bounds.y + offsetY, getWidth(), getHeight());
      }
      // Children use coordinates relative to this container, so the origin is moved to its
      // top-left corner.
      g.translate(bounds.x, bounds.y);

      // Paint the children to the graphics context
      Enumeration en = children.elements();

      // Get the visible rectangle of this container, in the children's coordinates.
      Rect vis = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

      // Iterate through all children
      while (en.hasMoreElements()) {
         final Component comp = (Component) en.nextElement();

         // Get the position to draw at
         int compY = comp.getY();
         if (comp.vScrollable) {
            compY += comp.getShiftY();
         }

         // Figure out the x-position
         int compX = comp.getX();
         if (comp.hScrollable) {
            compX += comp.getShiftX();
         }

         // Only paint if it's visible in the clipped area
         if (comp.alwaysPaints() || vis.intersects(compX, compY, comp.getWidth(), comp.getHeight())) {
            comp.paint(g);
         }
      }

      // Translate back
      int tx = g.getTranslateX();
      int ty = g.getTranslateY();
      g.translate(-tx, -ty);

      g.translate(tx, ty);
      // Undoes the earlier translate, so the caller's origin is unchanged after painting.
      g.translate(-bounds.x, -bounds.y);

      // Reset the clip regions
      if (needsHScroll() && needsVScroll()) {
         g.setClip(clip.x, clip.y, clip.width, clip.height);
      }
   }

   /**
    * Paints the overlay of this container.
    *
    *@param g The graphics context to paint with.
    */
   final void paintOverlay(final Graphics g) {
      super.paintOverlay(g);

      // Translate back
      int tx = g.getTranslateX();
      int ty = g.getTranslateY();
      g.translate(-tx, -ty);

      g.translate(tx, ty);
   }

   /**
    * Revalidates this object to notify that its
    * children's size has changed (or some other
    * event like that).
    */
   public final void revalidate() {
      // Does nothing while layout is globally disabled.
      if (ScreenCanvas.layoutDisabled) {
         return;
      }
      // Resets the placement cursors and scroll offsets so every pass places children from the
      // start.
      cursorX = cursorY = 0;
      offsetX = offsetY = 0;
      cachedLayout = null;

      Logger.log("Revalidating: " + this);

      // Border layout. Edges are placed in a fixed order: top, bottom, left, right, then center.
      // Each one shrinks the space left for the rest, so the side columns fit between the top and
      // bottom, and the center gets what remains. Example: height 100, no padding or margins, top
      // preferred height 20 and bottom 10. Then topY is 20, botY is 90, and the left, right and
      // center parts are each 70 high.
      if (layout == 2) {
         int topY = getStyle().padding.top;
         int botY = contentHeight() - getStyle().margin.bottom - getStyle().padding.bottom;
         int leftX = getStyle().padding.left;
         int rightX = contentWidth() - getStyle().margin.right - getStyle().padding.right;
         final int height = getHeight();
         final int width = getWidth();

         Component slot;
         final Container container = this;
         slot = container.slot4;
         final Component right = slot;
         slot = container.slot3;
         final Component left = slot;
         slot = container.slot2;
         final Component bottom = slot;
         slot = container.slot1;
         final Component top = slot;
         slot = container.slot0;
         final Component center = slot;

         // Layout the top, getting the offset
         if (top != null) {
            final Component comp = top;

            top.setOwner(container.screen, container);
            // Fixup the size for the top
            if (comp instanceof Container) {
               layoutRow(comp, rightX, leftX, height);
               comp.revalidate();
            } else {
               comp.revalidate();
               layoutRow(comp, rightX, leftX, height);
            }

            // Get the top offset
            comp.setY(topY + comp.getStyle().margin.top);
            topY += (comp.getHeight() + comp.getStyle().margin.top + comp.getStyle().margin.bottom);
         }

         // Layout the bottom, getting the offset
         final int availHeight = height - topY;
         if (bottom != null) {
            final Component comp = bottom;

            bottom.setOwner(container.screen, container);
            // Fixup the size for the bottom
            if (comp instanceof Container) {
               layoutRow(comp, rightX, leftX, availHeight);
               comp.revalidate();
            } else {
               comp.revalidate();
               layoutRow(comp, rightX, leftX, availHeight);
            }

            // Get the bottom offset
            comp.setY(botY - comp.getHeight() - comp.getStyle().margin.bottom);
            botY -= (comp.getHeight() + comp.getStyle().margin.top + comp.getStyle().margin.bottom);
         }

         // Layout the left, getting the offset
         if (left != null) {
            final Component comp = left;

            left.setOwner(container.screen, container);
            // Fixup the size for the left
            if (comp instanceof Container) {
               layoutColumn(left, width, botY, topY);
               comp.revalidate();
               // Containers get their height set again after revalidate, so it stays equal to the
               // gap between the top and bottom parts.
               comp.resizeHeight(botY - topY - comp.getStyle().margin.top - comp.getStyle().margin.bottom);
            } else {
               comp.revalidate();
               layoutColumn(left, width, botY, topY);
            }

            // Get the left offset
            comp.setX(leftX + comp.getStyle().margin.left);
            leftX += (comp.getWidth() + comp.getStyle().margin.left + comp.getStyle().margin.right);
         }

         // Layout the right, getting the offset
         final int availWidth = width - leftX;
         if (right != null) {
            final Component comp = right;

            right.setOwner(container.screen, container);
            // Fixup the size for the right
            if (comp instanceof Container) {
               layoutColumn(right, availWidth, botY, topY);
               comp.revalidate();
               comp.resizeHeight(botY - topY - comp.getStyle().margin.top - comp.getStyle().margin.bottom);
            } else {
               comp.revalidate();
               layoutColumn(right, availWidth, botY, topY);
            }

            // Get the right offset
            comp.setX(rightX - comp.getWidth() - comp.getStyle().margin.right);
            rightX -= (comp.getWidth() + comp.getStyle().margin.left + comp.getStyle().margin.right);
         }

         final int compWidth;
         final int compHeight;

         // Layout the center
         if (center != null) {
            Component comp = center;

            center.setOwner(container.screen, container);

            // Calculate the size of the center
            compWidth = rightX - leftX - comp.getStyle().margin.left - comp.getStyle().margin.right;
            compHeight = botY - topY - comp.getStyle().margin.top - comp.getStyle().margin.bottom;

            // Revalidate the center with the new size
            final int compX = leftX + comp.getStyle().margin.left;
            final int compY = topY + comp.getStyle().margin.top;

            if (comp instanceof Container) {
               comp.resizeWidth(compWidth);
               comp.resizeHeight(compHeight);
               comp.setX(compX);
               comp.setY(compY);
               comp.revalidate();
            } else {
               comp.revalidate();
               comp.resizeWidth(compWidth);
               comp.resizeHeight(compHeight);
               comp.setX(compX);
               comp.setY(compY);
            }
         }
      } else {
         Component cP = null;
         Enumeration en = children.elements();
         // Inner size: the content size minus the borders and the left and right (or top and
         // bottom) padding.
         final int availWidth = contentWidth() - horizontalBorder() - getStyle().getPadding(6)
                 - getStyle().getPadding(4);
         final int availHeight = contentHeight() - verticalBorder() - getStyle().getPadding(3)
                 - getStyle().getPadding(1);

         while (en.hasMoreElements()) {
            cP = (Component) en.nextElement();
            cP.setOwner(screen, this);
            // A preferred height set on this container is forced onto every child of a vertical
            // stack.
            if (layout == 0) {
               getStyle().getPadding(4);
               getStyle().getPadding(6);
               if (preferredHeight > 0) {
                  cP.resizeHeight(preferredHeight);
               }
               Logger.log("Revalidated child: " + cP);
            }

            final Component box = cP;
            final int ah = availHeight;
            final int aw = availWidth;

            Style s = null;
            final Container container = this;
            switch (layout) {
               case 0: {
                  // Children are stacked from top to bottom
                  final int x = container.getStyle().getPadding(4);

                  int y = container.cursorY;
                  if (y == 0) {
                     y += container.getStyle().getPadding(1);
                  }

                  s = box.getStyle();
                  final int startY = y + s.getMargin(1);

                  // When not scrolling, a child that would overflow is clipped to the remaining
                  // height, and one that starts at or past the bottom gets height 0. Example:
                  // available height 100, startY 90, preferred height 20, no padding or margin.
                  // Then 110 > 100, so the height becomes 100 - 90 = 10.
                  if (!container.vScrollable) {
                     int h = box.prefHeight();
                     // If it doesn't fit, try to adjust
                     if (startY >= ah) {
                        h = 0;
                     } else if (startY + h - container.getStyle().getPadding(1) > ah) {
                        h = ah - startY - s.getMargin(3);
                     }
                     box.resizeHeight(h);
                  } else {
                     box.resizeHeight(box.prefHeight());
                  }
                  // Every stacked child is stretched to the full inner width, minus its margins
                  // and border.
                  box.resizeWidth(aw - box.getStyle().getMargin(4) - box.getStyle().getMargin(6) - box.horizontalBorder());

                  // Get the new offsets
                  container.cursorY = startY + box.getHeight() + box.getStyle().getMargin(3);

                  Logger.log("box y added: " + box);

                  // Fix the position based on the style and layout
                  box.setLocation(x + box.getStyle().getMargin(4), startY);
               }
               break;

               case 1: {
                  // Children are placed from left to right
                  int x = container.cursorX;
                  if (x == 0) {
                     x += container.getStyle().getPadding(4);
                  }

                  final int y = container.getStyle().getPadding(1);

                  s = box.getStyle();
                  final int startX = x + s.getMargin(4);

                  // Horizontal version of the overflow rule: with no room left the width becomes
                  // 0, and otherwise the width is clipped to what remains.
                  if (!container.hScrollable) {
                     int width = box.prefWidth();
                     // If it doesn't fit, try to adjust
                     if (startX >= aw) {
                        width = 0;
                     } else if (startX + width - container.getStyle().getPadding(4) > aw) {
                        width = aw - startX - s.getMargin(6);
                     }
                     box.resizeWidth(width);
                  } else {
                     box.resizeWidth(box.prefWidth());
                  }
                  // Every child in a row is stretched to the full inner height.
                  box.resizeHeight(ah - s.getMargin(1) - s.getMargin(3));

                  container.cursorX = startX + box.getWidth() + box.getStyle().getMargin(6);

                  Logger.log("box x added: " + box);

                  // Fix the position based on the style and layout
                  box.setLocation(startX, y + box.getStyle().margin.top);
               }
               break;

               default:
                  break;
            }

            // Recursive post-resize to fixup the child's children
            if (cP.needsLayout()) {
               cP.revalidate();
            }
         }
      }

      // Apply the scroll offset
      if (needsVScroll()) {
         setOffsetY((int) (this.scrollRatioY * (getContentSize().getHeight() - getHeight())));
      } else {
         setOffsetY(0);
      }
      if (needsHScroll()) {
         setOffsetX((int) (scrollRatioX * (getContentSize().getWidth() - getWidth())));
      } else {
         setOffsetX(0);
      }
      // onLaidOut is not called while the screen is in the middle of a layout pass.
      if (!ScreenCanvas.layingOut) {
         onLaidOut();
      }
   }

   /**
    * Calculates the minimum and preferred sizes
    * for this container and its children.
    */
   protected Dimension getPreferredSize() {
      Dimension d = new Dimension(0, 0);
      switch (layout) {
         case 2: {
            final Container container = this;
            Dimension dPref = null;
            dPref = new Dimension(0, 0);
            Component compTemp;

            Component compNorth;
            Component compSouth;
            Component compCenter;
            Component compEast;
            Component compWest;

            compNorth = container.getChild(1);
            compSouth = container.getChild(2);
            compCenter = container.getChild(0);
            compEast = container.getChild(4);
            compWest = container.getChild(3);

            // In border layout the east, west and center widths add up and the height is the
            // tallest of them. North and south then widen the result to at least their own width
            // and add their heights. Example: east 10, west 10 and center 50 wide, with north 80
            // wide and 20 high, give a width of 80.
            if (compEast != null) {
               // Width is width of all children horizontally
               compTemp = compEast;
               dPref.setWidth(dPref.getWidth() + compTemp.prefWidth() + compTemp.getStyle().margin.left + compTemp.getStyle().margin.right);

               // Height is height of the largest child
               dPref.setHeight(Math.max(compTemp.prefHeight() + compTemp.getStyle().margin.top + compTemp.getStyle().margin.bottom,
                       dPref.getHeight()));
            }

            if (compWest != null) {
               // Width is width of all children horizontally
               compTemp = compWest;
               dPref.setWidth(dPref.getWidth() + compTemp.prefWidth() + compTemp.getStyle().margin.left + compTemp.getStyle().margin.right);

               // Height is height of the largest child
               compTemp = compWest;
               dPref.setHeight(Math.max(compTemp.prefHeight() + compTemp.getStyle().margin.top + compTemp.getStyle().margin.bottom,
                       dPref.getHeight()));
            }

            if (compCenter != null) {
               // Width is width of all children horizontally
               compTemp = compCenter;
               dPref.setWidth(dPref.getWidth() + compTemp.prefWidth() + compTemp.getStyle().margin.left + compTemp.getStyle().margin.right);

               // Height is height of the largest child
               dPref.setHeight(Math.max(compTemp.prefHeight() + compTemp.getStyle().margin.top + compTemp.getStyle().margin.bottom,
                       dPref.getHeight()));
            }

            if (compNorth != null) {
               // Width is maximum of North or South width
               compTemp = compNorth;
               dPref.setWidth(Math.max(compTemp.prefWidth() + compTemp.getStyle().margin.left + compTemp.getStyle().margin.right,
                       dPref.getWidth()));

               // Height is height of all children vertically
               compTemp = compNorth;
               dPref.setHeight(dPref.getHeight() + compTemp.prefHeight() + compTemp.getStyle().margin.top + compTemp.getStyle().margin.bottom);
            }

            if (compSouth != null) {
               // Width is maximum of North or South width
               compTemp = compSouth;
               dPref.setWidth(Math.max(compTemp.prefWidth() + compTemp.getStyle().margin.left + compTemp.getStyle().margin.right,
                       dPref.getWidth()));

               // Height is height of all children vertically
               compTemp = compSouth;
               dPref.setHeight(dPref.getHeight() + compTemp.prefHeight() + compTemp.getStyle().margin.top + compTemp.getStyle().margin.bottom);
            }

            // Add this container's margins
            dPref.setWidth(dPref.getWidth() + getStyle().margin.left + getStyle().margin.right);
            dPref.setHeight(dPref.getHeight() + getStyle().margin.top + getStyle().margin.bottom);

            d = dPref;
            break;
         }
         case 0: {
            final Container container = this;
            Dimension dPref = null;
            dPref = new Dimension(0, 0);
            // Width starts at the current width and grows
            // to match the widest child
            int width = container.getWidth();

            // Height is the sum of the children's heights
            int height = 0;

            // Iterate through children and get the max preferred size
            Enumeration e = container.children.elements();
            while (e.hasMoreElements()) {
               Component comp = (Component) e.nextElement();

               int compWidth = comp.prefWidth() + comp.getStyle().margin.left + comp.getStyle().margin.right;
               if (container.preferredWidth <= 0 && width < compWidth) {
                  width = compWidth;
               }

               height += comp.prefHeight() + comp.getStyle().margin.top + comp.getStyle().margin.bottom;
            }

            // Add insets
            height += container.verticalInsets();
            width += container.horizontalInsets();

            dPref.setHeight(height);
            dPref.setWidth(width);

            d = dPref;
            break;
         }
         case 1: {
            final Container container = this;
            Dimension dPref = null;
            dPref = new Dimension(0, 0);
            // Height is height of the tallest child
            int height = 0;

            // Width is the sum of the children's widths
            int width = 0;

            // Iterate through children and get the max preferred size
            Enumeration e = container.children.elements();
            while (e.hasMoreElements()) {
               Component comp = (Component) e.nextElement();

               int compHeight = comp.prefHeight() + comp.getStyle().margin.top + comp.getStyle().margin.bottom;
               // The tallest child sets the height only when no preferred height is set.
               if (container.preferredHeight <= 0 && height < compHeight) {
                  height = compHeight;
               }

               width += comp.prefWidth() + comp.getStyle().margin.left + comp.getStyle().margin.right;
            }

            // Add insets
            height += container.verticalInsets();
            width += container.horizontalInsets();

            dPref.setHeight(height);
            dPref.setWidth(width);

            d = dPref;
            break;
         }
         default:
            break;
      }

      return d;
   }

   /**
    * Returns the child component at the given index,
    * or in the given slot for the border layout.
    *
    *@param slot The index of the child to get.
    */
   public final Component getChild(final int slot) {
      // In border layout the argument is a slot number and an unknown slot returns null. Otherwise
      // it is a list index, and an index past the end returns null.
      if (layout == 2) {
         final int position = slot;
         final Container container = this;
         switch (position) {
            case 1:
               return container.slot1;
            case 2:
               return container.slot2;
            case 3:
               return container.slot3;
            case 4:
               return container.slot4;
            case 0:
               return container.slot0;
            default:
               return null;
         }
      }

      if (children.size() > slot) {
         return (Component) children.elementAt(slot);
      }
      return null;
   }

   /**
    * Sizes a side column to its preferred width, capped by aw, and makes it fill the height
    * between topY and botY.
    */
   private static void layoutColumn(final Component cn, final int aw, final int botY, final int topY) {
      final Component comp = cn;

      comp.resizeWidth(Math.min(aw, comp.prefWidth()));
      comp.resizeHeight(botY - topY - comp.getStyle().margin.top - comp.getStyle().margin.bottom);
      comp.setY(topY + comp.getStyle().margin.top);
   }

   /**
    * Sizes a top or bottom row to the full width between leftX and rightX, with its height capped
    * at availHeight.
    */
   private static void layoutRow(final Component cn, final int rightX, final int leftX, final int availHeight) {
      final Component comp = cn;

      comp.resizeWidth(rightX - leftX - comp.getStyle().margin.left - comp.getStyle().margin.right);
      comp.resizeHeight(Math.min(availHeight, comp.prefHeight()));
      comp.setX(leftX + comp.getStyle().margin.left);
   }

   /**
    * Returns the component the given point is over.
    */
   public final Component childAt(int x, int y) {
      final Container container = this;

      Component child;
      Component decendent = null;

      final int limit = container.children.size();
      Enumeration en = container.children.elements();
      while (en.hasMoreElements()) {
         child = (Component) en.nextElement();
         if (child.containsPoint(x, y)) {
            decendent = child;
            if (child.isFocusable()) {
               return decendent;
            }
            if (child instanceof Container) {
               decendent = ((Container) child).childAt(x, y);
            }
            return decendent;
         }
      }

      if (containsPoint(x, y)) {
         return this;
      }
      return null;
   }

   /**
    * Sets both the horizontal and the vertical
    * scroll flag of this container.
    */
   public final void setStretch(final boolean stretched) {
      boolean horizontal = stretched;
      boolean vertical = stretched;
      final Container container = this;
      container.hScrollable = horizontal;

      vertical = stretched;
      container.vScrollable = vertical;
   }

   public final int getOffsetY() {
      return offsetY;
   }

   public final int getOffsetX() {
      return offsetX;
   }

   /**
    * True only when horizontal scrolling is enabled and the content is wider than the container.
    */
   public final boolean needsHScroll() {
      if (hScrollable && getContentSize().getWidth() > getWidth()) {
         return true;
      }
      return false;
   }

   public final boolean needsVScroll() {
      if (vScrollable && getContentSize().getHeight() > getHeight()) {
         return true;
      }
      return false;
   }

   /**
    * Nested containers are cleared before this list is emptied, so the whole subtree is emptied.
    */
   public final void clear() {
      Enumeration en = children.elements();
      while (en.hasMoreElements()) {
         final Component child = (Component) en.nextElement();
         if (child instanceof Container) {
            ((Container) child).clear();
         }
      }
      this.children.removeAllElements();
      slot1 = slot2 = slot3 = slot4 = slot0 = null;
   }

   /**
    * Checks if a component is contained in this container.
    */
   public final boolean contains(final Component component) {
      // Checks direct children first, then searches nested containers recursively. A null
      // component is never contained.
      if (component == null) {
         return false;
      }

      final Container container = this;
      boolean containd = false;

      final int limit = container.children.size();
      if (container.children.contains(component)) {
         containd = true;
      } else {
         Enumeration en = container.children.elements();
         while (en.hasMoreElements()) {
            Component nested = (Component) en.nextElement();
            if (nested instanceof Container) {
               boolean deepContains;
               deepContains = ((Container) nested).contains(component);
               if (deepContains) {
                  containd = true;
                  break;
               }
            }
         }
      }

      return containd;
   }

   /**
    * Returns this container when the component is a direct child. Otherwise it returns the nested
    * container that holds the component directly, or null if none does.
    */
   private Container findParent(final Component component) {
      if (component == null) {
         return null;
      }

      final Container container = this;
      Container parent = null;

      final int limit = container.children.size();
      if (container.children.contains(component)) {
         parent = this;
      } else {
         Enumeration en = container.children.elements();
         while (en.hasMoreElements()) {
            Component nested = (Component) en.nextElement();
            if (nested instanceof Container) {
               boolean deepContains;

               deepContains = ((Container) nested).contains(component);
               if (deepContains) {
                  parent = ((Container) nested).findParent(component);
                  break;
               }
            }
         }
      }

      return parent;
   }
}
