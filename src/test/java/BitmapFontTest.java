/*
 * Builds BitmapFont objects from metrics text alone and checks how they measure and wrap strings.
 * The text is read from ASCII bytes in the layout that Pack.font writes: the cell height on the
 * first line, then the advances, then rows of characters. Each advance belongs to the character in
 * the same position in those rows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;

/** The bitmap font's metrics, measuring and wrapping (no image is drawn here). */
public class BitmapFontTest {

    /** Space 3 wide, a to f 4 wide each. */
    static BitmapFont font() throws IOException {
        // The advances pair up in order: space gets 3 and a to f get 4 each, so "ab" measures 8
        // and "ab " measures 11.
        return font("8\n3 4 4 4 4 4 4\n abcdef\n");
    }

    static BitmapFont font(String metrics) throws IOException {
        // The image argument is null because these tests only measure and wrap and never draw.
        return new BitmapFont(null, new InputStreamReader(new ByteArrayInputStream(metrics.getBytes("US-ASCII"))));
    }

    @Test
    public void linesBreakAfterTheLastSpaceOrMidWordAndAtLineBreaks() throws IOException {
        BitmapFont font = font();
        // "ab " is 11 wide and adding c would make 15, which is over 12, so the break falls after
        // the space and the space stays on the first line.
        assertArrayEquals(new String[] {"ab ", "cd"}, font.wrapText("ab cd", (short) 12, (short) 0));
        assertArrayEquals(new String[] {"ab", "cd", "ef"}, font.wrapText("abcdef", (short) 10, (short) 0));
        assertArrayEquals(new String[] {"ab", "\ncd"}, font.wrapText("ab\ncd", (short) 100, (short) 0));
        // startAt 4 plus a makes 8, and adding b would make 12, which is over 10, so only "a" fits
        // on the first line.
        assertArrayEquals("startAt takes room on the first line", new String[] {"a", "bc"},
                font.wrapText("abc", (short) 10, (short) 4));
        assertArrayEquals(new String[] {""}, font.wrapText(null, (short) 10, (short) 0));
        // A width of 0 turns wrapping off, so the whole string comes back as one line.
        assertArrayEquals(new String[] {"abcdef"}, font.wrapText("abcdef", (short) 0, (short) 0));
    }

    @Test
    public void unknownCharactersMeasureAsASpaceAndLineBreaksAsNothing() throws IOException {
        BitmapFont font = font();
        // a is 4, the line break is 0, the unknown z counts as a space at 3, and b is 4, which
        // gives 11.
        assertEquals(11, font.measureWidth("a\nzb"));
        assertEquals(0, font.measureWidth(null));
        assertEquals(8, font.charHeight);
        assertEquals(4, font.maxCharWidth);
    }

    @Test
    public void metricsTakeEscapesAndMissingAdvancesAreZero() throws IOException {
        // In order, space gets 5, the escaped A gets 6, the escaped backslash gets 7, the escaped
        // B at the start of row two gets 8 and c gets 9, while x has no advance left.
        BitmapFont font = font("10\n5 6 7 8 9\n \\u0041\\\\\n\\u0042cx\n");
        assertEquals(6, font.measureWidth("A"));
        assertEquals(7, font.measureWidth("\\"));
        assertEquals("a row may begin with an escape", 8, font.measureWidth("B"));
        assertEquals(9, font.measureWidth("c"));
        assertEquals(0, font.measureWidth("x"));
    }
}
