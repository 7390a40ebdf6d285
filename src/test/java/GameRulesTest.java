/*
 * Checks three rules apart from play: how TextUtil counts wrapped lines, what the private
 * shuffleSequence leaves in sequence, and how keyPressed folds raw key codes into the codes the
 * game reads. One emulator is started for the whole class, and its MIDlet is the one each canvas
 * made here is built on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. The running MIDlet gives the fonts and key map of the phone; the
 * canvases made here have no game loop, so keys stay queued where the test can read them.
 */
public class GameRulesTest {
    static Emulator game;

    @BeforeClass
    public static void startTheMidlet() throws Exception {
        game = new Emulator(240, 320);
    }

    @Test
    public void textWrapsAtSpacesAndNewlines() {
        Font font = TextUtil.font;
        // This is exactly the width of "one two", so that pair fits on one line and any third word
        // forces a break.
        int width = font.stringWidth("one two");
        assertEquals(0, TextUtil.lineCount("", font, width));
        assertEquals("a line that just fits", 1, TextUtil.lineCount("one two", font, width));
        assertEquals(2, TextUtil.lineCount("one two three", font, width));
        assertEquals(2, TextUtil.lineCount("one\ntwo", font, width));
        // After the first '\n' the empty word between the two newlines becomes a line of its own,
        // and the second '\n' ends it, so it counts.
        assertEquals("a blank line counts", 3, TextUtil.lineCount("one\n\ntwo", font, width));
        // Past the last '\n' only an empty word is left when the text ends, and an empty line
        // there is not counted.
        assertEquals("a last newline adds no line", 1, TextUtil.lineCount("one\n", font, width));
        assertEquals("a wide word stands alone", 3, TextUtil.lineCount("one unbreakablyoverwide two", font, width));
    }

    @Test
    public void targetSequenceHoldsButtonsWithNoTwoNeighboursEqual() throws Exception {
        PotShotCanvas canvas = new PotShotCanvas(game.midlet);
        // shuffleSequence is private, so it is reached through reflection and then called 200
        // times on the same canvas.
        Method shuffle = PotShotCanvas.class.getDeclaredMethod("shuffleSequence");
        shuffle.setAccessible(true);
        for (int round = 0; round < 200; ++round) {
            shuffle.invoke(canvas);
            int[] sequence = (int[]) Emulator.field(canvas, "sequence");
            assertEquals(10, sequence.length);
            for (int i = 0; i < sequence.length; ++i) {
                assertTrue(sequence[i] >= 0 && sequence[i] <= 3);
                if (i > 0) {
                    assertNotEquals(sequence[i - 1], sequence[i]);
                }
            }
        }
    }

    @Test
    public void keyCodesFoldIntoTheGameKeys() {
        PotShotCanvas canvas = new PotShotCanvas(game.midlet);
        int[][] folds = {
                {-6, 6}, {6, 6}, {-21, 6}, {21, 6}, {42, 6},
                {-7, 7}, {7, 7}, {-22, 7}, {22, 7}, {35, 7},
                {50, 50}, {52, 52}, {53, 53}, {54, 54}, {56, 56},
                {canvas.getKeyCode(Canvas.UP), 50}, {canvas.getKeyCode(Canvas.DOWN), 56},
                {canvas.getKeyCode(Canvas.LEFT), 52}, {canvas.getKeyCode(Canvas.RIGHT), 54},
                {canvas.getKeyCode(Canvas.FIRE), 53}};
        for (int[] fold : folds) {
            // Nothing takes the key off this canvas, so each press leaves its folded code in
            // pendingKey for the assert to read; 42 and 35 are the MIDP codes of * and #.
            canvas.keyPressed(fold[0]);
            assertEquals("key code " + fold[0], fold[1], Emulator.field(canvas, "pendingKey"));
        }
    }
}
