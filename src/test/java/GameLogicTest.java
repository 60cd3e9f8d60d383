/*
 * Tests GameLogic by setting GameCanvas's static fields by hand and calling addPower, setLevel
 * with update, or triggerCollision, then reading the fields back. The flight art and sprites are
 * loaded once so that sprite sizes and frame counts exist. The game loop is suspended, so only the
 * test's own calls change anything.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The flight's rules: power, motion by level and what each object does on contact. */
public class GameLogicTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtMainMenu();
        // The flight's art, loaded as state 40 and later load it; the game loop stands still.
        GameStore.loadResource((byte) 0, (byte) 13);
        GameStore.loadResource((byte) 0, (byte) 14);
        GameStore.loadResource((byte) 0, (byte) 15);
        GameStore.loadResource((byte) 0, (byte) 16);
        for (byte sprite = 5; sprite <= 14; sprite++)
            GameStore.loadResource((byte) 1, sprite);
        // With the loop suspended, no frame runs between a test's setup and its assertions.
        GameCanvas.suspended = true;
    }

    @Before
    public void flying() {
        // Every test starts in flight (state 44) with no draw-mode flags set and the player at
        // 100, 50.
        GameCanvas.state = 44;
        GameCanvas.drawMode = 0;
        GameCanvas.bonus = GameCanvas.bonusCount = GameCanvas.comboCount = 0;
        GameCanvas.multiplier = 1;
        GameCanvas.motionX = GameCanvas.motionY = GameCanvas.fallSteps = 0;
        GameCanvas.groundX = 100;
        GameCanvas.groundY = 50;
        // Setting lastObject to -1 means no object counts as already hit. With objectCount at 1,
        // only slot 0 is looked at.
        GameCanvas.lastObject = -1;
        GameCanvas.objectCount = 1;
        GameCanvas.powerLeft = 1000;
    }

    @Test
    public void powerRaisesTheLevelUpToFiveAndCostsScore() {
        GameCanvas.flightLevel = 20;
        // Adding 40 at level 20 would give 60, but the level stops at 50.
        GameLogic.addPower((byte) 40);
        assertEquals(50, GameCanvas.flightLevel);
        assertEquals(960, GameCanvas.powerLeft);
        GameCanvas.flightLevel = 0;
        GameLogic.addPower((byte) 8);
        assertEquals(8, GameCanvas.flightLevel);

        // Flag 0x10 is the stopped mode that a type 9 object sets, and no power is added while it
        // is on.
        GameCanvas.drawMode = 0x10;
        GameLogic.addPower((byte) 8);
        assertEquals("no power while stopped", 8, GameCanvas.flightLevel);
        assertEquals(920, GameCanvas.powerLeft);

        // 0x42 is the on-top mode that a type 14 landing sets. Power clears it, adds a bonus of 25
        // and raises the level from 8 to 16.
        GameCanvas.drawMode = 0x42;
        GameLogic.addPower((byte) 8);
        assertEquals("power leaves the object it stands on", 0, GameCanvas.drawMode);
        assertEquals(25, GameCanvas.bonus);
        assertEquals(16, GameCanvas.flightLevel);

        // 0x80 is not cleared by power, and the level stays at 16. Instead comboCount rises from
        // 10 to 35.
        GameCanvas.drawMode = 0x80;
        GameCanvas.comboCount = 10;
        GameLogic.addPower((byte) 8);
        assertEquals("a carry only ends sooner", 35, GameCanvas.comboCount);
        assertEquals(16, GameCanvas.flightLevel);
    }

    @Test
    public void eachLevelMovesInStepsOfAThreeHundredthWithTheRestCarried() {
        // In state 40, level 2 moves the player 3 to the right and leaves 100 in motionX as the
        // part of a step still to come.
        GameCanvas.state = 40;
        GameLogic.setLevel((byte) 2);
        GameLogic.update();
        assertEquals(103, GameCanvas.groundX);
        assertEquals(100, GameCanvas.motionX);
        GameCanvas.motionX = 0;
        GameLogic.setLevel((byte) 6);
        // Level 6 moves the player 3 to the left, back to 100, and leaves -100 in motionX.
        GameLogic.update();
        assertEquals(100, GameCanvas.groundX);
        assertEquals(-100, GameCanvas.motionX);

        GameCanvas.state = 44;
        GameLogic.setLevel((byte) 3);
        GameLogic.update();
        // In flight, one update after setLevel(3) leaves the level at 28.
        assertEquals("the level sinks in flight", 28, GameCanvas.flightLevel);
        GameCanvas.groundY = 50;
        GameCanvas.motionY = 0;
        GameLogic.setLevel((byte) 0);
        GameLogic.update();
        GameLogic.update();
        // Two updates at level 0 lower the player by 4 in total and count two fall steps.
        assertEquals("the fall speeds up", 54, GameCanvas.groundY);
        assertEquals(230, GameCanvas.motionY);
        assertEquals(2, GameCanvas.fallSteps);

        GameCanvas.groundX = 100;
        GameCanvas.motionX = GameCanvas.motionY = 0;
        // Flag 0x4 is the spin that a type 16 object sets. A comboCount of 100 keeps it running
        // through this update.
        GameCanvas.drawMode = 0x4;
        GameCanvas.comboCount = 100;
        GameLogic.setLevel((byte) 2);
        GameLogic.update();
        assertEquals("a spin moves twice as fast", 100 + 2 * 3, GameCanvas.groundX);

        // While bonusCount is set, the update only lifts the player by 1 and does not move X from
        // 106.
        GameCanvas.bonusCount = 2;
        GameLogic.update();
        assertEquals("a lift only rises", 53, GameCanvas.groundY);
        assertEquals(106, GameCanvas.groundX);
    }

    /** Puts one object of the type at the player, its box's top-left dy below the player's top. */
    private static void hit(int type, int frame, int dy) {
        GameCanvas.objectTypes[0] = type;
        GameCanvas.objectFrame[0] = frame;
        // The object sits 2 to the right of the player, so the two boxes overlap across.
        GameCanvas.objectX[0] = GameCanvas.groundX + 2;
        GameCanvas.objectY[0] = GameCanvas.groundY + dy;
        GameCanvas.drawMode = 0;
        GameCanvas.lastObject = -1;
        GameLogic.triggerCollision();
    }

    @Test
    public void eachObjectChangesTheFlightItsOwnWay() {
        // A type 7 object sets mode 0x100, a bonusCount of 25 and a level of 40.
        hit(7, 0, 2);
        assertEquals(0x100, GameCanvas.drawMode);
        assertEquals(25, GameCanvas.bonusCount);
        assertEquals(40, GameCanvas.flightLevel);
        // bonusCount is cleared so that the later hits and checks start without it.
        GameCanvas.bonusCount = 0;
        hit(9, 0, 2);
        assertEquals(0x10, GameCanvas.drawMode);
        assertEquals(-10, GameCanvas.flightLevel);
        GameCanvas.objectCount = 1;
        // A type 11 object jumps straight to its last frame and pays a bonus of 25.
        hit(11, 0, 2);
        assertEquals(GameCanvas.frameCounts[11] - 1, GameCanvas.objectFrame[0]);
        assertEquals(25, GameCanvas.bonus);
        hit(12, 0, 2);
        assertEquals(0x8, GameCanvas.drawMode);
        // Types 13 to 16 are placed with frame -1. Type 13 sets mode 0x82 and moves the player's X
        // onto the object's X.
        hit(13, -1, 2);
        assertEquals(0x82, GameCanvas.drawMode);
        assertEquals(GameCanvas.objectX[0], GameCanvas.groundX);
        // A type 14 object only counts when the player is on its top. At dy 2 nothing happens and
        // lastObject stays at -1.
        hit(14, -1, 2);
        assertEquals("not on its top", 0, GameCanvas.drawMode);
        assertEquals(-1, GameCanvas.lastObject);
        hit(14, -1, GameCanvas.heights[5] - 2);
        assertEquals(0x42, GameCanvas.drawMode);
        // A type 15 object doubles the multiplier and is taken away by setting its X to 0.
        hit(15, -1, 2);
        assertEquals(2, GameCanvas.multiplier);
        assertEquals("taken", 0, GameCanvas.objectX[0]);
        hit(16, -1, 2);
        assertEquals(0x4, GameCanvas.drawMode);

        hit(12, 0, 40);
        assertEquals("out of reach", 0, GameCanvas.drawMode);
        // The object is moved up by its sprite's width. This misses because the box's height comes
        // from the sprite's height.
        hit(9, 0, 2 - GameCanvas.widths[9]);
        assertEquals("a box as high as its sprite, not as wide", 0, GameCanvas.drawMode);
        // The object overlaps again, but mode 0x20 blocks all contact.
        GameCanvas.objectY[0] = GameCanvas.groundY + 2;
        GameCanvas.drawMode = 0x20;
        GameLogic.triggerCollision();
        assertEquals("nothing touches while stopped", 0x20, GameCanvas.drawMode);
        GameCanvas.drawMode = 0;
        // With slot 0 recorded as the last object, touching it again does nothing.
        GameCanvas.lastObject = 0;
        GameLogic.triggerCollision();
        assertEquals("the last object is not hit twice", 0, GameCanvas.drawMode);
    }
}
