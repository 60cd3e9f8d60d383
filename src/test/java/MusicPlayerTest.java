/*
 * Checks MusicPlayer's request handling through its statics alone, reading the private
 * requestedTrack and pausedTrack by reflection through Phone.field. Each test starts from the
 * state nothingPlays sets, posts (track, kind) pairs, and asserts activeTrack and the last
 * requested track.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The music requests: switch (1), pause (2), mute and resume. No player thread runs here. */
public class MusicPlayerTest {

    /**
     * The null owner works only because requestedTrack is static; the (byte) casts in the asserts
     * make the expected values Bytes, so assertEquals(Object, Object) can match it.
     */
    private static Object requested() {
        return Phone.field(MusicPlayer.class, null, "requestedTrack");
    }

    @Before
    public void nothingPlays() {
        // Statics outlive each test, so mute, the active track and the last request are reset
        // before every one; posting (0, 0) replaces whatever track an earlier test asked for.
        MusicPlayer.muted = false;
        MusicPlayer.activeTrack = -1;
        MusicPlayer.postRequest((byte) 0, (byte) 0);
    }

    @Test
    public void aSwitchMakesTheTrackActiveOnce() {
        MusicPlayer.postRequest((byte) 14, (byte) 1);
        assertEquals(14, MusicPlayer.activeTrack);
        assertEquals((byte) 14, requested());
        // A kind 0 request for 13 becomes the request, and switching again to 14, which is already
        // active, must leave 13 in place.
        MusicPlayer.postRequest((byte) 13, (byte) 0);
        MusicPlayer.postRequest((byte) 14, (byte) 1);
        assertEquals("the active track is not asked for again", (byte) 13, requested());
    }

    @Test
    public void onlyTheActiveTrackPauses() {
        MusicPlayer.postRequest((byte) 14, (byte) 1);
        // A pause that names 9 while 14 is active changes nothing.
        MusicPlayer.postRequest((byte) 9, (byte) 2);
        assertEquals(14, MusicPlayer.activeTrack);
        MusicPlayer.postRequest((byte) 14, (byte) 2);
        assertEquals(-1, MusicPlayer.activeTrack);
        assertEquals((byte) 14, Phone.field(MusicPlayer.class, null, "pausedTrack"));
    }

    @Test
    public void mutedRequestsAreDroppedAndResumeAsksForTheActiveTrackAgain() {
        MusicPlayer.postRequest((byte) 14, (byte) 1);
        MusicPlayer.postRequest((byte) 13, (byte) 0);
        // While paused, both the switch to 3 and the pause of 14 are dropped, so 14 stays active
        // and 13 stays requested.
        MusicPlayer.pause();
        MusicPlayer.postRequest((byte) 3, (byte) 1);
        MusicPlayer.postRequest((byte) 14, (byte) 2);
        assertEquals(14, MusicPlayer.activeTrack);
        assertEquals((byte) 13, requested());
        MusicPlayer.resume();
        assertEquals(false, MusicPlayer.muted);
        assertEquals(14, MusicPlayer.activeTrack);
        assertEquals((byte) 14, requested());
    }
}
