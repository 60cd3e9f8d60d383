/*
 * Runs a player sprite's per-frame collision response, motion and drawing, using static state held
 * in GameCanvas. triggerCollision looks for the first object whose box touches the player box. It
 * then sets bit flags in drawMode, records the lastObject and lastSpawn indices, and picks a level
 * in flightLevel for update to act on. update ticks comboCount as a timer, steps each active mode
 * until its bit clears, and turns flightLevel/10 into sub-pixel motion of groundX and groundY.
 * addPower raises flightLevel from outside, render picks the sprite and frame from the same flags,
 * and MusicPlayer.postRequest gets a sound request at most transitions.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {

    /**
     * Finds the first object touching the player and switches drawMode, the level and the sound to
     * match its type. It leaves all state as it was when nothing touches or when a 0x10 or 0x20
     * mode is running.
     */
    public static final void triggerCollision() {

        // Check collisions
        int i;
        for (i = 0; i < GameCanvas.objectCount; i++) {
            // Skipping the object handled last stops it from retriggering on every frame while the
            // boxes still overlap.
            if (GameCanvas.lastObject == i) {
                continue;
            }

            int x = GameCanvas.objectX[i];
            int y = GameCanvas.objectY[i];
            int w, h;
            // A negative objectFrame marks a still image sized by its Image, while other objects
            // take their size from the widths and heights tables.
            if (GameCanvas.objectFrame[i] < 0) {
                Image img = GameCanvas.images[GameCanvas.objectTypes[i]];
                if (img != null) {
                    w = img.getWidth();
                    h = img.getHeight();
                } else {
                    // With no image, all four corners tested by overlaps collapse to the single
                    // point (x, y).
                    w = h = 0;
                }
            } else {
                w = GameCanvas.widths[GameCanvas.objectTypes[i]];
                h = GameCanvas.heights[GameCanvas.objectTypes[i]];
            }
            if (overlaps(x, y, w, h)) {
                // Breaking keeps i at the hit index; a full loop leaves i equal to objectCount,
                // which the next test reads as no hit.
                break;
            }
        }

        if (i == GameCanvas.objectCount || (GameCanvas.drawMode & 0x10) > 0 || (GameCanvas.drawMode & 0x20) > 0) {
            return;
        }

        // Reset combos, apply effects
        if (GameCanvas.drawMode != 0) {
            GameCanvas.multiplier = 1;
            if ((GameCanvas.drawMode & 4) > 0) MusicPlayer.postRequest((byte) 6, (byte) 2);
            if ((GameCanvas.drawMode & (0x80 | 0x40)) > 0) MusicPlayer.postRequest((byte) 16, (byte) 2);
        }
        GameCanvas.comboCount = 0;
        GameCanvas.bonusCount = GameCanvas.bonus = 0;

        // Recorded before the type switch so that every later frame skips this object, unless a
        // branch clears it again.
        GameCanvas.lastObject = i;
        if (GameCanvas.objectFrame[i] < 0) {
            switch (GameCanvas.objectTypes[i]) {
                case 13:
                    GameCanvas.drawMode = 0x82;
                    // Mode 0x80 ties the object to the player; update copies groundX into
                    // objectX[lastSpawn] each frame.
                    GameCanvas.groundX = GameCanvas.objectX[i];
                    setLevel((byte) 2);
                    GameCanvas.lastSpawn = i;
                    MusicPlayer.postRequest((byte) 16, (byte) 1);
                    return;
                case 14:
                    GameCanvas.multiplier = 1;
                    // Type 14 engages only when the player's bottom edge is within 5 pixels of the
                    // object's top. For example, groundY 100, height 20 and objectY 118 give 2, so
                    // it engages. Otherwise lastObject is cleared so the test runs again next
                    // frame.
                    if (Math.abs(GameCanvas.groundY + GameCanvas.sprites[5].getHeight() - GameCanvas.objectY[i]) > 5) {
                        GameCanvas.lastObject = -1;
                        return;
                    }
                    GameCanvas.drawMode = 0x42;
                    setLevel((byte) 2);
                    GameCanvas.lastSpawn = i;
                    MusicPlayer.postRequest((byte) 16, (byte) 1);
                    return;
                case 15:
                    GameCanvas.multiplier = 2;
                    GameCanvas.drawMode = 0;
                    // The next index wraps to 0 after the last object. fillTrack runs when that
                    // next object lies left of this one, and then this object's X is zeroed.
                    if (GameCanvas.objectX[(i + 1 < GameCanvas.objectCount) ? i + 1 : 0] < GameCanvas.objectX[i]) {
                        GameCanvas.fillTrack();
                    }
                    GameCanvas.objectX[i] = 0;
                    MusicPlayer.postRequest((byte) 7, (byte) 0);
                    return;

                case 16:
                    GameCanvas.drawMode = 0x4;
                    if (GameCanvas.objectX[(i + 1 < GameCanvas.objectCount) ? i + 1 : 0] < GameCanvas.objectX[i]) {
                        GameCanvas.fillTrack();
                    }
                    GameCanvas.objectX[i] = 0;
                    setLevel((byte) 2);
                    GameCanvas.bonus = 0;
                    MusicPlayer.postRequest((byte) 6, (byte) 1);
                    break;
            }
        } else {
            switch (GameCanvas.objectTypes[i]) {
                case 7:
                    // bonusCount 25 makes update lift groundY by one pixel per frame for the next
                    // 25 frames, skipping normal motion meanwhile.
                    GameCanvas.bonusCount = 25;
                    GameCanvas.drawMode = 0x100;
                    GameCanvas.lastSpawn = i;
                    setLevel((byte) 4);
                    MusicPlayer.postRequest((byte) 2, (byte) 0);
                    return;

                case 9:
                    GameCanvas.multiplier = 1;
                    GameCanvas.drawMode = 0x10;
                    setLevel((byte) -1);
                    // frameIndex 0 starts the sprite-14 animation that update steps every fourth
                    // frame while mode 0x10 is set.
                    GameCanvas.spawnObject(i);
                    GameCanvas.frameIndex = 0;
                    MusicPlayer.postRequest((GameCanvas.objectTypes[i] == 9) ? (byte) 5 : (byte) 4, (byte) 0);
                    return;

                case 10:
                    GameCanvas.multiplier = 1;
                    GameCanvas.drawMode = 0x10;
                    setLevel((byte) -1);
                    GameCanvas.spawnObject(i);
                    GameCanvas.frameIndex = 0;
                    MusicPlayer.postRequest((GameCanvas.objectTypes[i] == 9) ? (byte) 5 : (byte) 4, (byte) 0);
                    return;

                case 11:
                    // Jumps the object to its last frame. bonus = multiplier * 25 then holds level 4
                    // in update for that many frames before the multiplier is reset.
                    GameCanvas.objectFrame[i] = GameCanvas.frameCounts[GameCanvas.objectTypes[i]] - 1;
                    GameCanvas.bonus = GameCanvas.multiplier * 25;
                    GameCanvas.drawMode = 0;
                    GameCanvas.animTick = 0;
                    GameCanvas.multiplier = 1;
                    MusicPlayer.postRequest((byte) 3, (byte) 0);
                    return;

                case 12:
                    GameCanvas.drawMode = 0x8;
                    GameCanvas.bonus = GameCanvas.multiplier * 25;
                    GameCanvas.multiplier = 1;
                    MusicPlayer.postRequest((byte) 1, (byte) 0);
                    return;
            }
        }
    }

    /**
     * True when any corner of the given box lies inside the player box. Only corners are tested,
     * so the result depends on which box holds which.
     */
    private static boolean overlaps(int x, int y, int w, int h) {
        if (containsPoint(x, y)
                || containsPoint(x + w, y + h)
                || containsPoint(x + w, y)
                || containsPoint(x, y + h)) {
            return true;
        } else {
            return false;
        }
    }

    private static final boolean containsPoint(int x, int y) {
        // The comparisons are strict, so a corner lying exactly on an edge of the player box does
        // not count.
        if (GameCanvas.groundX < x && x < GameCanvas.groundX + GameCanvas.widths[5]
                && GameCanvas.groundY < y && y < GameCanvas.groundY + GameCanvas.sprites[5].getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raises flightLevel by ratio, capped at 50, and costs 40 of powerLeft per call. It
     * does nothing in modes 0x4, 0x8, 0x10 and 0x20. In mode 0x40 it first ends that mode. In mode
     * 0x80 it only moves the timer forward.
     */
    public static final void addPower(byte ratio) {
        if ((GameCanvas.drawMode & 0x4) > 0 || (GameCanvas.drawMode & 0x8) > 0 || (GameCanvas.drawMode & 0x20) > 0 || (GameCanvas.drawMode & 0x10) > 0) {
            return;
        }

        GameCanvas.powerLeft -= 40;
        if ((GameCanvas.drawMode & 0x40) > 0) {
            GameCanvas.drawMode &= ~0x40;
            GameCanvas.drawMode &= ~0x2;
            GameCanvas.bonus = 25;
            MusicPlayer.postRequest((byte) 16, (byte) 2);

        } else if ((GameCanvas.drawMode & 0x80) > 0) {
            // update ends mode 0x80 once comboCount passes multiplier * 40. With multiplier 1, a
            // timer at 10 jumps to 35 and the mode ends six frames later.
            if (GameCanvas.comboCount < GameCanvas.multiplier * 7 * 5) {
                GameCanvas.comboCount = GameCanvas.multiplier * 7 * 5;
            }
            return;
        }
        // The cap keeps the level at 5 or below. For example, phase 45 with ratio 8 fails 45 < 42
        // and is set to 50 rather than 53.
        if (GameCanvas.flightLevel < 50 - ratio) {
            GameCanvas.flightLevel += ratio;
        } else {
            GameCanvas.flightLevel = 50;
        }
        // Resets the growing vertical term that level 0 adds in update.
        GameCanvas.fallSteps = 0;

    }

    /**
     * Storing next * 10 lets update recover next with flightLevel / 10; -1 becomes -10, which maps
     * to the stop case.
     */
    public static void setLevel(byte next) {
        GameCanvas.flightLevel = (byte) (next * 10);
    }

    public static void update() {

        // Acts as the shared frame timer for every mode. The test comboCount % 4 > 2 is true only
        // when the remainder is 3, so those branches step once every four frames.
        GameCanvas.comboCount++;
        if ((GameCanvas.drawMode & 0x2) > 0 && GameCanvas.comboCount % 4 > 2) {
            if (++GameCanvas.frameIndex >= GameCanvas.frameCounts[13]) {
                GameCanvas.frameIndex = 0;
            }
        }
        if ((GameCanvas.drawMode & 0x80) > 0) {
            GameCanvas.objectX[GameCanvas.lastSpawn] = GameCanvas.groundX;
            // The carry lasts multiplier * 40 frames after the hit reset comboCount to 0.
            if (GameCanvas.comboCount > GameCanvas.multiplier * 40) {
                GameCanvas.drawMode &= ~0x80;
                GameCanvas.drawMode &= ~0x2;
                GameCanvas.multiplier = 1;
                GameCanvas.bonus = 25;
                MusicPlayer.postRequest((byte) 16, (byte) 2);

            }
        } else if ((GameCanvas.drawMode & 0x40) > 0) {
            int i = GameCanvas.lastSpawn;
            Image img = GameCanvas.images[GameCanvas.objectTypes[i]];
            // Mode 0x40 lasts only while the player still overlaps the object, or ends at once if
            // the object has no image.
            if (img == null || !overlaps(GameCanvas.objectX[i], GameCanvas.objectY[i], img.getWidth(), img.getHeight())) {
                GameCanvas.drawMode &= ~0x40;
                GameCanvas.drawMode &= ~0x2;
                GameCanvas.bonus = 25;
                MusicPlayer.postRequest((byte) 16, (byte) 2);

            }
        } else if ((GameCanvas.drawMode & 0x100) > 0) {
            // Plays the frames of sprite 7 and then sprite 8 as one sequence. Past the first set
            // it lifts groundY by multiplier times half the sprite-8 height each frame and returns
            // before normal motion.
            if (GameCanvas.objectFrame[GameCanvas.lastSpawn] < GameCanvas.frameCounts[7] + GameCanvas.frameCounts[8] - 1) {
                GameCanvas.objectFrame[GameCanvas.lastSpawn]++;
                if (GameCanvas.objectFrame[GameCanvas.lastSpawn] > GameCanvas.frameCounts[7] && GameCanvas.sprites[8] != null) {
                    GameCanvas.groundY -= GameCanvas.multiplier * (GameCanvas.sprites[8].getHeight() >> 1);
                    return;
                }
            } else {
                GameCanvas.drawMode &= ~0x100;
                GameCanvas.multiplier = 1;
                GameCanvas.bonus = 25;
                GameCanvas.bonusCount = 0;
            }

        } else if ((GameCanvas.drawMode & 0x8) > 0 && GameCanvas.comboCount % 4 > 2) {
            if (GameCanvas.comboCount > GameCanvas.multiplier * 12) {
                GameCanvas.multiplier = 1;
                GameCanvas.drawMode &= ~0x8;
                GameCanvas.bonus = 25;
            }
        } else if ((GameCanvas.drawMode & 0x4) > 0 && GameCanvas.comboCount % 4 > 2) {
            if (GameCanvas.comboCount < GameCanvas.multiplier * 36) {
                if (++GameCanvas.frameIndex >= GameCanvas.frameCounts[15]) {
                    GameCanvas.frameIndex = 0;
                }
            } else {
                GameCanvas.multiplier = 1;
                GameCanvas.drawMode &= ~0x4;
                MusicPlayer.postRequest((byte) 6, (byte) 2);
                GameCanvas.bonus = 25;
            }
        } else if ((GameCanvas.drawMode & 0x1) > 0) {
            if (GameCanvas.comboCount > 3) {
                GameCanvas.drawMode &= ~0x1;
            }

        } else if ((GameCanvas.drawMode & 0x20) > 0 || (GameCanvas.drawMode & 0x10) > 0) {
            if (GameCanvas.comboCount % 4 > 2) {
                GameCanvas.comboCount = 0;
                if (GameCanvas.frameIndex >= 0) {
                    GameCanvas.frameIndex++;
                } else if ((GameCanvas.flightLevel / 10 == 2 && GameCanvas.objectX[GameCanvas.lastSpawn] <= GameCanvas.groundX) || (GameCanvas.flightLevel / 10 == 6 && GameCanvas.objectX[GameCanvas.lastSpawn] >= GameCanvas.groundX)) {
                    GameCanvas.drawMode = 0x20;
                    GameCanvas.comboCount = 0;
                    GameCanvas.frameIndex = 0;
                    setLevel((byte) -1);
                }
                // Once sprite 14's frames run out, mode 0x20 returns to normal and marks lastSpawn
                // as handled so it is not hit again at once. Mode 0x10 instead parks at -1 and
                // heads toward the object: level 2 if the object is to the right, level 6 if not.
                if (GameCanvas.frameIndex >= GameCanvas.frameCounts[14]) {
                    if ((GameCanvas.drawMode & 0x20) > 0) {
                        GameCanvas.frameIndex = 0;
                        GameCanvas.drawMode = 0;
                        GameCanvas.bonus = 25;
                        GameCanvas.lastObject = GameCanvas.lastSpawn;
                    } else {
                        GameCanvas.frameIndex = -1;
                        setLevel((GameCanvas.objectX[GameCanvas.lastSpawn] > GameCanvas.groundX) ? (byte) 2 : (byte) 6);
                    }
                }
            }
        }
        // During the type-7 lift, the frame's motion is one pixel up and nothing else.
        if (GameCanvas.bonusCount > 0) {

            GameCanvas.groundY--;
            GameCanvas.bonusCount--;
            return;
        }
        // In states 41 to 44, with none of the listed modes active, the level decays by 2 per
        // frame down to 0.
        if (GameCanvas.state > 40 && GameCanvas.state < 45 && (GameCanvas.drawMode & 0x4) == 0 && (GameCanvas.drawMode & 0x20) == 0 && (GameCanvas.drawMode & 0x10) == 0
                && (GameCanvas.drawMode & 0x40) == 0 && (GameCanvas.drawMode & 0x80) == 0 && (GameCanvas.drawMode & 0x1) == 0) {
            GameCanvas.flightLevel -= 0x2;
            if (GameCanvas.flightLevel < 0) {
                GameCanvas.flightLevel = 0;
            }

        }

        // Keeps the level at 4 for as many frames as bonus holds, which holds flightLevel at 40
        // regardless of the decay above.
        if (GameCanvas.bonus > 0) {
            setLevel((byte) 4);
            GameCanvas.bonus--;
        }
        // Each level adds horizontal speed to motionX and vertical speed to motionY, in
        // 1/300-pixel steps. Level 0 in states 41 to 44 adds 700 + fallSteps * 30 and then raises
        // fallSteps, so the fall speeds up; for example, fallSteps 3 adds 790.
        switch (GameCanvas.flightLevel / 10) {
            case 7:
                GameCanvas.motionX = 0;
                GameCanvas.motionY -= 1000;
                break;

            case 6:
                GameCanvas.motionX -= 1000;
                GameCanvas.motionY = 0;
                break;

            case 5:
                GameCanvas.motionX += 400;
                GameCanvas.motionY = GameCanvas.motionY - 600;
                break;

            case 4:
                GameCanvas.motionX += 600;
                GameCanvas.motionY = GameCanvas.motionY - 400;
                break;

            case 3:
                GameCanvas.motionX += 800;
                GameCanvas.motionY = GameCanvas.motionY - 200;
                break;

            case 2:
                GameCanvas.motionX += 1000;
                GameCanvas.motionY = 0;
                break;

            case 1:
                GameCanvas.motionX += 500;
                GameCanvas.motionY += 500;
                GameCanvas.fallSteps = 0;
                break;

            case 0:
                GameCanvas.motionX += 300;
                if (GameCanvas.state > 40 && GameCanvas.state < 45) {
                    GameCanvas.motionY += 700 + GameCanvas.fallSteps * 30;
                    GameCanvas.fallSteps++;
                } else {
                    GameCanvas.motionY += 700;
                }
                break;

            case -1:
                GameCanvas.motionX = 0;
                GameCanvas.motionY = 0;
                break;

            default:
                break;
        }
        // Accumulated sub-steps in units of 1/300 pixel
        int dx = GameCanvas.motionX / 300;
        // Integer division truncates toward zero, and the % below keeps the remainder, so
        // fractional motion carries over. For example, 1000 gives 3 pixels with 100 left, and
        // -1000 gives -3 with -100 left.
        int dy = GameCanvas.motionY / 300;
        // Modes 0x4, 0x10 and 0x20 move at double the pixel speed, while the remainder still
        // carries at normal scale.
        if ((GameCanvas.drawMode & 0x4) > 0 || (GameCanvas.drawMode & 0x20) > 0 || (GameCanvas.drawMode & 0x10) > 0) {
            dx <<= 1;
            dy <<= 1;
        }
        GameCanvas.groundX += dx;
        GameCanvas.groundY += dy;
        GameCanvas.motionX %= 300;
        GameCanvas.motionY %= 300;
    }

    // Renders using hardcoded offsets.
    public static void render() {
        // Modes with bit 0x2 draw sprite 13 right-aligned at groundX, 4/5 of the way down the
        // height of sprite 5, and another image height lower in mode 0x80. Mode 0x4 draws sprite
        // 15 a third of the way down.
        if ((GameCanvas.drawMode & 0x2) > 0) {
            int y = GameCanvas.groundY + (4 * GameCanvas.heights[5]) / 5;
            Image img = GameCanvas.images[13];
            if ((GameCanvas.drawMode & 0x80) > 0 && img != null) {
                y += img.getHeight();
            }
            GameCanvas.drawSprite(13, GameCanvas.frameIndex, GameCanvas.groundX, y, Graphics.RIGHT | Graphics.TOP);
        } else if ((GameCanvas.drawMode & 0x4) > 0) {
            GameCanvas.drawSprite(15, GameCanvas.frameIndex, GameCanvas.groundX, GameCanvas.groundY + (GameCanvas.heights[5] / 3), Graphics.RIGHT | Graphics.TOP);
        }

        int frame = 0;
        int sprite = 5;
        // The default draws sprite 5 with frame flightLevel / 10. Any flag other than 0x2 and 0x80,
        // or mode 0x80 in its first 5 or after its 35th frame, switches to sprite 6 with a frame
        // chosen by mode. Modes 0x20 and 0x10 use sprite 14, and 0x10 plays it in reverse.
        if ((GameCanvas.drawMode & ~0x2 & ~0x80) > 0 || (((GameCanvas.drawMode & 0x80) > 0) && (GameCanvas.comboCount < 5 || GameCanvas.comboCount > 35))) {
            sprite = 6;
            if ((GameCanvas.drawMode & 0x8) > 0) {
                // Alternates between frames 0 and 1 on the same every-fourth-frame beat that
                // update uses.
                frame = (GameCanvas.comboCount % 4 > 2) ? 0 : 1;
            } else if ((GameCanvas.drawMode & 0x4) > 0) {
                frame = 2;
            } else if ((GameCanvas.drawMode & 0x1) > 0 || (GameCanvas.drawMode & 0x40) > 0 || (GameCanvas.drawMode & 0x80) > 0 || (GameCanvas.drawMode & 0x100) > 0) {
                frame = 3;
            } else if ((GameCanvas.drawMode & 0x20) > 0) {
                sprite = 14;
                frame = GameCanvas.frameIndex;
            } else if ((GameCanvas.drawMode & 0x10) > 0) {
                sprite = 14;
                frame = GameCanvas.frameCounts[14] - GameCanvas.frameIndex - 1;
            }

        } else {
            frame = GameCanvas.flightLevel / 10;
        }
        GameCanvas.drawSprite(sprite, frame, GameCanvas.groundX, GameCanvas.groundY, Graphics.TOP | Graphics.LEFT);
    }

}
