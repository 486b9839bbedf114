/*
 * Image button drawn against MapScreen's right edge that swaps to a pressed image while held.
 * press shows the pressed image when the point is inside. release reports a click only when the
 * button was pressed inside and the release is also inside. The pressed state is read by comparing
 * currentImage with pressedImage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ToggleImageButton {

    private final MapScreen owner;
    private Image normalImage;
    private Image pressedImage;
    Image currentImage;
    int positionY;

    public ToggleImageButton(MapScreen owner, Image normalImage, Image pressedImage) {
        this.owner = owner;
        this.normalImage = normalImage;
        this.pressedImage = pressedImage;
        this.currentImage = normalImage;
    }


    public final void paint(Graphics graphics) {
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the image's top-right corner sits at the
        // right edge and positionY.
        graphics.drawImage(this.currentImage, MapScreen.getRightEdge(this.owner), this.positionY, 24);
    }

    public final boolean contains(int x, int y) {
        boolean inside;
        // Strict comparisons leave the edge pixels outside the button.
        if (x < MapScreen.getRightEdge(this.owner) && x > MapScreen.getRightEdge(this.owner) - this.currentImage.getWidth() && y > this.positionY && y < this.positionY + this.currentImage.getHeight()) {
            inside = true;
        } else {
            inside = false;
        }

        return inside;
    }

    /**
     * A press outside also resets the button to the normal image.
     */
    public final boolean press(int x, int y) {
        if (this.contains(x, y)) {
            this.currentImage = this.pressedImage;
            return true;
        } else {
            this.currentImage = this.normalImage;
            return false;
        }
    }

    public final boolean release(int x, int y) {
        // The normal image is restored whether or not the release counts as a click.
        boolean clicked = this.currentImage == this.pressedImage && this.contains(x, y);
        this.currentImage = this.normalImage;
        return clicked;
    }

    public final boolean isPressed() {
        boolean pressed;
        if (this.currentImage == this.pressedImage) {
            pressed = true;
        } else {
            pressed = false;
        }

        return pressed;
    }
}
