/*
 * Runs the whole online ranking flow in the emulated game against RankingServer, started as a
 * separate java process on a free port. start() picks the port, launches the server and the
 * MIDlet, answers the sound question, then polls viewRank until the server replies. The single
 * test drives the nickname screen with key presses and checks the popups, GameStore's records and
 * the status bar, then kills the server to see the failure popup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: the online ranking, against the ranking server stand-in in stubs/ranking. */
public class RankingTest {
    private static Process server;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 gets a free port from the system; the socket is closed again so that the
        // server process can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs RankingServer.java as a single-file source program with the chosen port; inheritIO
        // puts its output in the test log.
        server = new ProcessBuilder(Phone.java(),
                "stubs/ranking/RankingServer.java", String.valueOf(port)).inheritIO().start();
        Phone.start("http://localhost:" + port + "/");
        // Right soft answers the sound question with no, as Phone.startAtMainMenu does.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the server", RankingTest::serverUp, 20000);
    }

    private static boolean serverUp() {
        // Any successful open counts as up; the stream is only closed, never read.
        try (InputStream in = get("viewRank?gn=1")) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static InputStream get(String request) throws Exception {
        return new URL("http://localhost:" + port + "/" + request).openStream();
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    private static String popup() {
        return GameCanvas.popup == null ? null : GameCanvas.popup.caption;
    }

    /** Types a nickname on the nickname screen and submits it; a new name is confirmed. */
    private static void submit() {
        // The entry one place below the name field submits it; when texts[44] pops up to confirm a
        // new name, fire accepts it.
        Phone.choose(1);
        if (GameCanvas.texts[44].equals(popup()))
            Phone.press(Phone.FIRE);
    }

    @Test
    public void aNewBestIsSubmittedUnderATypedNicknameAndTheRankingUpdated() throws Exception {
        get("uploadScore?gn=1&ms=111&nk=TAKEN&sc=5.00").close();
        GameStore.setNickname("");
        // A finished game whose total beats the records: the results offer to submit it.
        Phone.results(20, 22, 0);
        // Flights 20 + 22 + 0 give the 42.00 checked later; fire accepts the offer, and state 11
        // is the nickname screen.
        Phone.press(Phone.FIRE);
        Phone.waitForState(11, 3000);
        MenuItem name = Phone.selected();
        assertEquals("", name.editBuffer.toString());

        submit();
        assertEquals("an empty name is refused", GameCanvas.texts[56], popup());
        // Right soft closes the refusal, and up moves the selection back from the submit entry to
        // the name field.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP);

        // Each tap call ends with a 600 ms gap before the next key, so consecutive calls on the
        // same digit give separate letters.
        Phone.tap(8, 1);  // T
        Phone.tap(2, 1);  // A
        Phone.tap(2, 2);  // A, then B in its place
        Phone.tap(5, 2);  // K
        Phone.tap(3, 2);  // E
        Phone.tap(3, 3);  // F
        assertEquals("TABKEF", name.editBuffer.toString());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.tap(5, 2);
        Phone.tap(3, 2);
        Phone.tap(6, 2);
        assertEquals("TAKEN", name.editBuffer.toString());
        submit();
        // The server refuses TAKEN for this MSISDN; the popup is texts[54], and GameStore stores
        // no nickname.
        assertEquals("the name is another phone's", GameCanvas.texts[54], popup());
        assertEquals("", GameStore.nickname);
        Phone.press(Phone.RIGHT_SOFT);

        Phone.press(Phone.UP);
        // Each tap of 9 gives W, but the buffer holds at most eight letters, so only three fit
        // after TAKEN.
        for (int i = 0; i < 8; i++)
            Phone.tap(9, 1);
        assertEquals("at most 8 letters", "TAKENWWW", name.editBuffer.toString());
        submit();
        // State 7 is the ranking screen that follows a successful upload.
        Phone.waitForState(7, 5000);
        assertNull(popup());
        assertEquals("TAKENWWW", GameStore.nickname);
        assertEquals("TAKENWWW", GameStore.secondaryRecord.names[0]);
        assertEquals("42.00", GameStore.secondaryRecord.points[0]);
        assertEquals("TAKEN", GameStore.tertiaryRecord.names[1]);
        assertEquals(1, GameStore.secondaryRecord.grade);
        // Kept so the check below can show that the update moves lastSubmitTime forward.
        long submitted = GameStore.lastSubmitTime;
        assertTrue(submitted > 0);
        assertTrue(Phone.statusBar().startsWith(GameCanvas.texts[62] + "|"));

        // "Update" on the ranking screen fetches the tables again.
        get("uploadScore?gn=1&ms=222&nk=LEADER&sc=90.00").close();
        Phone.pause(20);
        // Fire on the ranking screen fetches the tables again; LEADER at 90.00 now heads them, and
        // this phone's grade drops to 2.
        Phone.press(Phone.FIRE);
        assertEquals("LEADER", GameStore.secondaryRecord.names[0]);
        assertEquals(2, GameStore.secondaryRecord.grade);
        assertTrue(GameStore.lastSubmitTime > submitted);

        // With the server gone and waited for, the next update fails: texts[78] pops up, right
        // soft dismisses it, and the game stays in state 7.
        server.destroy();
        server.waitFor();
        Phone.press(Phone.FIRE);
        assertEquals("no server", GameCanvas.texts[78], popup());
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(popup());
        assertEquals(7, GameCanvas.state);
    }
}
