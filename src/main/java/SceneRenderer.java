/*
 * Draws the background for the current GameCanvas.state onto GameCanvas.graphics, choosing a
 * layout for each group of states. The layouts are a scrolled background with a foreground
 * overlay, single full images for states 1 and 0x0C, and layered tiled scenery that follows
 * GameCanvas.scrollY, screenY and ceilingY. States 0x29 to 0x2B draw an upper tile band and then
 * fall through into the lower scenery shared with 0x1E to 0x2E. Anchor 36 is Graphics BOTTOM|LEFT
 * and 0x14 is TOP|LEFT, so tile y values are bottom edges.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneRenderer {

    public static final void renderScene() {
        Image bg, fg;
        Graphics g = GameCanvas.graphics;
        switch(GameCanvas.state) {
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0D:
            case 0x0E:
            case 0x0F:
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x17:
            case 0x18:
            case 0x19: {
                bg = GameCanvas.images[3];
                fg = GameCanvas.images[4];
                if(bg == null || fg == null)
                    break;
                int imageHeight = bg.getHeight();
                if(imageHeight > 208) {
                    // Only images taller than 208 scroll: two copies are drawn, the second shifted
                    // right and up by half the image height, both moving with scrollY.
                    g.drawImage(bg, -GameCanvas.scrollY, (imageHeight >> 1) + GameCanvas.scrollY, 36);
                    g.drawImage(bg, (imageHeight >> 1) - GameCanvas.scrollY, GameCanvas.scrollY, 36);
                } else
                    g.drawImage(bg, 0, 0, 0x14);

                g.drawImage(fg, 0, 0, 0x14);
                break;
            }
            case 0x01: {
                g.setColor(0xFFFFFF);
                // Switches from image 2 to image 1 once GameCanvas.tick passes 26.
                if(GameCanvas.tick > 26)
                    g.drawImage(GameCanvas.images[1], 0, 0, 0x14);
                else
                    g.drawImage(GameCanvas.images[2], 0, 0, 0x14);
                break;
            }
            case 0x0C: {
                g.setColor(0xFFFFFF);
                // White fill first, so areas image 2 does not cover are cleared.
                g.fillRect(0, 0, 176, 208);
                bg = GameCanvas.images[2];
                if(bg == null)
                    break;
                g.drawImage(bg, 0, 0, 0x14);
                break;
            }
            case 0x29:
            case 0x2A:
            case 0x2B: {   
                int r, j;
                Image hills = null;
                int hillsStartX = 0;
                int hillsX = 0;
                int globalX = 0;
                int anchorY = 0;
                int hillsTop = 0;
                short tileWidth = GameCanvas.widths[0x11];
                short tileHeight = GameCanvas.heights[0x11];
                hills = GameCanvas.images[20];

                // Starts tiling at or left of x 0; Java keeps the sign of %, so scrollY 10 with
                // 16-pixel tiles gives 10 - 16 = -6, while a negative remainder is used as it is.
                if((globalX = GameCanvas.scrollY % tileWidth) > 0)
                    globalX -= tileWidth;
                // Bottom of the lowest band row: 104 above the sum of screenY and ceilingY.
                anchorY = (GameCanvas.screenY + GameCanvas.ceilingY) - 104;
                // When the seven-row band lies wholly below 208 or its base is above 0, nothing is
                // drawn, but anchorY still rises by the band height so the layers above keep their
                // places.
                if(anchorY - tileHeight * 7 > 208 || anchorY < 0)
                    anchorY -= tileHeight * 7;
                else
                    for(j = 8; --j > 0; anchorY -= tileHeight)
                        for(r = globalX; r < tileWidth + 176; r += tileWidth)
                            GameCanvas.drawSprite(0x11, 0, r - (j % 2) * (tileWidth >> 1), anchorY, 36);

                // The images[20] strip sits on top of the band and is tiled across the width when
                // in view; anchorY rises by its height whenever the image exists.
                if(hills != null) {
                    short hillsWidth = GameCanvas.imageWidths[20];
                    short hillsHeight = GameCanvas.imageHeights[20];
                    hillsTop = anchorY - hillsHeight;
                    if(!(hillsTop > 208) && anchorY >= 0) {
                        if((hillsStartX = GameCanvas.scrollY % hillsWidth) > 0)
                            hillsStartX -= hillsWidth;
                        for(hillsX = hillsStartX; hillsX < 176; hillsX += hillsWidth)
                            g.drawImage(hills, hillsX, anchorY, 36);
                    }
                    anchorY -= hillsHeight;
                }

                // Rows of frame 1 continue upward until anchorY is negative; rows still below 208
                // are skipped, and j counts only drawn rows, so the half-tile shift alternates
                // among the visible rows.
                for(j = 0; anchorY >= 0; anchorY -= tileHeight)
                    if(!(anchorY - tileHeight > 208))
                        for(r = globalX, j++; r < tileWidth + 176; r += tileWidth)
                            GameCanvas.drawSprite(0x11, 0x01, r - (j % 2) * (tileWidth >> 1), anchorY, 36);
                // falls through to draw the lower scenery as well
            }
        case 0x1E:
        case 0x1F:
        case 0x20:
        case 0x21:
        case 0x22:
        case 0x23:
        case 0x24:
        case 0x25:
        case 0x26:
        case 0x27:
        case 0x28:
        case 0x2C:
        case 0x2D:
        case 0x2E:
            {
                    int j;

                    Image ramp = GameCanvas.images[18];
                    Image ground = GameCanvas.images[19];
                    Image rampGap = GameCanvas.images[12];
                    short tileWidth = GameCanvas.widths[0x11];
                    short tileHeight = GameCanvas.heights[0x11];
                    short rampWidth = GameCanvas.imageWidths[18];
                    short rampHeight = GameCanvas.imageHeights[18];
                    short groundWidth = GameCanvas.imageWidths[19];
                    short groundHeight = GameCanvas.imageHeights[19];
                    short rampGapWidth = GameCanvas.imageWidths[12];
                    int x = 0;
                    int rowY = 0;
                    // The lower strip images[19] is tiled along screenY; a remainder is always
                    // greater than minus the width, so the start always moves left one width:
                    // scrollY 30 with width 64 starts at -34.
                    int offsetX = GameCanvas.scrollY % groundWidth;
                    // The upper strip's bottom edge lies on top of the lower strip.
                    int rampY = GameCanvas.screenY - groundHeight;
                    if(!(rampY > 208) && GameCanvas.screenY >= 0) {
                        if(offsetX > -groundWidth)
                            offsetX -= groundWidth;
                        for(x = offsetX; x < (176 + groundWidth); x += groundWidth)
                            g.drawImage(ground, x, GameCanvas.screenY, 36);
                    }
                    rowY = rampY - rampHeight;
                    if( !(rowY > 208) && rampY >= 0) {
                        // In states 0x26 and 0x27, when scrollY keeps the group near the 0 to 176
                        // range, images[18], images[12] and images[18] are placed side by side
                        // from scrollY instead of repeating; the group is skipped when images[12]
                        // is missing.
                        if(GameCanvas.state >= 0x26 && GameCanvas.state < 0x28 && (GameCanvas.scrollY + rampWidth + rampGapWidth) >= 0 && GameCanvas.scrollY + rampWidth <= 176) {
                            if(rampGap != null) {
                                g.drawImage(ramp, GameCanvas.scrollY, rampY, 36);
                                g.drawImage(rampGap, GameCanvas.scrollY + rampWidth, rampY, 36);
                                g.drawImage(ramp, GameCanvas.scrollY + rampWidth + rampGapWidth, rampY, 36);
                            }
                        } else {
                            // Otherwise three copies around scrollY % width cover the width.
                            offsetX = GameCanvas.scrollY % rampWidth;
                            if(ramp != null) {
                                g.drawImage(ramp, offsetX - rampWidth, rampY, 36);
                                g.drawImage(ramp, offsetX, rampY, 36);
                                g.drawImage(ramp, offsetX + rampWidth, rampY, 36);
                            }
                        }
                    }
                    // Seven rows of frame 0 tiles are stacked above the upper strip when in view,
                    // with every other row shifted left by half a tile.
                    if(!(rowY - 7 * tileHeight > 208) && rowY >= 0) {
                        if((x = GameCanvas.scrollY % tileWidth) > 0)
                            x -= tileWidth;
                        for(j = 8; --j > 0; rowY -= tileHeight)
                            for(offsetX = x; offsetX < (176 + tileWidth); offsetX += tileWidth)
                                    GameCanvas.drawSprite(0x11, 0, offsetX - (j % 2) * (tileWidth >> 1), rowY, 36);
                    }
                break;
            }
        case 0x32:
            // Fills with whatever colour the graphics context already has, since none is set here.
            g.fillRect(0, 0, 176, 208);
            break;
        default:
        }
    }
}
