// A class to store different music tracks
// and receives and plays requests from other
// clients.
public final class MusicPlayer implements java.lang.Runnable, javax.microedition.media.PlayerListener {

    // Mute sound
    public static boolean muted;
    // Thread reference
    private static Thread playerThread;
    // Last requests made to player
    private static byte requestedTrack = -1;
    /**
     * Request types: 0 replays after end of media, 1 switches to a track, and 2 pauses.
     */
    private static byte requestedMode = 0;
    // Objects used for synchronization
    private static final Object lock = new Object();
    /**
     * Stamps the latest request so that run can tell whether a newer one arrived while it was
     * playing.
     */
    private static long requestTime;
    // Music Player
    public static javax.microedition.media.Player[] players;
    /**
     * Track last started by the player thread.
     */
    private static byte currentTrack = -1;
    /**
     * Track the game wants playing. It is -1 when none is wanted or the track has been paused.
     */
    public static byte activeTrack = -1;
    /**
     * A paused track ignores type 0 replays until a type 1 request clears this.
     */
    private static byte pausedTrack = -1;
    // Singleton reference to class only instance
    private static final MusicPlayer instance = new MusicPlayer();

    // Hide constructor
    private MusicPlayer() {
    }

    /**
     * Runs on the player thread. Under the instance lock it decides which track to stop and which
     * to start, and it calls the players outside the lock. A request for the paused track is
     * ignored unless it is type 1.
     */
    private static void playTrack(byte track, byte request) {
        try {
            byte stopIndex = -1;
            byte playIndex = -1;

            // Music is playing and user didn't chose to stop
            // the current track.
            synchronized (instance) {
                if (track != pausedTrack || request == 1) {
                    // Stop previous sound
                    stopIndex = currentTrack;
                    // Play next sound
                    currentTrack = track;
                    playIndex = currentTrack;
                    // Clear paused sound
                    if (request == 1) {
                        pausedTrack = -1;
                    }
                }
            }

            // Stop the track
            if (stopIndex != -1) {
                if (players[stopIndex] != null && players[stopIndex].getState() != 0 /*CLOSED*/) {
                    try {
                        players[stopIndex].stop();
                    } catch (Exception e) {
                    }
                }
            }
            // Play the track
            if (playIndex != -1) {
                try {
                    // Each call has its own try, so a failed rewind still lets start run.
                    // Rewinding to 0 makes a replay begin from the start.
                    players[playIndex].setMediaTime(0);
                } catch (Exception e) {
                }
                try {
                    players[playIndex].start();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Players call this for media events. End of media posts the active track again as type 0,
     * which loops it forever. A stop event clears any paused marker and does not replay.
     */
    public final void playerUpdate(javax.microedition.media.Player player, String event, Object eventData) {
        // event & eventData can be -> endOfMedia & duration (long) | stopped & mediaTime (long) | error & null | started & mediaTime (long)
        if (event == javax.microedition.media.PlayerListener.STOPPED || event == javax.microedition.media.PlayerListener.END_OF_MEDIA) {

            // Replay the media forever
            boolean canReplay = true;
            byte index;
            // This is the same object as instance, so it shares the lock with playTrack and pause.
            synchronized (this) {
                index = activeTrack;
                if (event == javax.microedition.media.PlayerListener.STOPPED) {
                    if (pausedTrack != -1) {
                        pausedTrack = -1;
                    }
                    canReplay = false;
                }
            }

            // Replay the track for ever
            if (index != -1 && canReplay) {
                MusicPlayer.postRequest(index, (byte) 0);
            }
        }
    }

    /**
     * Records a request and wakes the player thread. Only the latest is kept: a second request
     * posted before the thread wakes replaces the first. While muted, every request is dropped,
     * pauses included.
     */
    public static void postRequest(byte index, byte requestType) {
        // Do nothing, sound is disabled
        if (muted) {
            return;
        }

        //  Pause the track
        // ------------------------------------------------------------------------
        if (requestType == 2) {
            synchronized (instance) {
                if (index == activeTrack) {
                    pausedTrack = index;
                    activeTrack = -1;
                    // The player is stopped here only if the paused track is the one actually
                    // playing. Its stop event reaches playerUpdate, which does not replay it.
                    if (currentTrack == pausedTrack) {
                        try {
                            players[currentTrack].stop();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return;
        }

        // The requested track is the current playing
        // one, do not load a copy of the track into queue
        // ------------------------------------------------------------------------
        if (requestType == 1) {
            // A repeated type 1 request for the active track does nothing, so the track is not
            // restarted.
            if (activeTrack == index) {
                return;
            }
            // Set current active track
            activeTrack = index;
        }

        // Do request
        // ------------------------------------------------------------------------
        synchronized (lock) {
            // Save request time
            requestedTrack = index;
            requestedMode = requestType;
            requestTime = System.currentTimeMillis();
            // Notify the player thread
            lock.notify();
        }
    }

    /**
     * Starts a thread only when none is recorded. After shutdown clears the reference, a new one
     * can be started.
     */
    public static void startThread() {
        // Create the private player thread
        if (playerThread == null) {
            playerThread = new Thread(instance);
            playerThread.start();
        }
    }

    public static void shutdown() {
        pause();
        // Clearing playerThread ends run's loop after its current pass. A thread blocked in wait
        // stays there until the next notify.
        playerThread = null;
    }

    public static void pause() {
        // Setting muted makes postRequest drop everything until resume clears it.
        muted = true;
        synchronized (instance) {
            // Stop the sound that is currently playing
            if (currentTrack != -1) {
                try {
                    players[currentTrack].stop();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * activeTrack is cleared before posting because postRequest ignores a type 1 request for the
     * track that is already active.
     */
    public static void resume() {
        muted = false;
        if (activeTrack != -1) {
            byte backup = activeTrack;
            activeTrack = -1;
            MusicPlayer.postRequest(backup, (byte) 1);
        }
    }

    /**
     * Builds a MIDI player for a slot only when that slot is empty. The players array must already
     * have room for index. Volume is set to 50 of 100, and the shared listener is added so that
     * end of media loops the track.
     */
    public static void loadTrack(byte index, byte[] buffer) {
        if (players[index] == null) {
            try {
                players[index] = javax.microedition.media.Manager.createPlayer(new java.io.ByteArrayInputStream(buffer), "audio/midi");
                players[index].realize();
                players[index].prefetch();
                ((javax.microedition.media.control.VolumeControl) players[index].getControl("javax.microedition.media.control.VolumeControl")).setLevel(50);
                // Add a player listener to replay the music
                players[index].addPlayerListener(MusicPlayer.instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is removed before the player is stopped, released and closed. The slot is
     * cleared even if one of these calls throws.
     */
    public static void unloadTrack(byte index) {
        if (players[index] != null) {
            try {
                // Remove the player listener that replays the music
                players[index].removePlayerListener(MusicPlayer.instance);
                players[index].stop();
                players[index].deallocate();
                players[index].close();
            } catch (Exception e) {
            }
            players[index] = null;
        }
    }

    /**
     * Player-thread loop. It waits for a pending request, copies it under the lock and plays it
     * outside the lock. The request is cleared only if its time is unchanged, so a request posted
     * during playTrack is handled on the next pass.
     */
    public final void run() {
        byte index;
        byte mode;
        long time;

        while (playerThread == Thread.currentThread()) {
            try {
                // Wait for Track number
                synchronized (lock) {
                    // An if is enough here because index is checked below, so a wake-up with no
                    // request plays nothing.
                    if (requestedTrack == -1) {
                        lock.wait();
                    }
                    index = requestedTrack;
                    mode = requestedMode;
                    time = requestTime;
                }

                // Play the selected track
                if (index > -1) {
                    playTrack(index, mode);
                    synchronized (lock) {
                        // Clear the request unless a newer one
                        // arrived while playing
                        if (requestTime == time) {
                            requestedTrack = -1;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
