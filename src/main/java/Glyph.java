// Glyph data
public final class Glyph {

    /**
     * Top-left pixel of this glyph's cell in the font image.
     */
    public short offsetX;
    public short offsetY;
    public short advance;
}
