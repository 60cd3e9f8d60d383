import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Editing a text field: append (1), replace (2) and delete (3), with its placeholder. */
public class MenuItemTest {

    @BeforeClass
    public static void font() throws Exception {
        GameCanvas.fonts[0] = BitmapFontTest.font();
    }

    private static MenuItem field(byte kind, String text) {
        MenuItem field = new MenuItem(kind, text, 0, 0, 100, 20, 0, 10, (byte) 20, "", "name");
        field.selected = true;
        return field;
    }

    @Test
    public void typingAppendsAndReplacesUpToEightCharacters() {
        MenuItem field = field((byte) 3, "");
        assertTrue(field.placeholderShown);
        field.handleKey('\u0002', 'X');
        assertEquals("nothing to replace yet", "", field.editBuffer.toString());
        for (char c = 'A'; c <= 'I'; c++)
            assertTrue(field.handleKey('\u0001', c));
        assertEquals("ABCDEFGH", field.editBuffer.toString());
        assertFalse(field.placeholderShown);
        field.handleKey('\u0002', 'Z');
        assertEquals("ABCDEFGZ", field.editBuffer.toString());
    }

    @Test
    public void deletingEverythingBringsBackThePlaceholder() {
        MenuItem field = field((byte) 3, "");
        field.handleKey('\u0001', 'A');
        field.handleKey('\u0003', '\u0000');
        assertEquals("name", field.editBuffer.toString());
        assertTrue(field.placeholderShown);
        field.handleKey('\u0003', '\u0000');
        assertEquals("name", field.editBuffer.toString());
        field.handleKey('\u0001', 'B');
        assertEquals("B", field.editBuffer.toString());

        MenuItem named = field((byte) 3, "AB");
        named.handleKey('\u0003', '\u0000');
        named.handleKey('\u0003', '\u0000');
        assertEquals("a given name has no placeholder", "", named.editBuffer.toString());
    }

    @Test
    public void onlyASelectedPlainFieldTakesKeys() {
        MenuItem framed = field((byte) 5, "AB");
        assertFalse(framed.handleKey('\u0001', 'C'));
        MenuItem field = field((byte) 3, "AB");
        field.selected = false;
        assertFalse(field.handleKey('\u0001', 'C'));
        assertEquals("AB", field.editBuffer.toString());
    }
}
