/*
 * Launches the game with no ranking server and follows the start screens by state, tick count and
 * painted pixels, up to the sound question over the main menu. Fire there must turn sound on and
 * start track 14.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the start, from the logo to the sound question over the main menu. */
public class StartTest {

    @Test
    public void logoThenTitleWithLoadingBarThenSoundQuestionOverTheMenu() throws Exception {
        Phone.launch("http://localhost:1/");
        // State 1 with tick above 2 means frames are being painted; the logo's centre pixel is
        // white.
        Phone.waitFor("the loading screen", () -> GameCanvas.state == 1 && GameCanvas.tick > 2, 10000);
        assertEquals("image 2, the logo", 0xFFFFFF, Phone.pixel(88, 100));
        Phone.waitFor("the title", () -> GameCanvas.tick > 60, 10000);
        // After tick 60 the centre shows the title's colour, and the bottom-left pixel shows the
        // black loading bar.
        assertEquals("image 1, the title", 0x87CEEB, Phone.pixel(88, 100));
        assertEquals("the LOADING bar", 0x000000, Phone.pixel(1, 206));

        Phone.waitFor("the sound question", () -> GameCanvas.popup != null, 20000);
        assertEquals(4, GameCanvas.state);
        assertEquals(GameCanvas.texts[67], GameCanvas.popup.caption);
        assertEquals(GameCanvas.texts[15], GameCanvas.menuItems[0].caption);
        // The status bar's left and right labels are texts[45] and texts[46].
        assertTrue(Phone.statusBar().startsWith(GameCanvas.texts[45] + "|"));
        assertTrue(Phone.statusBar().endsWith("|" + GameCanvas.texts[46]));

        Phone.press(Phone.FIRE);
        assertNull(GameCanvas.popup);
        assertTrue(GameStore.soundOn);
        assertEquals("the menu music", 14, MusicPlayer.activeTrack);
    }
}
