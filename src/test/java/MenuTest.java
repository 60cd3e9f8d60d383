/*
 * Drives the main menu, the text screens, the options screen and the popup through the Phone
 * harness. Each test waits for the main menu with its first item selected, and returns there at
 * the end. One test holds MusicPlayer's lock and the canvas's lock to stop the state thread at set
 * points. It checks that a state request made while that thread is between a change and its next
 * wait still gets acted on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 3 and 6: the main menu, the text screens and the options, with the menus' rules. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMainMenu();
    }

    @Before
    public void atTheTopOfTheMainMenu() {
        Phone.waitForMainMenu();
    }

    @Test
    public void upAndDownMoveTheSelectionAndTheStatusBarFollows() {
        // UP on the first item and DOWN on the last item leave the selection where it is.
        assertEquals(GameCanvas.texts[15], Phone.selected().caption);
        Phone.press(Phone.UP);
        assertEquals("the first item stays selected", 0, GameCanvas.selectedItem);

        Phone.press(Phone.DOWN);
        assertEquals(GameCanvas.texts[16], Phone.selected().caption);
        assertFalse(GameCanvas.menuItems[0].selected);
        // The status bar is read as three parts joined by "|": text 47, today's date and text 24.
        assertEquals(GameCanvas.texts[47] + "|" + GameStore.formatDate(System.currentTimeMillis()) + "|" + GameCanvas.texts[24],
                Phone.statusBar());

        for (int i = 0; i < 5; i++)
            Phone.press(Phone.DOWN);
        assertEquals("the last item stays selected", GameCanvas.texts[20], Phone.selected().caption);
    }

    @Test
    public void textScreensShowTheHeaderAndWrappedTextThatScrolls() {
        // Each entry holds a main menu item, that screen's header text and its body text.
        int[][] screens = {{1, 16, 2}, {3, 18, 3}, {5, 20, 22}};
        for (int[] screen : screens) {
            Phone.choose(screen[0]);
            assertEquals("<<", GameCanvas.headerItems[0].caption);
            assertEquals(GameCanvas.texts[screen[1]], GameCanvas.headerItems[1].caption);
            MenuItem text = GameCanvas.menuItems[0];
            assertEquals(GameCanvas.texts[screen[2]], text.caption);
            for (String row : (String[]) Phone.field(MenuItem.class, text, "lines"))
                assertTrue(row, text.font.measureWidth(row.trim()) < 148);
            if (screen[0] == 1) {
                assertTrue("the instructions are longer than the screen", text.height > GameCanvas.areaHeight);
                int top = text.y;
                Phone.press(Phone.DOWN);
                // On the instructions screen, which is taller than the area, DOWN scrolls the text
                // up by 50 pixels and UP scrolls it back.
                assertEquals(top - 50, text.y);
                Phone.press(Phone.UP);
                assertEquals(top, text.y);
            }
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitForMainMenu();
        }
    }

    @Test
    public void optionsSwitchTheSoundShowTheNicknameAndTheCredits() {
        GameStore.setNickname("ACE");
        Phone.choose(4);
        // State 9 is the options screen. The nickname is shown in the first field, but selection
        // starts at the sound item and UP cannot reach the field.
        Phone.waitForState(9, 3000);
        assertEquals("ACE", GameCanvas.menuItems[0].editBuffer.toString());
        assertEquals(GameCanvas.texts[31], Phone.selected().caption);
        Phone.press(Phone.UP);
        assertEquals("the nickname cannot be selected", 1, GameCanvas.selectedItem);

        // Each fire on the sound item flips soundOn and the music's mute together, and the caption
        // switches between texts 30 and 31.
        Phone.press(Phone.FIRE);
        assertTrue(GameStore.soundOn);
        assertFalse("the music follows", MusicPlayer.muted);
        assertEquals(GameCanvas.texts[30], Phone.selected().caption);
        Phone.press(Phone.FIRE);
        assertFalse(GameStore.soundOn);
        assertTrue(MusicPlayer.muted);
        assertEquals(GameCanvas.texts[31], Phone.selected().caption);

        Phone.choose(1);
        Phone.waitForState(12, 3000);
        // On the credits screen (state 12), key 49 leads back to the main menu.
        Phone.press(49);
        Phone.waitForMainMenu();
        GameStore.setNickname("");
    }

    private static boolean blockedOn(Thread thread, Object lock) {
        // The thread's lock info gives the identity hash of the monitor it is blocked on. That
        // hash is compared with the hash of the given lock.
        LockInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockInfo();
        return thread.getState() == Thread.State.BLOCKED && info != null && info.getIdentityHashCode() == System.identityHashCode(lock);
    }

    private static boolean transitioning() {
        return (Boolean) Phone.field(GameCanvas.class, null, "transitioning");
    }

    @Test
    public void aRequestMadeBeforeTheStateThreadIsBackInItsWaitIsKept() throws InterruptedException {
        // The state thread is the one whose stack shows a wait call together with a GameCanvas
        // frame.
        Thread stateThread = Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("wait"))
                        && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals("GameCanvas")))
                .findFirst().get().getKey();
        // The change to the main menu asks MusicPlayer for the menu track under its request lock.
        // Holding that lock stops the state thread in the middle of the change, however fast it is.
        Object musicLock = Phone.field(MusicPlayer.class, null, "lock");
        // Unmuting and clearing activeTrack make sure the change to the main menu asks for the
        // menu track, and so takes the music lock.
        MusicPlayer.muted = false;
        MusicPlayer.activeTrack = -1;
        try {
            synchronized (musicLock) {
                // The main menu again, as a key on the credits screen (state 12) asks for it.
                GameCanvas.requestState(2);
                Phone.waitFor("the state thread in the change", () -> blockedOn(stateThread, musicLock), 3000);
                // Holding the canvas's lock keeps the state thread out of its wait once the change
                // is over; waiting on the music lock lets the change go on meanwhile.
                synchronized (GameCanvas.instance) {
                    // wait releases the music lock so the change can finish. The canvas's lock
                    // stays held, so the state thread stops before it can wait again.
                    musicLock.wait(200);
                    Phone.waitFor("the state thread between the change and its wait",
                            () -> !transitioning() && blockedOn(stateThread, GameCanvas.instance), 3000);
                    // This second request arrives while the state thread is outside its wait,
                    // which is the gap this test is about.
                    GameCanvas.requestState(2);
                }
            }
        } finally {
            // The music is muted again, so the later tests run with it muted.
            MusicPlayer.muted = true;
        }
        Phone.waitFor("the request made in the gap", () -> !transitioning(), 3000);
    }

    @Test
    public void popupsTakeFireAndTheRightSoftKey() {
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key opens a popup showing text 0, and the status bar changes to texts 23
        // and 25.
        assertEquals(GameCanvas.texts[0], GameCanvas.popup.caption);
        assertEquals(GameCanvas.texts[23] + "|" + GameStore.formatDate(System.currentTimeMillis()) + "|" + GameCanvas.texts[25],
                Phone.statusBar());
        Phone.press(Phone.DOWN);
        assertEquals("keys other than fire and the soft key leave the popup", 0, GameCanvas.selectedItem);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(null, GameCanvas.popup);
        // Closing the popup with the right soft key leaves playerName set to text 24.
        assertEquals(GameCanvas.texts[24], GameCanvas.playerName);

        Phone.press(Phone.DOWN);
        // Key 53 acts as fire here, so it opens the selected second item in state 6.
        Phone.press(53);
        assertEquals("5 is fire outside a text field", 6, GameCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
    }
}
