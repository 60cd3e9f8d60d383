/*
 * Checks that exit asks first, saves, and that the data is read back across two JVMs. The first
 * run uses MicroEmulator's file record store under a unique id. It sets a nickname, a 42 score, a
 * submit time and a tertiary table, cancels exit once and then confirms it. A second JVM starts
 * the game on the same store and prints what it read as one SAVED line, which must match exactly;
 * the store's folder under the home directory is removed afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Jobs 9 and 10: exit asks first, saves, and the next start reads the saved data back. */
public class SavedDataTest {

    @Test
    public void exitAsksThenSavesAndTheNextStartReadsItBack() throws Exception {
        // nanoTime makes the id unique, so no earlier run's records are read.
        String id = "fly-test-" + System.nanoTime();
        File store = new File(System.getProperty("user.home"), ".microemulator/" + id);
        try {
            Phone.start("http://localhost:1/", "--rms", "file", "--id", id);
            // Right soft answers the sound question with no, so the saved soundOn is expected to
            // be false.
            Phone.press(Phone.RIGHT_SOFT);
            GameStore.setNickname("ACE");
            // The check below expects ACE with 42.00 at the top of playerRecord and 0.00 in the
            // next slot.
            GameStore.canSubmit(42);
            GameStore.lastSubmitTime = 1234567890L;
            // Builds the shape loadFrom reads: GR for the grade and two Vectors, one of names and
            // one of points.
            Hashtable table = new Hashtable();
            Vector names = new Vector();
            names.addElement("BOB");
            Vector points = new Vector();
            points.addElement("77.00");
            table.put("GR", Integer.valueOf(3));
            table.put("RK_NAME", names);
            table.put("RK_POINTS", points);
            GameStore.tertiaryRecord.loadFrom(table);

            // Right soft on the main menu asks texts[0] first; a second right soft cancels and
            // leaves state 4, and right soft then fire confirms the exit, which saves.
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(GameCanvas.texts[0], GameCanvas.popup.caption);
            Phone.press(Phone.RIGHT_SOFT);
            assertNull("cancelled", GameCanvas.popup);
            assertEquals(4, GameCanvas.state);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.press(Phone.FIRE);

            // The next start needs a fresh JVM because the game's state lives in statics; it
            // reuses this classpath and runs headless.
            Process next = new ProcessBuilder(Phone.java(),
                    "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                    NextStart.class.getName(), id).redirectErrorStream(true).start();
            String saved = null;
            try (BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()))) {
                // Emulator output is mixed into the stream by redirectErrorStream, so only the
                // SAVED line is kept.
                for (String line; (line = out.readLine()) != null;)
                    if (line.startsWith("SAVED "))
                        saved = line;
            }
            assertEquals("SAVED false ACE 1234567890 ACE 42.00 0.00 BOB 77.00 3", saved);
        } finally {
            // Deletes the deepest paths first so that each folder is empty when it is removed.
            if (store.exists())
                Files.walk(store.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /** The next start, in a JVM of its own: prints what the game read back. */
    public static final class NextStart {
        public static void main(String[] args) throws Exception {
            Phone.start("http://localhost:1/", "--rms", "file", "--id", args[0]);
            // Printed in the order the assertion expects: sound, nickname, submit time,
            // playerRecord's top name and first two scores, then tertiaryRecord's top name, score
            // and grade.
            System.out.println("SAVED " + GameStore.soundOn + " " + GameStore.nickname + " " + GameStore.lastSubmitTime
                    + " " + GameStore.playerRecord.names[0] + " " + GameStore.playerRecord.points[0] + " " + GameStore.playerRecord.points[1]
                    + " " + GameStore.tertiaryRecord.names[0] + " " + GameStore.tertiaryRecord.points[0] + " " + GameStore.tertiaryRecord.grade);
            // Ends the JVM at once, which closes its output so the parent's reader reaches end of
            // stream.
            System.exit(0);
        }
    }
}
