/*
 * A Canvas subclass whose paint callback draws nothing at all.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
  @Override
  protected final void paint(Graphics g) {
  }
}
