/*
 * Drives the whole game through the Phone harness by pressing keys and waiting for
 * GameCanvas.state, tick and lapCount to reach given values. Each test starts at the main menu and
 * leaves the game back there, because the next test waits for it. The ranking address given at
 * start is a localhost address on port 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4, 5, 7, 11 and 12: a game, its pause, the player's records, music and interruptions. */
public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        // After start, one fire press is made before the first test waits for the main menu.
        Phone.start("http://localhost:1/");
        Phone.press(Phone.FIRE);
    }

    @Before
    public void atTheMainMenu() {
        Phone.waitForMainMenu();
    }

    private static String message() {
        // message is read through the harness's field reader, which takes the class, a null
        // instance and the field name.
        return (String) Phone.field(GameCanvas.class, null, "message");
    }

    /** New game, then fire on the intro text: the first attempt's run-up. */
    private static void newGame() {
        Phone.press(Phone.FIRE);
        // Fire on the first menu item opens state 5, whose first item shows text 1. A second fire
        // starts the first run-up in state 31.
        Phone.waitForState(5, 3000);
        assertEquals(GameCanvas.texts[1], GameCanvas.menuItems[0].caption);
        Phone.press(Phone.FIRE);
        Phone.waitFor("get ready", () -> GameCanvas.state == 31 && GameCanvas.tick > 2, 5000);
    }

    /** Pauses the game and takes "Main menu" in the pause menu. */
    private static void quitToMainMenu() {
        // The right soft key opens the pause menu in state 19, and its second item leads back to
        // the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(19, 3000);
        Phone.choose(2);
        Phone.waitForMainMenu();
    }

    @Test
    public void aGameIsThreeAttemptsThenTheResults() {
        newGame();
        assertEquals(GameCanvas.texts[4], message());
        // 1: four taps, then fire on the swing gauge and fire held in flight.
        Phone.waitForState(34, 20000);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.FIRE);
            Phone.pause(600);
        }
        Phone.waitForState(37, 10000);
        Phone.press(Phone.FIRE);
        Phone.waitForState(44, 10000);
        // keyPressed and keyReleased are called directly so that fire stays held for 1.5 s in
        // flight (state 44).
        GameCanvas.instance.keyPressed(Phone.FIRE);
        Phone.pause(1500);
        GameCanvas.instance.keyReleased(Phone.FIRE);
        Phone.waitFor("the landing", () -> GameCanvas.state == 46 && GameCanvas.tick > 5, 30000);
        int flight = GameCanvas.flights[0];
        assertTrue(flight > 0);
        // The landing message is picked by distance: over 50 gives text 60, over 25 gives text 59,
        // and anything else gives text 58.
        assertEquals(GameCanvas.texts[flight > 50 ? 60 : flight > 25 ? 59 : 58], message());

        // 2: one tap, then the speed runs over.
        Phone.waitFor("the second run-up", () -> GameCanvas.state == 34 && GameCanvas.lapCount == 1, 20000);
        Phone.press(Phone.FIRE);
        // A single tap lets the speed run over, which ends in the fall (state 35) with text 63.
        Phone.waitFor("the fall", () -> GameCanvas.state == 35 && GameCanvas.tick > 15, 10000);
        assertEquals(GameCanvas.texts[63], message());

        // 3: no tap at all.
        Phone.waitFor("the third run-up", () -> GameCanvas.state == 34 && GameCanvas.lapCount == 2, 20000);
        // If there is no tap at all, text 6 is showing once the tick passes 70.
        Phone.waitFor("too late", () -> GameCanvas.tick > 70, 10000);
        assertEquals(GameCanvas.texts[6], message());

        // State 17 shows the results. The two failed attempts score 0, so the total and the ranked
        // line both show the first flight.
        Phone.waitForState(17, 20000);
        assertEquals(0, GameCanvas.flights[1] + GameCanvas.flights[2]);
        assertEquals(flight + ".00 " + GameCanvas.texts[14], GameCanvas.menuItems[1].caption);
        assertEquals("1 " + flight + ".00 " + GameCanvas.texts[14], GameCanvas.menuItems[2].caption);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void aNewBestEntersTheRecordsAndIsOfferedForSubmitting() {
        // The stored best is read back as a whole number by dropping ".00".
        int best = Integer.parseInt(GameStore.playerRecord.points[0].replace(".00", ""));
        // Flights of best+4, 3 and 3 add up to best+10, which beats the stored best and takes its
        // place. The first menu item then offers to submit it.
        Phone.results(best + 4, 3, 3);
        assertEquals("submit", 11, GameCanvas.menuItems[0].style);
        assertEquals((best + 10) + ".00", GameStore.playerRecord.points[0]);
        Phone.press(Phone.FIRE);
        // Fire on the submit item opens state 11, and the right soft key goes back to the main
        // menu.
        Phone.waitForState(11, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMainMenu();

        // A total of 3 does not beat the best. It is kept as the second record and the first item
        // only goes back to the menu.
        Phone.results(1, 1, 1);
        assertEquals("back to the menu", 4, GameCanvas.menuItems[0].style);
        assertEquals("3.00", GameStore.playerRecord.points[1]);
        Phone.press(Phone.FIRE);
        Phone.waitForMainMenu();
        Phone.choose(2);
        // The second main menu item opens the records screen in state 7.
        Phone.waitForState(7, 3000);
        assertEquals(4, GameCanvas.menuItems[0].kind);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void theRightSoftKeyPausesAGame() {
        newGame();
        Phone.waitFor("the run-up", () -> GameCanvas.state == 34 && GameCanvas.tick > 10, 20000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(19, 3000);
        // savedTick keeps the tick at which the game was paused, for comparison once it resumes.
        int tick = GameCanvas.savedTick;
        String[] items = {GameCanvas.texts[64], GameCanvas.texts[65], GameCanvas.texts[66], GameCanvas.texts[19], GameCanvas.texts[20]};
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i], GameCanvas.menuItems[i].caption);

        Phone.press(Phone.FIRE);
        Phone.waitForState(34, 3000);
        // The game must resume close to the saved tick, within 10 ticks, and not start again.
        assertTrue("continues where it was", GameCanvas.tick >= tick && GameCanvas.tick < tick + 10);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(19, 3000);
        for (int item : new int[] {3, 4}) {
            Phone.choose(item);
            // Items 3 and 4 open states 9 and 10. Going back returns to the pause menu with its
            // first item selected.
            Phone.waitForState(item == 3 ? 9 : 10, 3000);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitForState(19, 3000);
            assertEquals(GameCanvas.texts[64], Phone.selected().caption);
        }
        Phone.choose(1);
        // Restart goes back to the first attempt's run-up, with lapCount at 0.
        Phone.waitFor("the restart", () -> GameCanvas.state == 31 && GameCanvas.lapCount == 0, 5000);

        quitToMainMenu();
        assertEquals(GameCanvas.texts[15], GameCanvas.menuItems[0].caption);
    }

    @Test
    public void hideAndShowNotifyPauseAndResumeTheGameAndMusic() {
        newGame();
        Phone.waitFor("the run-up", () -> GameCanvas.state == 34 && GameCanvas.tick > 5, 20000);
        // hideNotify moves the game into state 0 and mutes the music, and the tick stays the same
        // for a whole second.
        GameCanvas.instance.hideNotify();
        assertEquals(0, GameCanvas.state);
        assertTrue(MusicPlayer.muted);
        Phone.pause(200);
        int tick = GameCanvas.tick;
        Phone.pause(1000);
        assertEquals(0, GameCanvas.state);
        assertEquals("the game waits", tick, GameCanvas.tick);

        // showNotify brings back state 34 and unmutes, and the tick moves on again.
        GameCanvas.instance.showNotify();
        assertEquals(34, GameCanvas.state);
        assertFalse(MusicPlayer.muted);
        Phone.pause(500);
        assertTrue("the game goes on", GameCanvas.tick > tick);

        quitToMainMenu();
    }

    private static int playing() {
        // currentTrack is a private Byte, read through the harness.
        return (Byte) Phone.field(MusicPlayer.class, null, "currentTrack");
    }

    @Test
    public void eachStateRequestsItsMusic() throws Exception {
        assertEquals("menu music", 14, MusicPlayer.activeTrack);
        Phone.waitFor("the menu music playing", () -> playing() == 14, 3000);
        // Track 13 is requested with 0 as the second argument and plays over the menu music. When
        // its player sends END_OF_MEDIA, track 14 starts again.
        MusicPlayer.postRequest((byte) 13, (byte) 0);
        Phone.waitFor("the click", () -> playing() == 13, 3000);
        PlayerListener player = (PlayerListener) Phone.field(MusicPlayer.class, null, "instance");
        player.playerUpdate(MusicPlayer.players[13], PlayerListener.END_OF_MEDIA, null);
        Phone.waitFor("the menu music again at its end", () -> playing() == 14, 3000);

        newGame();
        // Starting a game sets activeTrack to -1 and keeps 14 as the paused track.
        assertEquals("the menu music is paused", -1, MusicPlayer.activeTrack);
        assertEquals((byte) 14, Phone.field(MusicPlayer.class, null, "pausedTrack"));
        Phone.waitForState(34, 20000);
        assertNotNull("the countdown's tracks", MusicPlayer.players[9]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the tap sound", () -> playing() == 8, 3000);
        Phone.waitForState(35, 10000);
        // The countdown's player 9 exists during the run-up and is null once the fall (state 35)
        // begins.
        assertNull("released after the run-up", MusicPlayer.players[9]);

        quitToMainMenu();
        assertEquals(14, MusicPlayer.activeTrack);
        // Turning sound off mutes the player. The request made with 1 while muted does not change
        // activeTrack, and turning sound back on resumes track 14.
        GameStore.setSoundEnabled(false);
        assertTrue(MusicPlayer.muted);
        MusicPlayer.postRequest((byte) 13, (byte) 1);
        assertEquals("muted requests are dropped", 14, MusicPlayer.activeTrack);
        GameStore.setSoundEnabled(true);
        assertEquals(14, MusicPlayer.activeTrack);
        Phone.waitFor("the menu music resumed", () -> playing() == 14, 3000);
    }
}
