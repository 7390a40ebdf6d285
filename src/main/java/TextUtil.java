import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text at spaces to a width, for the instructions, the Help text and the portrait notice.
 * Each '\n' ends a line. A word wider than the width stands on a line of its own, uncut.
 */
public class TextUtil {
    static Font font;
    static int lineHeight;

    public static void init() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Spacing uses this lineHeight even when drawText measures with another font, so init must
        // run before any text is drawn.
        lineHeight = font.getHeight();
    }

    public static int lineCount(String text, Font font, int width) {
        return wrap(text, font, width, null, 0, 0, 0);
    }

    /**
     * Draws the wrapped lines lineHeight apart from y, each at x with the given anchor.
     */
    public static void drawText(String text, Graphics g, int x, int y, int width, int anchor) {
        wrap(text, g.getFont(), width, g, x, y, anchor);
    }

    /**
     * Walks the lines of text wrapped to width and draws each one when g is given. Answers the
     * number of lines.
     */
    private static int wrap(String text, Font font, int width, Graphics g, int x, int y, int anchor) {
        int lines = 0;
        String line = null;
        int start = 0;
        int length = text.length();
        // start may equal length: the end is read once more as an empty word, so a last '\n' adds
        // no line and empty text gives 0.
        while (start <= length) {
            int end = start;
            while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                ++end;
            }
            String word = text.substring(start, end);
            if (line == null) {
                // The first word of a line goes on whatever its width, so a too wide word gets a
                // line to itself.
                line = word;
            } else if (font.stringWidth(line + " " + word) <= width) {
                line = line + " " + word;
            } else {
                if (g != null) {
                    g.drawString(line, x, y + lines * lineHeight, anchor);
                }
                ++lines;
                line = word;
            }
            // A line ends at each '\n', and at the end of the text when anything is left on it.
            if (end < length ? text.charAt(end) == '\n' : line.length() > 0) {
                if (g != null) {
                    g.drawString(line, x, y + lines * lineHeight, anchor);
                }
                ++lines;
                line = null;
            }
            // Steps over the space or '\n' that ended the word.
            start = end + 1;
        }
        return lines;
    }
}
