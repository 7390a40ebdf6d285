import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts PotShotMidlet in MicroEmulator's headless launcher, as a phone with the given screen runs
 * it, and plays its canvas as a player does: keys and touches, then waits for the game loop to act.
 */
final class Emulator {
    /**
     * In ms; each wait polls every 5 ms.
     */
    static final long TIME_LIMIT = 10000;

    final PotShotMidlet midlet;
    final PotShotCanvas canvas;
    /** The canvas's state when it was first shown. */
    final int firstState;

    Emulator(int width, int height) throws Exception {
        // --usesystemclassloader loads the MIDlet with the test's own class loader, which the
        // casts to PotShotMidlet and PotShotCanvas need. The two numbers set the screen width and
        // height.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "" + height, "PotShotMidlet"});
        waitUntil("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof PotShotMidlet);
        this.midlet = (PotShotMidlet) MIDletBridge.getCurrentMIDlet();
        waitUntil("the canvas is shown", () -> Display.getDisplay(this.midlet).getCurrent() instanceof PotShotCanvas);
        this.canvas = (PotShotCanvas) Display.getDisplay(this.midlet).getCurrent();
        // Read as soon as the canvas shows, so it can still be the first screen.
        this.firstState = this.get("state");
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIME_LIMIT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a field of an object, or of an object it holds, such as "textBox.scrollOffset". */
    static Object field(Object owner, String path) {
        try {
            for (String name : path.split("\\.")) {
                // getDeclaredField finds only fields the object's own class declares, not
                // inherited ones.
                Field field = owner.getClass().getDeclaredField(name);
                field.setAccessible(true);
                owner = field.get(owner);
            }
            return owner;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Object value(String path) {
        return field(this.canvas, path);
    }

    int get(String path) {
        // Any Number field works, as long as its value is not null.
        return ((Number) this.value(path)).intValue();
    }

    boolean is(String path) {
        return (Boolean) this.value(path);
    }

    /** Presses a key and waits until the game loop has taken it. */
    void key(int keyCode) {
        this.canvas.keyPressed(keyCode);
        // pendingKey back at 0 is taken to mean the loop has read the key.
        waitUntil("key " + keyCode + " is taken", () -> this.get("pendingKey") == 0);
    }

    void tap(int x, int y) {
        this.canvas.pointerPressed(x, y);
        // Press and release at the same point, with no wait between.
        this.canvas.pointerReleased(x, y);
    }

    /** Waits, as a player does, until a screen takes input, and presses 5 (fire) on it. */
    void confirm(int state, int ticks) {
        waitUntil("state " + state + " takes input", () -> this.get("state") == state && this.get("tickCounter") > ticks);
        // 53 is key 5.
        this.key(53);
    }
}
