import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A touch button with a normal and a pressed picture. An action happens on release, and only for
 * a button that was pressed first: isPressed marks it, isReleased answers whether it was hit.
 */
public class Button {
    /**
     * A failed load leaves width and height at 0, so contains never answers true.
     */
    int x;
    int y;
    int width;
    int height;
    /**
     * 0 shows the normal picture and 1 the pressed one; the value indexes images.
     */
    int state;
    Image images[];

    public Button(int x, int y, String normalImage, String pressedImage) {
        this.x = x;
        this.y = y;
        this.state = 0;
        this.images = new Image[2];
        try {
            this.images[0] = Image.createImage(normalImage);
            this.images[1] = Image.createImage(pressedImage);
            // The size comes from the normal picture only.
            this.width = this.images[0].getWidth();
            this.height = this.images[0].getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g) {
        // Anchor 20 is TOP | LEFT, so x, y is the picture's top-left corner.
        g.drawImage(this.images[this.state], this.x, this.y, 20);
    }

    /**
     * Draws the button at another point without moving it, as a screen title.
     */
    public void paint(Graphics g, int x, int y) {
        g.drawImage(this.images[this.state], x, y, 20);
    }

    private boolean contains(int x, int y) {
        // The right and bottom edges lie outside: a 40 px wide button at x 4 takes x 4..43.
        return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    }

    public boolean isPressed(int x, int y) {
        if (this.contains(x, y)) {
            this.state = 1;
            return true;
        }
        return false;
    }

    /**
     * True when the button was pressed and the release is inside it. Any release ends the press.
     */
    public boolean isReleased(int x, int y) {
        boolean released = this.state == 1 && this.contains(x, y);
        this.state = 0;
        return released;
    }
}
