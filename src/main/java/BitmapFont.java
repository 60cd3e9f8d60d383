/*
 * Draws text from a bitmap font image in which each glyph sits in a square cell charHeight pixels
 * on each side. The constructor reads a text description: a height line, then a line of
 * space-separated advances, then rows of characters whose column and row give each glyph's cell.
 * Each character is mapped to a Glyph in a Hashtable. drawString clips each glyph to its advance
 * and shifts the whole image so that only that cell shows. wrapText and measureWidth use the same
 * advances to split and measure text, and any unknown character falls back to the space glyph.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    // Maps Character to Glyph
    private Hashtable glyphs;
    // Font texture
    private Image fontImage;
    // Font parameters
    public short charHeight;
    public short maxCharWidth;

    public BitmapFont(Image image, InputStreamReader isr) throws IOException {
        fontImage = image;
        glyphs = new Hashtable();

        // Read font height
        String line = readLine(isr);
        charHeight = Short.parseShort(line);

        // Read characters width line
        StringBuffer charsWidth = new StringBuffer(readLine(isr));

        // Read character map and save key/values to glyph map
        maxCharWidth = 0;
        // yi counts the character-map rows, and each row matches one row of cells in the image.
        int yi = 0;
        line = readLine(isr);
        while (line != null) {
            for (int xi = 0; xi < line.length(); xi++) {
                Character chr = new Character(line.charAt(xi));
                Glyph glyph = new Glyph();
                // Both offsets step by charHeight. Example: with charHeight 8, the character at xi
                // 2 on row yi 1 has its cell at (16, 8).
                glyph.offsetX = (short) (xi * charHeight);
                glyph.offsetY = (short) (yi * charHeight);
                // Advances are taken from the width line in the order the characters appear, row
                // by row. A missing or non-numeric entry yields 0.
                glyph.advance = parseNextShort(charsWidth);
                maxCharWidth = (maxCharWidth > glyph.advance) ? maxCharWidth : glyph.advance;
                // If a character is listed twice, it keeps the later glyph and still uses up a
                // second width entry.
                glyphs.put(chr, glyph);
            }
            line = readLine(isr);
            yi += 1;
        }
        // add new line char
        Glyph nl = new Glyph();
        nl.offsetX = 0;
        nl.offsetY = 0;
        nl.advance = 0;
        // Giving '\n' a zero-size glyph makes line breaks measure as 0 wide instead of falling
        // back to the space width.
        glyphs.put(new Character('\n'), nl);

        // Clean up
        isr.close();
    }

    // Reads one line, skipping leading line breaks and decoding \\uXXXX escapes
    private static String readLine(InputStreamReader isr) throws IOException {
        StringBuffer str = new StringBuffer();

        // Read until a char character is found
        int ch = isr.read();
        // Null is returned only when the stream is already at its end, and that ends the
        // constructor's row loop.
        if (ch == -1) {
            return null;
        }
        // Skipping line breaks here drops the '\n' of a \r\n pair left by the previous call, as
        // well as blank lines, so no empty row is returned.
        while (ch == '\r' || ch == '\n') {
            ch = isr.read();
        }

        // Scan until a line break is found
        boolean insideEscape = false;
        do {
            // Check for escape sequences
            if (!insideEscape) {
                // A backslash only sets the flag and is not appended. The next character is then
                // handled by the else branch.
                insideEscape = (ch == '\\');
            } else {
                // Check for special escapes
                if (ch == 'u' || ch == 'U') {
                    String num = new String();
                    for (int i = 0; i < 4; i++) {
                        num = num + (char) isr.read();
                    }
                    ch = Integer.parseInt(num, 16);
                }
                insideEscape = false;
            }
            // Insert char inside line
            if (!insideEscape) {
                str.append((char) ch);
            }
        } while (((ch = isr.read()) != '\r') && (ch != '\n') && (ch != -1));
        return str.toString();
    }

    /**
     * Removes the next space-delimited token, together with its leading spaces, from the front of
     * the buffer and parses it. Example: "  12 7" returns 12 and leaves " 7". An empty or
     * non-numeric token gives 0.
     */
    private static short parseNextShort(StringBuffer strSb) {
        // ltrim string
        int i = 0;
        while (i < strSb.length() && strSb.charAt(i) == ' ') {
            i++;
        }
        // find the next space
        int j = i;
        if (j < strSb.length()) {
            while (j < strSb.length() && strSb.charAt(j) != ' ') {
                j++;
            }
        }
        // cut from 0 to next space
        String str = strSb.toString().substring(0, j);
        // delete from 0 to next space
        strSb.delete(0, j);
        // parse the number
        try {
            return Short.parseShort(str.trim());
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Draws one line on GameCanvas.graphics with its top at atY. With anchor Graphics.RIGHT, atX
     * is the right edge and characters are placed from last to first. Any other anchor treats atX
     * as the left edge. With fixedWidth, every step is maxCharWidth, but each glyph still shows
     * only its own advance width.
     */
    public final void drawString(String str, short atX, short atY, int anchor, boolean fixedWidth) {
        int xi;
        Glyph glyph;
        Graphics g;
        int clipX, clipY, clipWidth, clipHeight;

        // Error check
        g = GameCanvas.graphics;
        if (str == null) {
            return;
        }

        // Skip the string if it is outside the clip region
        int clipBottom = g.getClipY() + g.getClipHeight(); // compute clip's bottom
        // A string lying wholly above or below the clip is skipped before the clip is changed.
        if (atY > clipBottom || atY + charHeight < g.getClipY()) {
            return;
        }

        // Save parent clip
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        // Draw each character that makes up the string
        short posX = atX;
        if (anchor == Graphics.RIGHT) {
            for (xi = str.length() - 1; xi >= 0; xi--) {
                // Get current char glyph
                if (str.charAt(xi) == '\n') {
                    // A '\n' neither draws nor advances, so this method always draws a single
                    // line.
                    continue;
                }
                glyph = getGlyph(str.charAt(xi));

                // First set parent graphics clip, then clip the current character
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.clipRect(posX - glyph.advance, atY, glyph.advance, charHeight);
                // Example: posX 100, advance 6 and offsetX 16 put the image at x 78, so cell
                // pixels 16 to 21 land on 94 to 99.
                g.drawImage(fontImage, (posX - glyph.advance - glyph.offsetX), (atY - glyph.offsetY), Graphics.LEFT | Graphics.TOP);

                // Add advance to text position
                posX -= (fixedWidth ? maxCharWidth : glyph.advance);
            }
        } else {
            for (xi = 0; xi < str.length(); xi++) {
                // Get current char glyph
                if (str.charAt(xi) == '\n') {
                    continue;
                }
                glyph = getGlyph(str.charAt(xi));

                // First set parent graphics clip, then clip the current character
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // The glyph's cell runs from posX to posX plus its advance, and the image is
                // shifted left by offsetX so the cell lines up there.
                g.clipRect(posX, atY, glyph.advance, charHeight);
                g.drawImage(fontImage, (posX - glyph.offsetX), (atY - glyph.offsetY), Graphics.LEFT | Graphics.TOP);

                // Add advance to text position
                posX += (fixedWidth ? maxCharWidth : glyph.advance);
            }
        }
        // Restore the clip region, when done drawing the string, with the parent's bounds
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Splits str into lines that stay under width pixels. It breaks after the last space inside
     * the current line, and mid-word when there is none. startAt is the width already used on the
     * first line and after each '\n'. Null or empty input returns one empty string.
     */
    public final String[] wrapText(String str, short width, short startAt) {
        Vector textVector = new Vector();
        if (str == null || str.length() == 0) {
            String[] strArr = new String[1];
            strArr[0] = "";
            return strArr;
        }
        // A non-positive width turns wrapping off.
        if (width <= 0) {
            String[] strArr = new String[1];
            strArr[0] = str;
            return strArr;
        }
        int startChar = 0, curWidth = startAt, lastSpace = 0;
        int strLen = str.length();
        for (int pos = 0; pos < strLen; pos++) {
            char curChar;

            // Save position if character is a space
            if ((curChar = str.charAt(pos)) == ' ') {
                lastSpace = pos;
            }

            // Character advance
            short advance = getGlyph(curChar).advance;

            // We may have found a break line
            if (curChar == '\n') {
                textVector.addElement(str.substring(startChar, pos));
                // startChar is set to pos, so each '\n' starts the next line. It draws and
                // measures as zero width.
                startChar = pos;
                // Reset line width count
                curWidth = startAt;
            } // Check if current line width exceeds the given width
            else if (curWidth + advance >= width) {
                // Compute where line must end
                int endPos = pos;
                // lastSpace > startChar makes sure the space belongs to the current line.
                // Otherwise the line breaks at pos, mid-word.
                if (lastSpace > startChar) {
                    // Add one char more to include space within current line
                    endPos = lastSpace + 1;
                }
                // Add current string line
                textVector.addElement(str.substring(startChar, endPos));
                // Compute where next line must begin
                startChar = endPos;
                // Compute the width of the next line
                curWidth = (lastSpace < pos ? measureWidth(str.substring(startChar, pos + 1)) : 0);
            } else {
                // Update current line width
                curWidth += advance;
            }
        }

        // Do we still have something in the current line buffer?
        if (startChar < str.length()) {
            textVector.addElement(str.substring(startChar));
        }
        // Convert the vector to an array
        String[] textArray = new String[textVector.size()];
        textVector.copyInto(textArray);
        // Return the resulting string array
        return textArray;
    }

    /**
     * Adds up the glyph advances. Unknown characters count as the space width, '\n' counts as 0,
     * and null gives 0.
     */
    public final short measureWidth(String str) {
        short width = 0;

        if (str == null) {
            return width;
        }

        // For each char in the string lookup for it's advance and add it to the current line width
        int size = str.length();
        for (int pos = 0; pos < size; pos++) {
            width += getGlyph(str.charAt(pos)).advance;
        }

        // Return the total width
        return width;
    }

    /**
     * Looks up the glyph for c and uses the space glyph when c is missing. If the font has no
     * space either, null is returned.
     */
    private Glyph getGlyph(char c) {
        // Get glyph from lookup table, if not found substitue by a space
        Character chr = new Character(c);
        Glyph glyph;
        if ((glyph = (Glyph) glyphs.get(chr)) == null) {
            glyph = (Glyph) glyphs.get(new Character(' '));
        }
        return glyph;
    }
}
