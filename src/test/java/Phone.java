import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts FlyMidlet headless in MicroEmulator, in this JVM, and drives it with key codes as a player
 * would. The game keeps its state in statics, so each test class gets its own JVM (see the pom).
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3;

    private Phone() {
    }

    /** Launches the MIDlet with the ranking server at baseUrl; more MicroEmulator options may follow. */
    static void launch(String baseUrl, String... options) throws IOException {
        File jad = File.createTempFile("fly", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-1: FlyMidlet,,FlyMidlet\nMIDlet-Name: FlyMidlet\nMIDlet-Vendor: test\n"
                    + "MIDlet-Version: 1.0\nBASE_URL: " + baseUrl + "\nGAME_ID: 1\nMSISDN: 5550100\n");
        }
        String[] args = new String[options.length + 5];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(new String[] {"--appclassloader", "system", "FlyMidlet", "--propertiesjad", jad.getPath()},
                0, args, options.length, 5);
        Headless.main(args);
    }

    /** Launches the MIDlet and waits for the sound question over the main menu. */
    static void start(String baseUrl, String... options) throws IOException {
        launch(baseUrl, options);
        waitFor("the sound question", () -> GameCanvas.state == 4 && GameCanvas.popup != null, 30000);
    }

    /** Starts the MIDlet with no ranking server and answers the sound question with no. */
    static void startAtMainMenu() throws IOException {
        start("http://localhost:1/");
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> GameCanvas.popup == null, 5000);
    }

    /** Waits for the main menu of a game that is over ("New game" first, no popup), then selects its top. */
    static void waitForMainMenu() {
        waitFor("the main menu", () -> GameCanvas.state < 30 && GameCanvas.popup == null
                && GameCanvas.menuItems != null && GameCanvas.texts[15].equals(GameCanvas.menuItems[0].caption), 5000);
        while (GameCanvas.selectedItem > 0)
            press(UP);
    }

    /** This JVM's java command, for a process of its own. */
    static String java() {
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }

    static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
        pause(200);
    }

    /** Moves the menu's selection down by item places and presses fire on it. */
    static void choose(int item) {
        for (int i = 0; i < item; i++)
            press(DOWN);
        press(FIRE);
    }

    /** Ends a game with the given flights, as the third attempt's end does, and shows the results. */
    static void results(int first, int second, int third) {
        GameCanvas.flights[0] = first;
        GameCanvas.flights[1] = second;
        GameCanvas.flights[2] = third;
        GameCanvas.requestState(17);
        waitForState(17, 3000);
    }

    /** Presses a digit key the given number of times in quick succession, as multi-tap wants. */
    static void tap(int digit, int times) {
        for (int i = 0; i < times; i++) {
            GameCanvas.instance.keyPressed(48 + digit);
            pause(50);
        }
        pause(600);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.state + ")");
            pause(10);
        }
    }

    static void waitForState(int state, long millis) {
        waitFor("state " + state, () -> GameCanvas.state == state, millis);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The menu item that has the selection. */
    static MenuItem selected() {
        return GameCanvas.menuItems[GameCanvas.selectedItem];
    }

    /** What a wrapped text item shows, its rows joined by spaces. */
    static String shown(MenuItem item) {
        return String.join(" ", (String[]) field(MenuItem.class, item, "lines"));
    }

    /** The three parts of the status bar: left label, date, right label. */
    static String statusBar() {
        MenuItem[] bar = GameCanvas.statusItems;
        return shown(bar[0]) + "|" + shown(bar[1]) + "|" + shown(bar[2]);
    }

    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The colour (RRGGBB) of a pixel of the game's screen, painted on MicroEmulator's event thread. */
    static int pixel(int x, int y) {
        Image image = Image.createImage(176, 208);
        CountDownLatch painted = new CountDownLatch(1);
        Display.getDisplay(FlyMidlet.instance).callSerially(() -> {
            GameCanvas.instance.paint(image.getGraphics());
            painted.countDown();
        });
        try {
            painted.await();
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
