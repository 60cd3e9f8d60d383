/*
 * Runs the game's application lifecycle. The constructor creates the shared GameCanvas, and
 * startApp either starts it on a new thread or, on a resume, restores the saved GameCanvas.state
 * and resumes music. pauseApp saves the state, sets it to 0 and pauses music, and destroyApp saves
 * game data and sets the state to -1.
 */
import javax.microedition.midlet.MIDlet;

// Main MIDlet class
public final class FlyMidlet extends MIDlet {

    // Self reference
    public static FlyMidlet instance;
    public static GameCanvas canvas;
    private int savedValue;

    public FlyMidlet() {
        instance = this;
        canvas = new GameCanvas();
    }

    public final void startApp() {
        // Before the canvas has ever run, this is a first start and the canvas runs on a new
        // thread. The canvas calls startApp again from showNotify, also when it is first shown;
        // only a state of 0, left by pauseApp, makes that a resume.
        if (GameCanvas.state == -2) {
            new Thread(canvas).start();
        } else if (GameCanvas.state == 0) {
            if (GameStore.soundOn) { // reenable music
                MusicPlayer.resume();
            }
            // restore state that was before app was paused
            GameCanvas.state = savedValue;
        }
    }

    public final void pauseApp() {
        // save state and switch to none
        savedValue = GameCanvas.state;
        // The state is set to 0 so that startApp can put savedValue back on resume.
        GameCanvas.state = 0;
        // stop the music
        MusicPlayer.pause();
    }

    public final void destroyApp(boolean unconditional) {
        GameStore.saveData();
        GameCanvas.state = -1;
    }
}
