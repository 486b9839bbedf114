/*
 * Draws one zoom button at the owning component's right edge and tracks its pressed state by which
 * of its two images is current. A press inside shows the pressed image. Release reports a click
 * only if the button was pressed and the point is still inside, then restores the normal image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ZoomButton {
     private final ZoomComponent owner;
     int y;
     Image currentImage;
     private Image normalImage;
     private Image pressedImage;

     public ZoomButton(ZoomComponent owner, Image normalImage, Image pressedImage) {
          this.owner = owner;
          this.normalImage = normalImage;
          this.pressedImage = pressedImage;
          this.currentImage = normalImage;
     }

     public final void draw(Graphics graphics) {
          // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the image's top-right corner sits at
          // (right edge, y).
          graphics.drawImage(this.currentImage, ZoomComponent.getRightEdge(this.owner), this.y, 24);
     }

     public final boolean contains(int x, int y) {
          // Strict comparisons leave the border pixels outside. For example, a 32-pixel image at
          // right edge 236 and y 112 accepts x 205..235 and y 113..143.
          return x < ZoomComponent.getRightEdge(this.owner) && x > ZoomComponent.getRightEdge(this.owner) - this.currentImage.getWidth() && y > this.y && y < this.y + this.currentImage.getHeight();
     }

     public final boolean updatePressed(int x, int y) {
          if(this.contains(x, y)) {
               this.currentImage = this.pressedImage;
               return true;
          } else {
               this.currentImage = this.normalImage;
               return false;
          }
     }

     public final boolean release(int x, int y) {
          boolean clicked = this.currentImage == this.pressedImage && this.contains(x, y);
          this.currentImage = this.normalImage;
          return clicked;
     }

     public final boolean isPressed() {
          return this.currentImage == this.pressedImage;
     }
}
