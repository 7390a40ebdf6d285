import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text of the Help screen. The text is wrapped to the box width and drawn from
 * scrollOffset, the y of its first line; the canvas clips it to the box and moves scrollOffset.
 * A press inside the box starts a drag, which lasts until release.
 */
public class TextBox {
    int x;
    int y;
    int width;
    int height;
    String text;
    int textX;
    int scrollOffset;
    int contentHeight;
    int scrollRange;
    /**
     * 1 while a press that began inside the box lasts, 0 otherwise; dragStartY keeps that press's
     * y.
     */
    int dragging;
    int dragStartY;

    public TextBox(int x, int y, int width, int height, int textX, int scrollOffset) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textX = textX;
        this.scrollOffset = scrollOffset;
        // An empty text draws no line.
        this.text = "";
    }

    public void paint(Graphics g) {
        // The text's top is at scrollOffset, so a smaller offset moves the text up.
        TextUtil.drawText(this.text, g, this.textX, this.scrollOffset, this.width, 20);
    }

    public boolean isPressed(int x, int y) {
        if (x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height) {
            this.dragging = 1;
            this.dragStartY = y;
            return true;
        }
        return false;
    }

    public void release(int x, int y) {
        // Any release ends the drag, inside the box or not.
        this.dragging = 0;
    }
}
