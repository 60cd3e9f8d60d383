/*
 * Checks GameStore.fetchRanking against a local HttpServer. The server answers every path with the
 * status and body in the static fields and records the request URI. Phone.start points the game at
 * this server, and answer sets the body and then calls fetchRanking. The returned message and the
 * three records show how errors, tables and requests are handled.
 */
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameStore against a server of the test's own that answers fixed bodies. */
public class GameStoreTest {
    private static HttpServer server;
    /**
     * These fields are volatile because the server's handler thread reads status and body and
     * writes request, while the test thread sets them.
     */
    private static volatile int status;
    private static volatile String body;
    private static volatile String request;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound is read back for
        // the game's address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Phone.start("http://localhost:" + server.getAddress().getPort() + "/");
        Phone.press(Phone.RIGHT_SOFT);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void reset() {
        status = 200;
        // An empty nickname and a score of "0.00" make the request a plain view. The "OLD" names
        // show which rows a response has overwritten.
        GameStore.setNickname("");
        GameStore.playerRecord.points[0] = "0.00";
        GameStore.secondaryRecord.names[0] = "OLD";
        GameStore.secondaryRecord.names[2] = "OLD";
        GameStore.tertiaryRecord.names[0] = "OLD";
    }

    private static String answer(String response) {
        body = response;
        return GameStore.fetchRanking();
    }

    @Test
    public void errorCodesAndFailuresBecomeMessages() {
        // Codes 101, 151 and 171 map to texts 53, 54 and 55. Any other code, a code that is not a
        // number, and a non-200 status all give text 78.
        assertEquals(GameCanvas.texts[53], answer("<?xml?>\n<resp><error-code>101</error-code></resp>"));
        assertEquals(GameCanvas.texts[54], answer("<?xml?>\n<resp><error-code>151</error-code></resp>"));
        assertEquals(GameCanvas.texts[55], answer("<?xml?>\n<resp><error-code>171</error-code></resp>"));
        assertEquals(GameCanvas.texts[78], answer("<?xml?>\n<resp><error-code>999</error-code></resp>"));
        assertEquals(GameCanvas.texts[78], answer("<?xml?>\n<resp><error-code>x</error-code></resp>"));
        status = 500;
        assertEquals(GameCanvas.texts[78], answer("<?xml?>\n<resp></resp>"));
        // A failed fetch leaves the ranking tables as they were.
        assertEquals("OLD", GameStore.secondaryRecord.names[0]);
    }

    @Test
    public void theFirstGAndCBlocksFillTheTablesAndBadRowsAreSkipped() {
        long before = System.currentTimeMillis();
        // An empty message means success. Only the first g block and the first c block are read.
        // The row "bad" and the row with a fourth field are skipped without taking a slot.
        assertEquals("", answer("<?xml?>\n<resp><g><n>All</n><gr>2</gr><lr><r>1,50.00,ace</r><r>bad</r>"
                + "<r>2,40.00,bob,extra</r><r>2,30.00,cy</r></lr></g><g><n>More</n><gr>1</gr><lr><r>1,9.00,no</r></lr></g>"
                + "<c><n>Today</n><gr>0</gr><lr><r>1,20.00,dee</r></lr></c></resp>"));
        assertEquals("ACE", GameStore.secondaryRecord.names[0]);
        // Names are stored in upper case. cy lands in slot 1 because the two skipped rows between
        // it and ace were not counted.
        assertEquals("CY", GameStore.secondaryRecord.names[1]);
        assertEquals("30.00", GameStore.secondaryRecord.points[1]);
        assertEquals("the next block's rows stay out", "OLD", GameStore.secondaryRecord.names[2]);
        assertEquals(2, GameStore.secondaryRecord.grade);
        assertEquals("DEE", GameStore.tertiaryRecord.names[0]);
        assertEquals(0, GameStore.tertiaryRecord.grade);
        // A successful fetch sets lastSubmitTime to the time of the fetch.
        assertEquals(true, GameStore.lastSubmitTime >= before);
    }

    @Test
    public void aResponseTagAtTheVeryStartIsRead() {
        // The response tag is still found when the body has no declaration line in front of it.
        assertEquals(GameCanvas.texts[54], answer("<resp><error-code>151</error-code></resp>"));
        assertEquals("", answer("<resp><g><n>All</n><gr>1</gr><lr><r>1,50.00,ace</r></lr></g></resp>"));
        assertEquals("ACE", GameStore.secondaryRecord.names[0]);
    }

    @Test
    public void theRequestViewsOrUploadsByNicknameAndScore() {
        answer("<?xml?>\n<resp></resp>");
        // With no nickname and no score, the request is viewRank with only gn.
        assertEquals("/viewRank?gn=1", request);
        GameStore.setNickname("ACE");
        answer("<?xml?>\n<resp></resp>");
        assertEquals("/viewRank?gn=1&nk=ACE&", request);
        GameStore.playerRecord.points[0] = "42.00";
        answer("<?xml?>\n<resp></resp>");
        // A score other than "0.00" turns the request into uploadScore, which carries a fixed ms
        // value, the nickname and the score.
        assertEquals("/uploadScore?gn=1&ms=5550100&nk=ACE&sc=42.00", request);
    }

    @Test
    public void datesAreDayMonthAndTwoDigitYear() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.MARCH, 5, 12, 0);
        // Dates come out as two-digit day, two-digit month and two-digit year, separated by
        // slashes.
        assertEquals("05/03/26", GameStore.formatDate(day.getTimeInMillis()));
        day.set(2031, Calendar.NOVEMBER, 25, 12, 0);
        assertEquals("25/11/31", GameStore.formatDate(day.getTimeInMillis()));
    }
}
