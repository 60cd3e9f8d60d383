/*
 * Scores live as strings with a fixed two-decimal suffix, so formatPoints builds them and
 * parseScore turns them back into integers for ordering. insertEntry keeps the five slots in
 * descending order, and toBytes and fromBytes share one field order. Default names and grade
 * captions come from the shared GameCanvas.texts array.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A ranking table: a title, a grade and five names with five score strings.
 * A score can be inserted in order, and the table can be written to and read
 * from bytes or loaded from a hashtable.
 */
public final class RankTable {
    /**
     * Highest score first, each in the form formatPoints makes, such as "42.00"; parseScore
     * expects the last three characters to be the fraction.
     */
    public String[] points;
    /**
     * Grades 1 to 5 select a caption in gradeLabel; MenuItem shows a grade line only when this is
     * above 0.
     */
    public int grade;
    public String[] names;
    public String title;

    /**
     * Both arrays always hold five slots, which insertEntry, toBytes and fromBytes index directly.
     */
    public RankTable(String _title, boolean useDefaults) {
        this.title = "";
        this.grade = 0;
        this.title = _title;
        this.names = new String[5];
        this.points = new String[5];
        for (byte b = 0; b < 5; ++b) {
            this.names[b] = (useDefaults ? (GameCanvas.texts[77] + " " + (b + 1)) : "NAME");
            this.points[b] = "0.00";
        }
    }

    /**
     * An empty argument restores numbered defaults, such as the label text plus " 3" for the third
     * slot; any other string goes into every slot.
     */
    public final void resetNames(final String s) {
        for (byte b = 0; b < this.names.length; ++b) {
            this.names[b] = (s.equals("") ? (GameCanvas.texts[77] + " " + (b + 1)) : s);
        }
    }

    /**
     * Walks the five output slots while n2 indexes the copied old entries. The first old score
     * strictly below n gives up its slot, and later entries shift down one, so the old fifth drops
     * out: points 9,7,5,3,1 with n=6 become 9,7,6,5,3. A tie never displaces an entry. Returns
     * true only for a new first place.
     */
    public final boolean insertEntry(final String s, final int n) {
        boolean b = false;
        final String[] array;
        // The copies let the loop overwrite names and points while still reading old entries at
        // n2, which trails i by one after an insertion.
        System.arraycopy(this.names, 0, array = new String[5], 0, 5);
        final String[] array2;
        System.arraycopy(this.points, 0, array2 = new String[5], 0, 5);
        boolean b2 = true;
        int n2 = 0;
        for (int i = 0; i < 5; ++i) {
            if (n > parseScore(array2[n2]) && b2) {
                if (i == 0) {
                    b = true;
                }
                this.names[i] = s;
                this.points[i] = formatPoints(n);
                b2 = false;
            } else {
                this.names[i] = array[n2];
                this.points[i] = array2[n2];
                ++n2;
            }
        }
        this.resetNames(s);
        return b;
    }

    /**
     * Returns null if writing fails.
     */
    public final byte[] toBytes() {
        byte[] bytes = null;
        final ByteArrayOutputStream o;
        final DataOutputStream out = new DataOutputStream(o = new ByteArrayOutputStream());
        try {
            out.writeUTF(this.title);
            out.writeInt(this.grade);
            for (int i = 0; i < 5; ++i) {
                out.writeUTF(this.names[i]);
                out.writeUTF(this.points[i]);
            }
            out.flush();
            o.flush();
            bytes = o.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException ex2) {
            }
            try {
                o.close();
            } catch (IOException ex3) {
            }
        }
        return bytes;
    }

    /**
     * Reading stops silently at a short or damaged array, so fields read before the failure are
     * replaced and the rest keep their values.
     */
    public final void fromBytes(final byte[] array) {
        final ByteArrayInputStream in;
        final DataInputStream in2 = new DataInputStream(in = new ByteArrayInputStream(array));
        try {
            this.title = in2.readUTF();
            this.grade = in2.readInt();
            for (int i = 0; i < 5; ++i) {
                this.names[i] = in2.readUTF();
                this.points[i] = in2.readUTF();
            }
        } catch (IOException ex) {
        } finally {
            try {
                in2.close();
            } catch (IOException ex2) {
            }
            try {
                in.close();
            } catch (IOException ex3) {
            }
        }
    }

    /**
     * The grade must be stored under "GR" as an Integer. Names are upper-cased, and slots past a
     * vector's size keep their current values.
     */
    public final void loadFrom(final Hashtable hashtable) {
        this.grade = (Integer) hashtable.get("GR");
        final Vector vector = (Vector) hashtable.get("RK_NAME");
        final Vector vector2 = (Vector) hashtable.get("RK_POINTS");
        for (int i = 0; i < 5; ++i) {
            if (i < vector.size()) {
                this.names[i] = ((String) vector.elementAt(i)).toUpperCase();
            }
            if (i < vector2.size()) {
                this.points[i] = (String) vector2.elementAt(i);
            }
        }
    }

    public static String formatPoints(final int i) {
        final StringBuffer sb = new StringBuffer(String.valueOf(i));
        sb.insert(sb.length(), ".00");
        return sb.toString();
    }

    /**
     * Drops the last three characters and parses the rest, so "42.00" gives 42 and "6.50" gives 6;
     * text that is not a number counts as 0.
     */
    private static int parseScore(final String s) {
        final StringBuffer delete = new StringBuffer(s).delete(s.length() - 3, s.length());
        int int1 = 0;
        try {
            int1 = Integer.parseInt(delete.toString());
        } catch (NumberFormatException ex) {
        }
        return int1;
    }

    /**
     * Grade 3 gives texts[70]; a grade outside 1 to 5 returns its number as text, such as "0".
     */
    public final String gradeLabel() {
        String string = this.grade + "";
        switch (this.grade) {
            case 1: {
                string = GameCanvas.texts[68];
                break;
            }
            case 2: {
                string = GameCanvas.texts[69];
                break;
            }
            case 3: {
                string = GameCanvas.texts[70];
                break;
            }
            case 4: {
                string = GameCanvas.texts[71];
                break;
            }
            case 5: {
                string = GameCanvas.texts[72];
                break;
            }
        }
        return string;
    }
}
