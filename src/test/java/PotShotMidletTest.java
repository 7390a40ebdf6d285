/*
 * Plays the whole game on one emulator, from the splash to exit, and checks the state, focus and
 * counters that the canvas keeps in fields, read by name through Emulator. All tests share that
 * one canvas, so they rely on NAME_ASCENDING running job1 to job9 in digit order; a test named
 * job10 would sort before job2. Input goes in as key codes or as direct pointer calls. The helpers
 * hit, breakPot and choose build a player's moves from fields the canvas exposes, such as the
 * current target and the hits a pot needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The game's jobs, played on one emulator in the order a player meets them: each test goes on
 * from the screen the one before it left, and exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PotShotMidletTest {
    /** The keys of game buttons 0..3: up, down, left, right. */
    static final int[] GAME_KEYS = {50, 56, 52, 54};
    static final int RIGHT_SOFT_KEY = -7;
    /**
     * This is an AtomicInteger because vibrate may be called on the game loop's thread while the
     * test thread reads the count.
     */
    static final AtomicInteger vibrations = new AtomicInteger();
    static Emulator game;

    @BeforeClass
    public static void startTheMidlet() throws Exception {
        game = new Emulator(240, 320);
        // The emulator's vibrate does nothing, so the device is wrapped to count the calls.
        final Device device = DeviceFactory.getDevice();
        // Proxy can stand in for Device only because Device is an interface; the handler sees
        // every call made on the device installed through setDevice.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, method, args) -> {
            if (method.getName().equals("vibrate")) {
                vibrations.incrementAndGet();
            }
            // Every call, vibrate included, is passed on to the real device, so the emulator
            // behaves as before.
            return method.invoke(device, args);
        }));
    }

    /** Presses the key of the target's game button, or of the next button when wrong. */
    private static void hit(boolean right) {
        int target = ((int[]) game.value("sequence"))[game.get("sequenceIndex")];
        // A wrong hit takes the next button round the ring, which never equals the target: target
        // 3 gives (3 + 1) % 4 = 0, which is key 50.
        game.key(GAME_KEYS[right ? target : (target + 1) % 4]);
    }

    private static void breakPot() {
        // requiredHits is read once, before the first hit, and the last of these hits is the one
        // that breaks the pot.
        for (int hits = game.get("requiredHits"); hits > 0; --hits) {
            hit(true);
        }
        // State 5 follows a pot broken within a level, and state 4 follows the tenth pot, which
        // ends the level, as job3 and job4 show.
        Emulator.waitUntil("the pot breaks", () -> game.get("state") == 4 || game.get("state") == 5);
    }

    /** Moves the menu focus down to an entry and presses 5 on it. */
    private static void choose(int entry) {
        // There are at most six presses, one per menu entry, so if the focus never reaches the
        // entry the loop still ends and the assert below reports it.
        for (int i = 0; i < 6 && game.get("selected") != entry; ++i) {
            game.key(56);
        }
        assertEquals(entry, game.get("selected"));
        game.key(53);
    }

    @Test
    public void job1StartShowsTheSplashThenTheMenu() {
        assertEquals(0, game.firstState);
        Emulator.waitUntil("the menu is shown", () -> game.get("state") == 1);
        assertTrue(game.is("ready"));
        // With no game started, focus begins on Play, entry 1, because Continue, entry 0, is
        // absent.
        assertEquals(1, game.get("selected"));
        assertFalse(game.is("gameStarted"));
    }

    @Test
    public void job2MenuMovesWrapsAndOpensByTouch() {
        game.key(50);
        assertEquals("up from Play wraps to Exit, past the absent Continue", 5, game.get("selected"));
        game.key(56);
        assertEquals("down from Exit wraps to Play", 1, game.get("selected"));
        game.key(56);
        assertEquals(2, game.get("selected"));
        // About is the fourth button below Play, 42 px apart.
        game.canvas.pointerPressed(120, 90 + 3 * 42 + 10);
        // The press alone moves the focus, and only the release opens the screen.
        assertEquals(4, game.get("selected"));
        game.canvas.pointerReleased(120, 90 + 3 * 42 + 10);
        assertEquals(8, game.get("state"));
        game.key(RIGHT_SOFT_KEY);
        assertEquals(1, game.get("state"));
    }

    @Test
    public void job3PlayBreaksAPotAndGivesTheNext() {
        // Play leads first to state 3; confirm waits there past 10 ticks, and its 5 then starts
        // play, state 2.
        game.key(53);
        assertEquals(3, game.get("state"));
        assertEquals(4, game.get("requiredHits"));
        game.confirm(3, 10);
        assertEquals(2, game.get("state"));

        hit(true);
        assertEquals(1, game.get("hitCount"));
        assertEquals("right mark", 1, game.get("feedbackState"));
        hit(false);
        assertEquals(0, game.get("hitCount"));
        assertEquals("wrong mark", 0, game.get("feedbackState"));

        int vibrated = vibrations.get();
        breakPot();
        assertEquals(5, game.get("state"));
        assertEquals(1, game.get("brokenCount"));
        assertEquals("vibration is on at first", vibrated + 1, vibrations.get());

        // Going on after a broken pot gives a fresh pot on the same level: hitCount is 0 again,
        // while brokenCount keeps its 1.
        game.confirm(5, 25);
        assertEquals(2, game.get("state"));
        assertEquals(0, game.get("hitCount"));
        assertEquals(1, game.get("level"));
        assertEquals(1, game.get("brokenCount"));
    }

    @Test
    public void job4TenPotsCompleteTheLevel() {
        // Pots 2 to 9 each go back to play; the tenth is broken on its own so that the level-end
        // state 4 can be checked.
        for (int pot = 2; pot < 10; ++pot) {
            breakPot();
            game.confirm(5, 25);
        }
        breakPot();
        assertEquals(4, game.get("state"));
        assertEquals(10, game.get("brokenCount"));

        game.confirm(4, 25);
        assertEquals(3, game.get("state"));
        assertEquals(2, game.get("level"));
        // Level 2 asks for one more hit per pot than level 1, 5 instead of 4, and brokenCount
        // starts again from 0.
        assertEquals(5, game.get("requiredHits"));
        assertEquals(0, game.get("brokenCount"));
        game.confirm(3, 10);
        for (int hits = 0; hits < 4; ++hits) {
            hit(true);
        }
        assertEquals(4, game.get("hitCount"));
        assertEquals("four hits break no pot on level 2", 2, game.get("state"));
        hit(true);
        Emulator.waitUntil("the pot breaks", () -> game.get("state") == 5);
        game.confirm(5, 25);
    }

    @Test
    public void job5LeaveAndContinue() {
        game.key(RIGHT_SOFT_KEY);
        assertEquals(1, game.get("state"));
        assertTrue(game.is("gameStarted"));
        assertEquals("Continue is focused", 0, game.get("selected"));
        game.key(53);
        assertEquals(3, game.get("state"));
        game.confirm(3, 10);
        assertEquals(2, game.get("state"));
        assertEquals(2, game.get("level"));
        // This 1 is the pot broken at the end of job4, kept across the visit to the menu.
        assertEquals(1, game.get("brokenCount"));
        // Back to the menu, where the tests that follow begin.
        game.key(RIGHT_SOFT_KEY);
    }

    @Test
    public void job6OptionsToggleSoundAndVibration() {
        choose(2);
        assertEquals(6, game.get("state"));
        assertEquals(0, game.get("selected"));
        game.key(56);
        assertEquals(1, game.get("selected"));
        game.key(50);
        assertEquals(0, game.get("selected"));
        game.key(53);
        assertFalse(game.is("soundEnabled"));
        game.tap(120, 140);
        assertTrue(game.is("soundEnabled"));
        game.tap(120, 195);
        assertFalse(game.is("vibrationEnabled"));

        // The canvas calls onPotBroken for each broken pot, as in play above; it honours the option.
        int vibrated = vibrations.get();
        game.midlet.onPotBroken();
        assertEquals(vibrated, vibrations.get());
        // Here 5 toggles vibration, not sound, because the tap at y 195 left the focus on that
        // item.
        game.key(53);
        assertTrue(game.is("vibrationEnabled"));
        game.midlet.onPotBroken();
        assertEquals(vibrated + 1, vibrations.get());

        game.key(RIGHT_SOFT_KEY);
        assertEquals(1, game.get("state"));
    }

    @Test
    public void job7HelpScrolls() {
        choose(3);
        assertEquals(7, game.get("state"));
        assertEquals(60, game.get("textBox.scrollOffset"));
        game.key(56);
        assertEquals("one line up", 60 - TextUtil.lineHeight, game.get("textBox.scrollOffset"));
        for (int i = 0; i < 30; ++i) {
            game.key(56);
        }
        // The clamp lets the text rise until only the last 10 px of contentHeight lie below y 60:
        // a contentHeight of 200 would give 60 - 190 = -130.
        int clamp = 60 - (game.get("textBox.contentHeight") - 10);
        // This makes sure the clamp lies beyond the first step, so the 30 presses really test it.
        assertTrue(clamp < 60 - TextUtil.lineHeight);
        assertEquals(clamp, game.get("textBox.scrollOffset"));
        for (int i = 0; i < 30; ++i) {
            game.key(50);
        }
        assertEquals(60, game.get("textBox.scrollOffset"));

        game.canvas.pointerPressed(100, 200);
        // The press at y 200 is inside the box and starts the drag, and a 20 px move up shifts the
        // text by the same amount: 60 - 20 = 40.
        game.canvas.pointerDragged(100, 180);
        assertEquals("the text follows the finger", 40, game.get("textBox.scrollOffset"));
        game.canvas.pointerReleased(100, 180);
        game.key(RIGHT_SOFT_KEY);
        assertEquals(1, game.get("state"));
    }

    @Test
    public void job8AboutOpensAndGoesBack() {
        choose(4);
        assertEquals(8, game.get("state"));
        game.key(RIGHT_SOFT_KEY);
        assertEquals(1, game.get("state"));
    }

    @Test
    public void job9ExitEndsTheMidlet() {
        choose(5);
        // Exit is expected to destroy the MIDlet, which leaves it with no context in MIDletBridge.
        Emulator.waitUntil("the MIDlet is destroyed", () -> MIDletBridge.getMIDletContext(game.midlet) == null);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        // destroyApp clears the canvas's thread field, which ends its loop.
        assertNull("the game loop stops", game.canvas.thread);
    }
}
