import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture with several frames, drawn one frame at a time at x, y. The game uses it for the pot
 * and for the hand that swings at it.
 */
public class Pot {
    int x;
    int y;
    Image frames[];

    public Pot(int x, int y, Image frames[]) {
        this.x = x;
        this.y = y;
        // The array is kept, not copied.
        this.frames = frames;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * frame must lie in 0..frames.length-1; anchor 20 puts x, y at the top-left corner.
     */
    public void paint(Graphics g, int frame) {
        g.drawImage(this.frames[frame], this.x, this.y, 20);
    }
}
