/*
 * Build-time packer, run by Maven as `java Pack.java SOURCE_DIR OUT_DIR`. It writes the five
 * resource files that GameStore.loadResource reads, in the record layouts given there:
 * i (int length, PNG), a (frame count byte, int length, PNG strip), s (a leading byte, int length,
 * MIDI), t (writeUTF texts) and f (int length, metrics text, int length, PNG of square cells).
 * Images and strips are plain placeholders from sizes.tsv, tracks are silent, texts come from
 * texts.txt, and the fonts are drawn with a JDK font as light glyphs with a dark outline.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

public class Pack {
    static final int TEXTS = 79;
    static final int TRACKS = 17;

    public static void main(String[] args) throws Exception {
        File src = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        try (DataOutputStream images = open(out, "i"); DataOutputStream sprites = open(out, "a")) {
            for (String line : Files.readAllLines(new File(src, "sizes.tsv").toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split("\t");
                int frames = Integer.parseInt(f[4]);
                byte[] png = plain(Integer.parseInt(f[2]) * frames, Integer.parseInt(f[3]), f[5]);
                DataOutputStream to = f[0].equals("a") ? sprites : images;
                if (to == sprites) to.writeByte(frames);
                to.writeInt(png.length);
                to.write(png);
            }
        }
        try (DataOutputStream tracks = open(out, "s")) {
            byte[] midi = silentMidi();
            for (int i = 0; i < TRACKS; i++) {
                tracks.writeByte(0);
                tracks.writeInt(midi.length);
                tracks.write(midi);
            }
        }
        try (DataOutputStream texts = open(out, "t")) {
            String[] text = new String[TEXTS];
            for (String line : Files.readAllLines(new File(src, "texts.txt").toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                int tab = line.indexOf('\t');
                text[Integer.parseInt(line.substring(0, tab))] = line.substring(tab + 1).replace("\\n", "\n");
            }
            for (String t : text) texts.writeUTF(t == null ? "" : t);
        }
        try (DataOutputStream fonts = open(out, "f")) {
            StringBuilder all = new StringBuilder();
            for (char c = ' '; c < 127; c++) all.append(c);
            font(fonts, all.toString(), 12, new Font(Font.SANS_SERIF, Font.BOLD, 10));
            font(fonts, " 0123456789-.:", 18, new Font(Font.SANS_SERIF, Font.BOLD, 16));
        }
    }

    static DataOutputStream open(File dir, String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(dir, name)));
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** A width x height PNG of one colour, or fully transparent for "-". */
    static byte[] plain(int width, int height, String colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        if (!colour.equals("-")) {
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(colour, 16)));
            g.fillRect(0, 0, width, height);
            g.dispose();
        }
        return png(image);
    }

    /** A one-track MIDI file with no notes that lasts two seconds, so a looped track idles. */
    static byte[] silentMidi() throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        sequence.createTrack().add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), 1920));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, bytes);
        return bytes.toByteArray();
    }

    /**
     * One BitmapFont record: the metrics text (cell size, advances, rows of 16 characters, with
     * backslash escaped) and a PNG whose cell (column, row) holds that character.
     */
    static void font(DataOutputStream out, String chars, int cell, Font font) throws IOException {
        int rows = (chars.length() + 15) / 16;
        BufferedImage image = new BufferedImage(16 * cell, rows * cell, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();
        int baseline = 1 + (cell - 2 + metrics.getAscent() - metrics.getDescent()) / 2;
        StringBuilder advances = new StringBuilder();
        StringBuilder map = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            int x = (i % 16) * cell;
            int y = (i / 16) * cell + baseline;
            g.setColor(Color.BLACK);
            for (int d = -1; d <= 1; d += 2) {
                g.drawString(String.valueOf(c), x + 1 + d, y);
                g.drawString(String.valueOf(c), x + 1, y + d);
            }
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), x + 1, y);
            advances.append(Math.min(cell, metrics.charWidth(c) + 1)).append(' ');
            map.append(c == '\\' ? "\\\\" : String.valueOf(c));
            if (i % 16 == 15) map.append('\n');
        }
        g.dispose();
        byte[] text = (cell + "\n" + advances.toString().trim() + "\n" + map).getBytes(StandardCharsets.US_ASCII);
        byte[] picture = png(image);
        out.writeInt(text.length);
        out.write(text);
        out.writeInt(picture.length);
        out.write(picture);
    }
}
