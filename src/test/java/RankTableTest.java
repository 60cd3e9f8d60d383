/*
 * Exercises RankTable without a running MIDlet: ordering on insert, the round trip through bytes,
 * and loading from a parsed server answer (a Hashtable of Vectors). Texts 77 and 70 are set first
 * so that lookups of them give known values; grade 3's label is texts[70].
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The score tables: insertion, bytes and a server table. */
public class RankTableTest {

    @BeforeClass
    public static void texts() {
        GameCanvas.texts[77] = "Player";
        GameCanvas.texts[70] = "3rd";
    }

    /**
     * Builds a five-slot table whose points come from formatPoints; for example, 9 becomes "9.00".
     */
    private static RankTable table(int... points) {
        RankTable table = new RankTable("Mine", true);
        for (int i = 0; i < points.length; i++)
            table.points[i] = RankTable.formatPoints(points[i]);
        return table;
    }

    @Test
    public void aScoreGoesInOrderAndOnlyANewFirstPlaceCounts() {
        RankTable table = table(9, 7, 5, 3, 1);
        // 6 lands between 7 and 5 and pushes 1 off the end; the result is false because 9 keeps
        // first place.
        assertFalse(table.insertEntry("AB", 6));
        assertEquals(Arrays.asList("9.00", "7.00", "6.00", "5.00", "3.00"), Arrays.asList(table.points));
        assertFalse("a tie goes below", table.insertEntry("AB", 9));
        assertEquals(Arrays.asList("9.00", "9.00", "7.00", "6.00", "5.00"), Arrays.asList(table.points));
        // 5 equals the last score, and a tie goes below, so it does not enter.
        assertFalse("too low", table.insertEntry("AB", 5));
        assertEquals("5.00", table.points[4]);
        // 10 beats 9, so it takes slot 0 and returns true; 5.00 falls off, leaving 6.00 last.
        assertTrue(table.insertEntry("AB", 10));
        assertEquals("10.00", table.points[0]);
        assertEquals("6.00", table.points[4]);

        // The top is set directly to a value with a fraction, and 7 must still be reported as a
        // new first place.
        table.points[0] = "6.50";
        assertTrue("the fraction does not count", table.insertEntry("AB", 7));
    }

    @Test
    public void bytesGiveTheSameTableBack() {
        // A table with grade 2 and ACE at 35 between 40 and 30 is written and read into a fresh
        // one; title, grade, names and points must all come back.
        RankTable table = table(40, 30);
        table.grade = 2;
        table.insertEntry("ACE", 35);
        RankTable read = new RankTable("", false);
        read.fromBytes(table.toBytes());
        assertEquals("Mine", read.title);
        assertEquals(2, read.grade);
        assertArrayEquals(table.names, read.names);
        assertArrayEquals(table.points, read.points);

        // Reading the bytes with the last ten cut off must still restore the title and leave the
        // table's own 0.00 in the last points slot.
        RankTable partly = new RankTable("Old", false);
        byte[] bytes = table.toBytes();
        partly.fromBytes(Arrays.copyOf(bytes, bytes.length - 10));
        assertEquals("Mine", partly.title);
        assertEquals("the damaged end keeps its old value", "0.00", partly.points[4]);
    }

    @Test
    public void aServerTableIsUpperCasedAndKeepsTheSlotsItLacks() {
        RankTable table = new RankTable("Top", false);
        Hashtable answer = new Hashtable();
        answer.put("GR", Integer.valueOf(3));
        // The answer has fewer names than points, and both lists are shorter than the table.
        answer.put("RK_NAME", new Vector(Arrays.asList("ace", "Bob")));
        answer.put("RK_POINTS", new Vector(Arrays.asList("50.00", "40.00", "30.00")));
        table.loadFrom(answer);
        // Names are upper-cased; the third name slot and the fourth points slot, which the answer
        // lacks, keep what they held.
        assertEquals(Arrays.asList("ACE", "BOB", "NAME"), Arrays.asList(table.names).subList(0, 3));
        assertEquals(Arrays.asList("50.00", "40.00", "30.00", "0.00"), Arrays.asList(table.points).subList(0, 4));
        assertEquals("3rd", table.gradeLabel());
        // A grade with no text of its own, such as 7, is shown as its number.
        table.grade = 7;
        assertEquals("7", table.gradeLabel());
    }
}
