/*
 * Lays out and draws one menu element with the shared bitmap font onto GameCanvas.graphics: a button,
 * wrapped text, an editable field, or the three score tables read from GameStore. The constructor
 * fixes width or height for the kind, and paint draws from those values. handleKey edits a field's
 * buffer, and setCaption recomputes layout after the text changes. For rankings, the line count
 * summed in the constructor has to agree with how drawRankings advances y while painting.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem {
    public int width;
    /**
     * Pixel step between text rows, and the factor that turns the rankings line count into pixels.
     */
    private int lineGap;
    public int height;
    public byte style;
    public int color;
    public String label;
    /**
     * Wrapped rows for kinds 2 and 6, or the footer rows for kind 4.
     */
    private String[] lines;
    /**
     * Holds either typed text or the placeholder; placeholderShown tells which.
     */
    public StringBuffer editBuffer;
    public boolean placeholderShown = false;
    public int x;
    public int y;
    public boolean selected;
    public byte kind;
    /**
     * For field kinds this holds the placeholder text, not the typed value.
     */
    public String caption;
    public BitmapFont font;
    private final int lineHeight;

    public MenuItem(final byte kind, final String caption, final int x, final int y, final int width, final int height, final int color, final int lineGap, final byte style, final String label, final String s) {
        this.selected = false;
        this.font = GameCanvas.fonts[0];
        this.lineHeight = this.font.charHeight;
        this.kind = kind;
        this.caption = caption;
        this.label = label;
        this.style = style;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineGap = lineGap;
        this.color = color;
        // Kinds: 1 button, 2/6 wrapped text (6 centred), 3/5 text field (5 framed), 4 rankings.
        switch (kind) {
            case 2:
            case 6: {
                this.lines = this.font.wrapText(caption, (short) width, (short) 0);
                this.height = this.lines.length * lineGap;
                break;
            }
            case 1: {
                // Adds half a line height, which leaves room for the quarter-line caption offset
                // paint uses.
                this.width = this.font.measureWidth(caption) + this.lineHeight / 2;
                break;
            }
            case 3:
            case 5: {
                // A given caption becomes the initial typed text and leaves caption empty, so
                // deleting everything brings back no placeholder. An empty caption keeps s as the
                // placeholder for handleKey to restore.
                if (caption.length() > 0) {
                    this.placeholderShown = false;
                    this.caption = "";
                } else {
                    this.placeholderShown = true;
                    this.caption = s;
                }
                // This is built from the argument, not the field, so it starts empty when only a
                // placeholder was given.
                this.editBuffer = new StringBuffer(caption);
                break;
            }
            case 4: {
                // Height is first counted in text lines. The count is a fixed 24, plus each
                // table's wrapped title, plus a grade caption and a spacer for tables 1 and 2 when
                // graded, plus the footer. It is then multiplied by lineGap.
                this.height = 24;
                this.height += this.font.wrapText(GameStore.playerRecord.title, (short) width, (short) 0).length;
                this.height += this.font.wrapText(GameStore.secondaryRecord.title, (short) width, (short) 0).length;
                this.height += this.font.wrapText(GameStore.tertiaryRecord.title, (short) width, (short) 0).length;
                if (GameStore.secondaryRecord.grade > 0) {
                    this.height += this.font.wrapText(GameCanvas.texts[48] + " " + GameStore.secondaryRecord.gradeLabel(), (short) width, (short) 0).length + 1;
                }
                if (GameStore.tertiaryRecord.grade > 0) {
                    this.height += this.font.wrapText(GameCanvas.texts[48] + " " + GameStore.tertiaryRecord.gradeLabel(), (short) width, (short) 0).length + 1;
                }
                this.lines = this.font.wrapText(GameCanvas.texts[43], (short) width, (short) 0);
                this.height += this.lines.length;
                this.height *= lineGap;
                break;
            }
        }
    }

    /**
     * Draws one table chosen by n (0 player, 1 secondary, anything else tertiary), starting one
     * gap below height. It returns the y after its last row, so paint can chain the next table
     * from it. Headings are centred at x + (width - textWidth) / 2; width 100 and text 40 start at
     * x + 30.
     */
    private int drawRankings(final int n, final String s, int height) {
        RankTable rankTable = null;
        switch (n) {
            case 0: {
                rankTable = GameStore.playerRecord;
                break;
            }
            case 1: {
                rankTable = GameStore.secondaryRecord;
                break;
            }
            default: {
                rankTable = GameStore.tertiaryRecord;
                break;
            }
        }
        final String[] wrapText = this.font.wrapText(rankTable.title, (short) this.width, (short) 0);
        int lineGap = height + this.lineGap;
        for (byte b = 0; b < wrapText.length; ++b) {
            this.font.drawString(wrapText[b], (short) (this.x + (this.width - this.font.measureWidth(wrapText[b])) / 2), (short) lineGap, 4, false);
            lineGap += this.lineGap;
        }
        if (s.length() > 0) {
            this.font.drawString(s, (short) (this.x + (this.width - this.font.measureWidth(s)) / 2), (short) lineGap, 4, false);
            lineGap += this.lineGap;
        }
        // A blank gap separates the heading from the five rows.
        height = lineGap + this.lineGap;
        for (byte b2 = 0; b2 < 5; ++b2) {
            this.font.drawString((b2 + 1) + "." + rankTable.names[b2], (short) this.x, (short) height, 4, false);
            // The numbered name starts at x. The score is drawn from a point three quarters of a
            // line height in from the right edge.
            this.font.drawString(rankTable.points[b2], (short) (this.x + this.width - 3 * this.lineHeight / 4), (short) height, 8, false);
            height += this.lineGap;
        }
        // Only tables 1 and 2 carry a grade caption, and only when their grade is positive, which
        // matches the lines the constructor counted.
        if ((n == 1 && GameStore.secondaryRecord.grade > 0) || (n == 2 && GameStore.tertiaryRecord.grade > 0)) {
            String[] array;
            if (n == 1) {
                array = this.font.wrapText(GameCanvas.texts[48] + " " + GameStore.secondaryRecord.gradeLabel(), (short) this.width, (short) 0);
            } else {
                array = this.font.wrapText(GameCanvas.texts[48] + " " + GameStore.tertiaryRecord.gradeLabel(), (short) this.width, (short) 0);
            }
            height += this.lineGap;
            for (byte b3 = 0; b3 < array.length; ++b3) {
                this.font.drawString(array[b3], (short) (this.x + (this.width - this.font.measureWidth(array[b3])) / 2), (short) height, 4, false);
                height += this.lineGap;
            }
        }
        return height;
    }

    /**
     * Field kinds move x and y for drawing and undo the move before returning, so the stored
     * position stays the layout position across repaints.
     */
    public final void paint() {
        final Graphics graphics = GameCanvas.graphics;
        switch (this.kind) {
            case 4: {
                graphics.setColor(0);
                // Table 0 gets no subtitle. Tables 1 and 2 both show the last submit time when one
                // is recorded, each starting where the previous one ended.
                final int rankings = this.drawRankings(0, "", this.y);
                String string = "";
                if (GameStore.lastSubmitTime > 0L) {
                    string = GameCanvas.texts[52] + GameStore.formatDate(GameStore.lastSubmitTime);
                }
                int n = this.drawRankings(2, string, this.drawRankings(1, string, rankings));
                // Footer rows advance y before drawing, so the first sits one gap below the last
                // table.
                for (byte b = 0; b < this.lines.length; ++b) {
                    n += this.lineGap;
                    this.font.drawString(this.lines[b], (short) (this.x + (this.width - this.font.measureWidth(this.lines[b])) / 2), (short) n, 4, false);
                }
                break;
            }
            case 3:
            case 5: {
                // The framed kind draws a white panel with a black border and the texts[29] label.
                // It then moves the field two line heights down and half a line height in.
                if (this.kind == 5) {
                    graphics.setColor(16777215);
                    graphics.fillRect(this.x, this.y, this.width, this.height);
                    graphics.setStrokeStyle(1);
                    graphics.setColor(0);
                    graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
                    this.font.drawString(GameCanvas.texts[29], (short) (this.x + this.lineHeight / 2), (short) (this.y + this.lineHeight / 2), 4, false);
                    this.y += 2 * this.lineHeight;
                    this.x += this.lineHeight / 2;
                } else {
                    this.y += this.lineHeight >> 1;
                }
                graphics.setColor(16777215);
                // The input box is one line height tall and one line height narrower than the
                // item.
                graphics.fillRect(this.x, this.y, this.width - this.lineHeight, this.lineHeight);
                graphics.setStrokeStyle(0);
                graphics.setColor(0);
                if (this.selected) {
                    // Corner brackets around the selected field
                    final int charWidth = graphics.getFont().charWidth('-');
                    final int n2 = charWidth / 2;
                    final int n3 = this.x - n2;
                    final int n4 = this.y - n2;
                    final int n5 = this.lineHeight + n2 * 2;
                    final int n6 = this.width - this.lineHeight + n2 * 2;
                    graphics.drawLine(n3, n4, n3 + charWidth, n4);
                    graphics.drawLine(n3, n4, n3, n4 + charWidth);
                    graphics.drawLine(n3 + n6, n4, n3 + n6 - charWidth, n4);
                    graphics.drawLine(n3 + n6, n4, n3 + n6, n4 + charWidth);
                    graphics.drawLine(n3, n4 + n5, n3, n4 + n5 - charWidth);
                    graphics.drawLine(n3, n4 + n5, n3 + charWidth, n4 + n5);
                    graphics.drawLine(n3 + n6, n4 + n5, n3 + n6 - charWidth, n4 + n5);
                    graphics.drawLine(n3 + n6, n4 + n5, n3 + n6, n4 + n5 - charWidth);
                }
                graphics.drawRect(this.x, this.y, this.width - this.lineHeight, this.lineHeight);
                this.font.drawString(this.editBuffer.toString(), (short) (this.x + 2), (short) (this.y + 1), 20, false);
                // This must undo exactly the shift applied above, or the field drifts further on
                // every repaint.
                if (this.kind == 5) {
                    this.y -= 2 * this.lineHeight;
                    this.x -= this.lineHeight / 2;
                    break;
                }
                this.y -= this.lineHeight >> 1;
                break;
            }
            case 2:
            case 6: {
                graphics.setColor(this.color);
                for (int b2 = 0; b2 < this.lines.length; ++b2) {
                    // Kind 6 centres each row, and kind 2 indents by half a line height.
                    if (this.kind == 6) {
                        this.font.drawString(this.lines[b2], (short) (this.x + (this.width - this.font.measureWidth(this.lines[b2])) / 2), (short) (this.y + b2 * this.lineGap), 4, false);
                    } else {
                        this.font.drawString(this.lines[b2], (short) (this.x + this.lineHeight / 2), (short) (this.y + b2 * this.lineGap), 4, false);
                    }
                }
                break;
            }
            case 1: {
                graphics.setStrokeStyle(0);
                // Selection inverts the button: white fill with black text instead of black fill
                // with white text.
                if (this.selected) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(this.x, this.y, this.width, this.height);
                if (!this.selected) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(0);
                }
                this.font.drawString(this.caption, (short) (this.x + this.lineHeight / 4), (short) (this.y + this.height / 6), 20, false);
                graphics.setColor(0);
                graphics.drawRect(this.x, this.y, this.width, this.height);
                break;
            }
        }
    }

    // Actions: 1 appends a character, 2 replaces the last one, 3 deletes the last one.
    public final boolean handleKey(final char c, final char c2) {
        // Only a selected plain field (kind 3) takes keys; the framed kind 5 does not. While it is
        // selected every key reports true, even one that changes nothing.
        if (this.selected && this.kind == 3) {
            switch (c) {
                case 1: {
                    // Typing over a placeholder clears it first, and input stops at 8 characters.
                    if (this.placeholderShown) {
                        this.editBuffer.delete(0, this.editBuffer.length());
                        this.placeholderShown = false;
                    }
                    if (this.editBuffer.length() < 8) {
                        this.editBuffer.append(c2);
                        break;
                    }
                    break;
                }
                case 3: {
                    // Deletion is ignored while the placeholder shows. Emptying the buffer refills
                    // it with the placeholder held in caption, if there is one.
                    if (this.editBuffer.length() > 0 && !this.placeholderShown) {
                        this.editBuffer.deleteCharAt(this.editBuffer.length() - 1);
                        if (this.editBuffer.length() != 0 || this.caption.length() <= 0) {
                            break;
                        }
                        this.editBuffer.append(this.caption);
                        this.placeholderShown = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    // An empty buffer has nothing to replace, so the first character must come
                    // from action 1.
                    if (this.editBuffer.length() > 0) {
                        this.editBuffer.deleteCharAt(this.editBuffer.length() - 1);
                        this.editBuffer.append(c2);
                        break;
                    }
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Wrapped kinds re-wrap the text and recompute height but do not store it in caption. Buttons
     * store it and recompute width. Field kinds store it as the placeholder that handleKey
     * restores.
     */
    public final void setCaption(final String caption) {
        if (this.kind == 2 || this.kind == 6) {
            this.lines = this.font.wrapText(caption, (short) this.width, (short) 0);
            this.height = this.lines.length * this.lineGap;
        } else {
            this.caption = caption;
            if (this.kind == 1) {
                this.width = this.font.measureWidth(caption) + this.lineHeight / 2;
            }
        }
    }
}
