import javax.microedition.lcdui.Image;

/**
 * Loads in the background what play needs, while the splash shows, and hands it to the canvas.
 * ready is set last: the splash waits for it. A picture that cannot be loaded stays null.
 */
public class LoadThread extends Thread {
    private PotShotCanvas canvas;

    public LoadThread(PotShotCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        this.canvas.boardImage = this.load("/res/board.png");
        this.canvas.centerImage = this.load("/res/center.png");
        this.canvas.shadowImage = this.load("/res/shadow.png");
        this.canvas.nextImage = this.load("/res/next.png");
        this.canvas.prevImage = this.load("/res/prev.png");
        // One 50x12 cell for every 5 pot frames.
        this.canvas.progressImage = this.load("/res/progress.png");
        // The blue target for game button 0 up, 1 down, 2 left, 3 right.
        this.canvas.targetImages = this.loadFrames("/res/target", 4);
        this.canvas.mascotImages = this.loadFrames("/res/mascot", 2);
        // anchorX, anchorY, slideX and slideY are read from the canvas when this thread runs, not
        // when it was made.
        this.canvas.pot = new Pot(this.canvas.anchorX, this.canvas.anchorY, this.loadFrames("/res/pot", 10));
        // One hand frame for each phase 0..5 of a swing.
        this.canvas.hand = new Pot(this.canvas.slideX, this.canvas.slideY, this.loadFrames("/res/hand", 6));
        // The game buttons lie in a row in the bottom 42 px, left of the menu button, where
        // the canvas takes hits.
        int buttonY = this.canvas.height - 40;
        Button buttons[] = new Button[4];
        // Index order matches game buttons 0 up, 1 down, 2 left, 3 right; they stand 44 px apart
        // from x 4.
        buttons[0] = new Button(4, buttonY, "/res/up0.png", "/res/up1.png");
        buttons[1] = new Button(48, buttonY, "/res/down0.png", "/res/down1.png");
        buttons[2] = new Button(92, buttonY, "/res/left0.png", "/res/left1.png");
        buttons[3] = new Button(136, buttonY, "/res/right0.png", "/res/right1.png");
        // The array is handed over only once all four buttons exist.
        this.canvas.buttons = buttons;
        this.canvas.ready = true;
    }

    private Image[] loadFrames(String prefix, int count) {
        Image frames[] = new Image[count];
        for (int i = 0; i < count; ++i) {
            // Names run from prefix0.png, e.g. /res/pot0.png to /res/pot9.png for 10 frames.
            frames[i] = this.load(prefix + i + ".png");
        }
        return frames;
    }

    private Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            // A failed load is only printed; the other pictures still load and ready is still set.
            e.printStackTrace();
            return null;
        }
    }
}
