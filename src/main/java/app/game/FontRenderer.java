package app.game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text from the bitmap font image. Text is glyph-index bytes: a byte picks a cell
 * of the image, 16 cells to a row and 8 rows to a band, one band for each font and variant.
 */
public final class FontRenderer {

    /** Every glyph advances by the cell width. */
    private static final int GLYPH_WIDTH = 7;
    private static final int COLUMNS = 16;
    private static final int ROWS = 8;
    /** The blank cell, where splitLines wraps. */
    private static final byte SPACE = 0;
    /** Cells 16 to 25 hold the digits 0 to 9, and cell 26 the separator mark. */
    private static final int DIGIT_ZERO = 16;
    private static final byte SEPARATOR = 26;

    /** The current language's strings, read by loadLanguage. */
    public static byte[][] languageData;
    public static int glyphHeight = 12;

    private static SpriteSheet fontImage;
    private static int font;
    private static int variant;

    public FontRenderer() {
        try {
            fontImage = new SpriteSheet("/font.png");
        } catch (Exception exception) {
            // Without the image no text is drawn, and the game goes on.
        }
    }

    /**
     * Reads /lang_id.dat: a short string count, then for each string a short length and that many
     * glyph bytes.
     */
    public static void loadLanguage(int id) {
        try {
            DataInputStream in = new DataInputStream(FontRenderer.class.getResourceAsStream(new StringBuffer().append("/lang_").append(id).append(".dat").toString()));
            byte[][] strings = new byte[in.readShort()][];
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = new byte[in.readShort()];
                in.readFully(strings[i]);
            }
            in.close();
            languageData = strings;
        } catch (Exception exception) {
            // A missing file keeps the language loaded before.
        }
    }

    public static void selectFont(int index) {
        font = index;
    }

    /** 0 plain, 1 highlighted: the highlighted band lies under the plain one of the same font. */
    public static void setFontVariant(int index) {
        variant = index;
    }

    /**
     * y is the baseline. Anchor 0 puts the left edge at x, 1 the centre and 2 the right edge, so
     * the text starts anchor half-widths left of x.
     */
    public static void drawWord(Graphics graphics, byte[] text, int x, int y, int anchor) {
        x -= text.length * GLYPH_WIDTH * anchor / 2;
        int bandY = (font * 2 + variant) * ROWS * glyphHeight;
        for (int i = 0; i < text.length; ++i, x += GLYPH_WIDTH) {
            // The blank cell has nothing to draw.
            if (text[i] != SPACE) {
                int cell = text[i] & 0xFF;
                fontImage.drawFrame(graphics, (cell % COLUMNS) * GLYPH_WIDTH, bandY + (cell / COLUMNS) * glyphHeight, x, y - glyphHeight, GLYPH_WIDTH, glyphHeight);
            }
        }
    }

    /**
     * Wraps at the last space that keeps a line within width; a word longer than a line is cut.
     * All fonts share one cell width, so font does not change the measure.
     */
    public static byte[][] splitLines(byte[] text, int width, int font) {
        int perLine = width / GLYPH_WIDTH;
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length) {
            int end = start + perLine;
            if (end >= text.length) {
                end = text.length;
            } else {
                int space = end;
                while (space > start && text[space] != SPACE) {
                    --space;
                }
                if (space > start) {
                    end = space;
                }
            }
            byte[] line = new byte[end - start];
            System.arraycopy(text, start, line, 0, line.length);
            lines.addElement(line);
            // The spaces at a break belong to neither line.
            start = end;
            while (start < text.length && text[start] == SPACE) {
                ++start;
            }
        }
        byte[][] result = new byte[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /** gap is the extra space in pixels between one baseline and the next. */
    public static void drawLines(Graphics graphics, byte[][] lines, int x, int y, int anchor, int gap) {
        for (int i = 0; i < lines.length; ++i, y += glyphHeight + gap) {
            drawWord(graphics, lines[i], x, y, anchor);
        }
    }

    /** a, then the separator (a space, or the separator mark when mark is true), then b. */
    public static byte[] appendSeparator(byte[] a, byte[] b, boolean mark) {
        byte[] joined = new byte[a.length + 1 + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        joined[a.length] = mark ? SEPARATOR : SPACE;
        System.arraycopy(b, 0, joined, a.length + 1, b.length);
        return joined;
    }

    public static byte[] encodeNumber(int number) {
        String digits = String.valueOf(number);
        byte[] glyphs = new byte[digits.length()];
        for (int i = 0; i < glyphs.length; ++i) {
            glyphs[i] = (byte) (DIGIT_ZERO + digits.charAt(i) - '0');
        }
        return glyphs;
    }
}
