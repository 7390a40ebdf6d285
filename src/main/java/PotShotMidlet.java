import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game. It shows the canvas and runs its loop, and plays the sound and vibration
 * effects the canvas asks for, as the Options screen allows.
 */
public class PotShotMidlet extends MIDlet {
    PotShotCanvas canvas;

    /**
     * The canvas is created and its loop started only once. A later start after a pause shows it
     * again, and its loop is still running.
     */
    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new PotShotCanvas(this);
            // A Thread can start only once, so it is started here and never on a later startApp.
            this.canvas.thread.start();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    /**
     * Nothing to do: the canvas's hideNotify already takes play back to the menu.
     */
    protected void pauseApp() {
    }

    /**
     * Clearing the canvas's thread ends its loop after the current frame.
     */
    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.thread = null;
        }
    }

    public void exitGame() {
        // destroyApp runs first so the loop is told to stop before the MIDlet ends.
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * Plays a short tone while sound is on: 0 a right hit, 1 a wrong hit, 2 a broken pot.
     */
    public void playEffect(int effect) {
        // Read at each call, so a change in Options takes effect at once.
        if (!this.canvas.soundEnabled) {
            return;
        }
        try {
            switch (effect) {
                case 0: {
                    // The arguments are MIDI note, length in ms and volume 0..100: note 76 for 100
                    // ms.
                    Manager.playTone(76, 100, 80);
                    break;
                }
                case 1: {
                    Manager.playTone(48, 250, 80);
                    break;
                }
                case 2: {
                    Manager.playTone(84, 400, 100);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once for each broken pot: a short vibration while vibration is on.
     */
    public void onPotBroken() {
        if (this.canvas.vibrationEnabled) {
            // Vibrates for 300 ms.
            Display.getDisplay(this).vibrate(300);
        }
    }
}
