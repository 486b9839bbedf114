package com.b.a.textfield;

import com.ui.screen.Dimension;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A label: an image and a line of text (and an optional second line), aligned in the content area
 * by the style's alignment and drawn in its font and foreground colour.
 */
public class BaseWidget extends Component {

   /** Where the text stands by the image: 3 puts it below the image, anything else beside it. */
   public int layoutMode = 0;

   /** When set, text wider than the label is cut and ends in "...". */
   private boolean singleLine = false;

   public BaseWidget() {
      // An empty text measures as no text: zero width and height.
      this("");
   }

   public BaseWidget(final String text) {
      this.text = text;
   }

   public BaseWidget(final Image image) {
      this.text = "";
      this.image = image;
   }

   /**
    * Every look (normal, selected, pressed, disabled) takes the border and border area of the
    * given style.
    */
   public final void setStyleBorder(final Style s) {
      // The style objects are changed in place, not replaced, so a style shared by two looks is
      // set twice.
      final Style[] all = { defaultStyle, selectedStyle, pressedStyle, disabledStyle };
      for (int i = 0; i < all.length; i++) {
         all[i].setBorder(s.border);
         all[i].inset.set(s.inset.top, s.inset.bottom, s.inset.left, s.inset.right);
      }
   }

   /**
    * Every look takes the margins and padding of the given style, so focus does not move the
    * layout.
    */
   public final void setStyleMargins(final Style s) {
      final Style[] all = { defaultStyle, selectedStyle, pressedStyle, disabledStyle };
      for (int i = 0; i < all.length; i++) {
         all[i].margin.set(s.margin.top, s.margin.bottom, s.margin.left, s.margin.right);
         all[i].padding.set(s.padding.top, s.padding.bottom, s.padding.left, s.padding.right);
      }
   }

   /**
    * Every look takes the font and alignment of the given style.
    */
   public final void applyTextStyle(final Style s) {
      final Style[] all = { defaultStyle, selectedStyle, pressedStyle, disabledStyle };
      for (int i = 0; i < all.length; i++) {
         all[i].font = s.font;
         all[i].align = s.align;
      }
   }

   /**
    * Size of a label showing the component's text (or the given text) beside the images, with
    * the component's border and padding.
    */
   protected final Dimension measure(final Component c, final Image[] images, final String text) {
      final Style s = c.getStyle();
      final Font f = s.font;
      final String t = text != null ? text : c.text;
      int w = 0;
      int h = 0;
      // Empty text adds no height, so a label with only an image is as tall as its image.
      if (t != null && t.length() > 0) {
         w = f.stringWidth(t);
         h = f.getHeight();
      }
      if (c.subtitle != null) {
         w = Math.max(w, f.stringWidth(c.subtitle));
         h += f.getHeight();
      }
      if (images != null) {
         for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
               // A 2-pixel gap comes before the image only when text precedes it: text 40 wide and
               // an image 16 wide give 58.
               w += images[i].getWidth() + (w > 0 ? 2 : 0);
               // The image and the text stand side by side, so the height is the larger of the
               // two, not their sum.
               h = Math.max(h, images[i].getHeight());
            }
         }
      }
      return new Dimension(w + c.horizontalInsets(), h + c.verticalInsets());
   }

   protected Dimension getPreferredSize() {
      if (layoutMode == 3 && image != null) {
         // Text below the image: as wide as the wider of the two, as tall as both together.
         final Dimension d = measure(this, null, null);
         // Text 60 wide and an image 20 wide and 20 tall, with 4 pixels of insets, give a width of
         // 64.
         return new Dimension(Math.max(d.getWidth(), image.getWidth() + horizontalInsets()), d.getHeight() + image.getHeight());
      }
      return measure(this, new Image[] { image }, null);
   }

   public final void setSingleLine(final boolean singleLine) {
      this.singleLine = singleLine;
   }

   /** The text cut so that it fits the width, ending in "..."; unchanged when it fits. */
   private static String fitted(final String text, final Font f, final int width) {
      if (f.stringWidth(text) <= width) {
         return text;
      }
      int n = text.length();
      // One character is dropped at a time until the prefix plus "..." fits; at n 0 only "..." is
      // left, even when that is too wide too.
      while (n > 0 && f.stringWidth(text.substring(0, n)) + f.stringWidth("...") > width) {
         n--;
      }
      return text.substring(0, n) + "...";
   }

   public void paint(final Graphics g) {
      if (!visible) {
         return;
      }
      final Style s = getStyle();
      // Room is the width the layout gave beyond the measured width; it is 0 or less when the
      // label is full.
      final int room = getWidth() - getContentSize().getWidth();
      if (!stretch && room > 0) {
         // Shrink-wrapped: the background only behind the content, placed by the alignment.
         paintBackground(g, getX() + alignOffset(s.align, room), getY(), getWidth() - room, getHeight());
      } else {
         paintBackground(g);
      }
      paintContent(g, s);
   }

   /**
    * 5 centres and 6 puts the content at the right; any other value, or no room, keeps it at the
    * left. With room 30 they give 15, 30 and 0.
    */
   private static int alignOffset(final int align, final int room) {
      if (room <= 0) {
         return 0;
      }
      if (align == 5) {
         return room / 2;
      }
      if (align == 6) {
         return room;
      }
      return 0;
   }

   private void paintContent(final Graphics g, final Style s) {
      final int cx = getX() + s.inset.left + s.padding.left;
      final int cy = getY() + s.inset.top + s.padding.top;
      final int cw = getWidth() - horizontalInsets();
      final int ch = getHeight() - verticalInsets();
      final Font f = s.font;
      final boolean below = layoutMode == 3 && image != null;
      final boolean beside = image != null && !below;
      int w = 0;
      if (beside) {
         w += image.getWidth();
      }
      final boolean hasText = text != null && text.length() > 0;
      // Cut to the room left beside the image and its 2-pixel gap, and only in single-line mode.
      final String shown = hasText && singleLine ? fitted(text, f, cw - w - (beside ? 2 : 0)) : text;
      if (hasText) {
         w += f.stringWidth(shown) + (beside ? 2 : 0);
      }
      // The clip is saved and restored so drawing stays inside the label without narrowing what is
      // painted after it.
      final int clipX = g.getClipX();
      final int clipY = g.getClipY();
      final int clipW = g.getClipWidth();
      final int clipH = g.getClipHeight();
      g.clipRect(getX(), getY(), getWidth(), getHeight());
      int x = cx + alignOffset(s.align, cw - w);
      int lines = (hasText ? 1 : 0) + (subtitle != null ? 1 : 0);
      // The lines are centred vertically; when taller than the area they start at its top, not
      // above it.
      int y = cy + Math.max(0, (ch - lines * f.getHeight()) / 2);
      if (below) {
         // The image and the text lines under it are centred as one block.
         final int top = cy + Math.max(0, (ch - image.getHeight() - lines * f.getHeight()) / 2);
         g.drawImage(image, cx + alignOffset(s.align, cw - image.getWidth()), top, Graphics.TOP | Graphics.LEFT);
         y = top + image.getHeight();
      } else if (image != null) {
         g.drawImage(image, x, cy + Math.max(0, (ch - image.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
         // The same 2-pixel gap that measure counts.
         x += image.getWidth() + 2;
      }
      final int color = g.getColor();
      g.setColor(s.foregroundColor);
      g.setFont(f);
      if (hasText) {
         g.drawString(shown, x, y, Graphics.TOP | Graphics.LEFT);
         y += f.getHeight();
      }
      if (subtitle != null) {
         g.drawString(subtitle, cx + alignOffset(s.align, cw - f.stringWidth(subtitle)), y, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(color);
      g.setClip(clipX, clipY, clipW, clipH);
   }
}
