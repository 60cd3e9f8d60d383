import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {
    private static int startY;
    public static int bonus;
    public static int bonusCount;
    public static int baseX;
    public static int distance;
    public static int progress;
    public static int step;
    public static int accumulator;
    public static int delta;
    public static int stage;
    public static boolean boosting;
    public static int warningIcon;
    public static int tries;
    private static int swingAngle;
    private static int swingDirection = 1;
    public static Graphics graphics;
    public static GameCanvas instance;
    public static int state = -2;
    public static int nextState;
    private static int savedState;
    private static boolean transitioning = false;
    public static int tick = 0;
    public static boolean suspended = false;
    public static int topMargin = 10;
    public static int scrollY;
    public static int screenY;
    public static int savedScrollY;
    public static int savedGroundX;
    public static int savedGroundY;
    public static int savedTick;
    public static int drawX;
    public static int drawY;
    public static String scoreText;
    public static String rightLabel;
    public static String leftLabel;
    public static int hudMode;
    public static int dialogMode;
    private static String message;
    private static int frameCounter;
    private static boolean blinking;
    public static boolean hudVisible;
    public static String buttonLabel;
    public static final Image[] images = new Image[25];
    public static final Image[] sprites = new Image[19];
    public static final byte[] frameCounts = new byte[19];
    public static final short[] widths = new short[19];
    public static final short[] heights = new short[19];
    public static final short[] imageWidths = new short[25];
    public static final short[] imageHeights = new short[25];
    public static final String[] texts = new String[79];
    public static BitmapFont[] fonts = new BitmapFont[2];
    public static int[] objectTypes = new int[20];
    public static int[] objectX = new int[20];
    public static int[] objectY = new int[20];
    public static int[] objectFrame = new int[20];
    public static int objectCount = 0;
    public static int objectIndex = 0;
    public static int animTick = 0;
    public static int maxObjectX = 0;
    public static int lastObject = -1;
    public static int multiplier = 1;
    private static byte animPeriod = 3;
    private static byte animPeriodLong = 4;
    public static boolean paintedFlag;
    public static MenuItem[] menuItems = new MenuItem[7];
    public static MenuItem[] headerItems;
    public static MenuItem[] statusItems;
    public static MenuItem popup;
    public static int contentHeight;
    public static int itemCount;
    public static byte selectedItem;
    public static int contentY;
    public static int lapScore;
    public static int scrollbarColor;
    public static String playerName;
    public static byte backState;
    public static byte popupBackState;
    public static boolean gameOver;
    public static final int[] flights = new int[4];
    public static int totalScore;
    public static int lapCount;
    public static int speedB;
    public static int areaX;
    public static int areaY;
    public static int areaWidth;
    public static int areaHeight;
    public static int areaColor;
    public static int fallSteps;
    public static int motionX;
    public static int motionY;
    private static int yTarget;
    private static int yBase;
    public static int gravity;
    public static int groundX;
    public static int groundY;
    public static int extraScore = 0;
    public static int extraCount = 0;
    public static int frameIndex;
    public static int comboCount = 0;
    public static byte flightLevel = 20;
    public static short drawMode = 0;
    public static int lastSpawn = 0;
    public static int powerLeft = 0;
    public static int highScore = 0;
    public static int floorY;
    public static int ceilingY;
    public static int limitY;
    public static int horizonY;
    public static final Random random = new Random();
    private int keyRepeatDelay = 500;
    private byte keyRepeatCount = 0;
    private int lastKey = -1;
    private long lastKeyTime = 0;
    private static boolean fireHeld = false;

    public GameCanvas() {
        instance = this;
        GameStore.loadResource((byte) 0, (byte) 2);
        GameStore.loadResource((byte) 0, (byte) 1);
        GameStore.loadResource((byte) 4, (byte) 0);
    }

    public static final void spawnObject(int i) {
        int type = objectTypes[i];
        int direction = objectTypes[i] == 9 ? 1 : 0;
        int bestDistance = 352;
        int bestIndex = 0;
        for (int j = 0; j < objectCount; ++j) {
            int distance = Math.abs(objectX[j] - objectX[i]);
            if (objectTypes[j] != type || j == i || (objectX[j] >= objectX[i] || direction != 0) && (objectX[j] <= objectX[i] || direction == 0) || bestDistance <= distance || distance <= 88 || 26 <= Math.abs(objectY[j] - objectY[i]) && 26 <= Math.abs(objectY[j] + heights[type] - objectY[i])) continue;
            bestDistance = Math.abs(objectX[j] - objectX[i]);
            bestIndex = j;
        }
        if (bestDistance < 352) {
            lastSpawn = bestIndex;
            return;
        }
        if (objectCount < 20) {
            ++objectCount;
        } else if (objectIndex >= 20) {
            objectIndex = 0;
        }
        objectY[objectIndex] = objectY[i];
        int offset = random.nextInt() % 88 + 176 + 88;
        objectX[objectIndex] = objectX[i] + (direction != 0 ? offset : -offset);
        objectTypes[objectIndex] = type;
        objectFrame[objectIndex] = 0;
        if (maxObjectX < objectX[objectIndex]) {
            maxObjectX = objectX[objectIndex];
        }
        lastSpawn = objectIndex;
        ++objectIndex;
    }

    public static final void fillTrack() {
        while (maxObjectX < 208 + groundX) {
            int y;
            if (objectCount < 20) {
                ++objectCount;
            } else if (objectIndex >= 20) {
                objectIndex = 0;
            }
            int rand = random.nextInt() % 88;
            if (objectCount > 1) {
                objectX[objectIndex] = maxObjectX + rand + 176;
            } else {
                objectX[objectIndex] = groundX + rand;
            }
            if ((y = groundY + random.nextInt() % 104) > floorY) {
                if (y % 4 >= 0) {
                    objectTypes[objectIndex] = y % 2 == 0 ? 14 : 13;
                    objectFrame[objectIndex] = -1;
                    objectY[objectIndex] = horizonY - imageHeights[objectTypes[objectIndex]];
                } else {
                    objectTypes[objectIndex] = 7;
                    objectFrame[objectIndex] = 0;
                    objectY[objectIndex] = horizonY - heights[objectTypes[objectIndex]];
                }
            } else {
                objectY[objectIndex] = y;
                if (y > ceilingY) {
                    if (y % 4 > -2) {
                        objectTypes[objectIndex] = y % 2 == 0 ? 12 : 11;
                        objectFrame[objectIndex] = 0;
                    } else {
                        objectTypes[objectIndex] = 16;
                        objectFrame[objectIndex] = -1;
                    }
                } else if (y % 2 == 0) {
                    objectTypes[objectIndex] = 15;
                    objectFrame[objectIndex] = -1;
                } else if (y > limitY) {
                    objectTypes[objectIndex] = 10;
                    objectFrame[objectIndex] = 0;
                } else {
                    objectTypes[objectIndex] = 9;
                    objectFrame[objectIndex] = 0;
                }
            }
            maxObjectX = objectX[objectIndex];
            ++objectIndex;
        }
    }

    public static final void drawSprite(int spriteIdx, int frameIdx, int x, int y, int anchor) {
        if (sprites[spriteIdx] == null) {
            return;
        }
        if (spriteIdx < 0 || spriteIdx >= sprites.length || frameIdx < 0 || frameIdx >= frameCounts[spriteIdx]) return;
        int saveClipX = graphics.getClipX();
        int saveClipY = graphics.getClipY();
        int saveClipW = graphics.getClipWidth();
        int saveClipH = graphics.getClipHeight();
        if ((anchor & 8) > 0) {
            if ((anchor & 0x20) > 0) {
                graphics.clipRect(x - widths[spriteIdx] + 1, y - heights[spriteIdx], widths[spriteIdx], heights[spriteIdx] + 1);
            } else {
                graphics.clipRect(x - widths[spriteIdx] + 1, y, widths[spriteIdx], heights[spriteIdx]);
            }
            graphics.drawImage(sprites[spriteIdx], x - (frameIdx + 1 - frameCounts[spriteIdx]) * widths[spriteIdx] / frameCounts[spriteIdx], y, anchor);
        } else {
            if ((anchor & 0x20) > 0) {
                graphics.clipRect(x, y - heights[spriteIdx], widths[spriteIdx], heights[spriteIdx] + 1);
            } else {
                graphics.clipRect(x, y, widths[spriteIdx], heights[spriteIdx]);
            }
            graphics.drawImage(sprites[spriteIdx], x - frameIdx * widths[spriteIdx], y, anchor);
        }

        graphics.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
    }

    private static void animate() {
        if (++animTick % animPeriod == 0) {
            int i = objectCount;
            while (--i >= 0) {
                if (objectFrame[i] < 0 || objectTypes[i] == 7) continue;
                if (objectTypes[i] == 11) {
                    if (objectFrame[i] == frameCounts[11] - 1 && animTick % (animPeriodLong * animPeriod) != 0) continue;
                    if (++objectFrame[i] >= frameCounts[11] - 1) {
                        objectFrame[i] = 0;
                    }
                    objectX[i] = objectX[i] + 2;
                    continue;
                }
                if (++objectFrame[i] < frameCounts[objectTypes[i]]) continue;
                objectFrame[i] = 0;
            }
        }
    }

    public final void run() {
        if (state == -2) {
            // First call: start the game loop thread and handle state changes on this one.
            state = 1;
            nextState = 1;
            new Thread(instance).start();
            Display.getDisplay(FlyMidlet.instance).setCurrent(instance);
            MusicPlayer.players = new Player[17];
            MusicPlayer.startThread();
            while (true) {
                try {
                    synchronized (instance) {
                        // A request made before this wait has set transitioning, so it is not lost.
                        while (!transitioning) {
                            instance.wait();
                        }
                    }
                }
                catch (Exception exception) {}
                try {
                    GameCanvas.setState(nextState);
                }
                catch (Exception exception) {}
                if (nextState != 21) {
                    state = nextState;
                }
                transitioning = false;
                suspended = false;
            }
        }
        while (true) {
            long frameStart = System.currentTimeMillis();
            // State 0 is the paused MIDlet (FlyMidlet.pauseApp): the loop waits for the resume.
            if (suspended || state == 0) {
                Thread.yield();
                continue;
            }
            ++tick;
            switch (state) {
                case 1: {
                    if (tick <= 126) break;
                    nextState = 2;
                    break;
                }
                case 2: {
                    scrollY = imageHeights[3] >> 1;
                    break;
                }
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: 
                case 14: 
                case 15: 
                case 16: 
                case 17: 
                case 18: 
                case 19: 
                case 20: 
                case 23: 
                case 24: 
                case 25: {
                    --scrollY;
                    if (scrollY >= 0) break;
                    scrollY = imageHeights[3] >> 1;
                    break;
                }
                case 13: {
                    lapCount = 0;
                    nextState = 30;
                    break;
                }
                case 22: {
                    nextState = 12;
                    break;
                }
                case 30: {
                    if (transitioning) break;
                    tries = 0;
                    distance = 0;
                    accumulator = 0;
                    progress = 0;
                    step = 0;
                    stage = 0;
                    scoreText = "";
                    startY = -imageHeights[18] + imageHeights[19] + (imageHeights[19] >> 1);
                    hudVisible = false;
                    hudMode = 0;
                    boosting = false;
                    groundX = 176 - widths[0] >> 1;
                    scrollY = 0;
                    drawMode = 0;
                    screenY = 208;
                    groundY = 130;
                    yBase = groundY + 21;
                    baseX = groundX + imageWidths[7];
                    yTarget = groundY + heights[0];
                    nextState = 31;
                    break;
                }
                case 31: {
                    if (tick > 100 || lapCount > 0) {
                        dialogMode = 0;
                        nextState = 32;
                        break;
                    }
                    if (tick > 30) {
                        message = texts[5];
                        break;
                    }
                    dialogMode = 1;
                    message = texts[4];
                    break;
                }
                case 32: {
                    if (scrollY > (176 - imageWidths[5] >> 1) - baseX) {
                        scrollY -= 6;
                        break;
                    }
                    nextState = 33;
                    MusicPlayer.postRequest((byte) 9, (byte) 0);
                    hudVisible = true;
                    buttonLabel = texts[8];
                    rightLabel = texts[13];
                    scoreText = "000";
                    leftLabel = texts[7];
                    hudMode = 9;
                    break;
                }
                case 33: {
                    if (tries >= 2 || tick < 10) break;
                    ++tries;
                    if (tries == 2) {
                        MusicPlayer.postRequest((byte) 10, (byte) 0);
                        dialogMode = 3;
                        nextState = 34;
                    } else {
                        MusicPlayer.postRequest((byte) 9, (byte) 0);
                    }
                    tick = 0;
                    break;
                }
                case 34: {
                    if (stage == 0) {
                        if (tick % 6 == 0) {
                            tries += tries == 2 ? 1 : -1;
                        }
                        if (tick > 150) {
                            nextState = 50;
                        } else if (tick > 67) {
                            blinking = false;
                            hudVisible = false;
                            dialogMode = 1;
                            message = texts[6];
                        } else {
                            blinking = true;
                        }
                    }
                    if (tick >= 200 || boosting || stage <= 0 || stage > 4) {
                        if (stage != 0) {
                            hudMode = 0;
                            message = new StringBuffer().append(" ").append(scoreText).append(" ").toString();
                            nextState = 36;
                            hudVisible = false;
                        }
                        break;
                    }
                    scoreText = String.valueOf(progress / 65);
                    if (scoreText.length() < 3) {
                        scoreText = new StringBuffer().append("0").append(scoreText).toString();
                    }
                    if (scoreText.length() < 3) {
                        scoreText = new StringBuffer().append("0").append(scoreText).toString();
                    }
                    distance += 300;
                    if (stage == 4) {
                        hudMode = 0;
                        hudVisible = false;
                        if (distance > 7500) {
                            message = new StringBuffer().append(" ").append(scoreText).append(" ").toString();
                            nextState = 36;
                            break;
                        }
                    }
                    if (distance > 10000) {
                        distance = 10000;
                        nextState = 35;
                        hudVisible = false;
                        hudMode = 0;
                    }
                    step = distance >= 2500 && distance <= 7500 ? 100 : 100 >> (distance < 2500 && stage == 1 ? 1 : 2);
                    progress += step;
                    accumulator += progress + (step * step >> 1);
                    if (Math.abs(accumulator) < 300) break;
                    delta = accumulator / 300;
                    scrollY -= delta >> 1;
                    baseX += delta >> 1;
                    groundX += delta >> 1;
                    accumulator %= 300;
                    break;
                }
                case 35: {
                    if (tick < 5) {
                        warningIcon = 4;
                        break;
                    }
                    if (tick < 10) {
                        warningIcon = 3;
                        break;
                    }
                    if (tick < 40) {
                        dialogMode = 1;
                        message = texts[63];
                        break;
                    }
                    warningIcon = 0;
                    dialogMode = 0;
                    nextState = 50;
                    break;
                }
                case 36: {
                    dialogMode = 2;
                    baseX += delta;
                    groundX += delta;
                    scrollY -= delta;
                    if (Math.abs(scrollY) > groundX - (176 - widths[0] >> 1)) {
                        scrollY += 6;
                        break;
                    }
                    if (transitioning) {
                        dialogMode = 0;
                        break;
                    }
                    nextState = 37;
                    dialogMode = 0;
                    swingDirection = 1;
                    swingAngle = 0;
                    break;
                }
                case 37: {
                    drawMode = 2;
                    baseX += delta;
                    groundX += delta;
                    scrollY -= delta;
                    if (tick > 134) {
                        dialogMode = 0;
                        nextState = 50;
                        break;
                    }
                    if (tick > 67) {
                        hudVisible = false;
                        hudMode = 0;
                        message = texts[6];
                        dialogMode = 1;
                        break;
                    }
                    if (transitioning) break;
                    hudMode = 11;
                    break;
                }
                case 38: {
                    if (groundX + widths[5] > imageWidths[18] + 0) {
                        nextState = 39;
                        drawMode = 0;
                        hudMode = 0;
                        delta = 10 + delta / 10;
                        break;
                    }
                    groundX += delta;
                    scrollY -= delta;
                    if (++frameIndex < frameCounts[13]) break;
                    frameIndex = 0;
                    break;
                }
                case 39: {
                    if (groundX + widths[0] <= imageWidths[18] + 15 + 0) {
                        groundX += delta;
                        scrollY -= delta;
                        break;
                    }
                    if (groundX + widths[0] <= imageWidths[18] + 35 + 0) {
                        groundX += delta;
                        scrollY -= delta;
                        break;
                    }
                    if (groundX + widths[0] <= imageWidths[18] + 47 + 0) {
                        GameLogic.setLevel((byte) 3);
                        scrollY -= 3 * (delta >> 2);
                        screenY += delta >> 2;
                        groundX += 3 * (delta >> 2);
                        groundY = screenY + startY;
                        break;
                    }
                    if (screenY < 416 - heights[17] + 10) {
                        GameLogic.setLevel((byte) 4);
                        scrollY -= delta >> 1;
                        screenY += delta;
                        groundX += delta >> 1;
                        groundY += delta;
                        if (groundX - Math.abs(scrollY) > widths[5]) {
                            groundX -= delta >> 2;
                        }
                        if (screenY - groundY < (208 - heights[5] >> 1) + heights[5]) {
                            groundY -= delta >> 2;
                        }
                        break;
                    }
                    if (transitioning) {
                        groundX += delta >> 1;
                        scrollY -= delta >> 1;
                        if (groundX - Math.abs(scrollY) > widths[5]) {
                            groundX -= delta >> 1;
                        }
                        if (screenY - groundY < (208 - heights[5] >> 1) + heights[5]) {
                            groundY -= delta >> 2;
                        }
                        break;
                    }
                    drawMode = 0;
                    bonus = 0;
                    bonusCount = 0;
                    comboCount = 0;
                    nextState = 40;
                    hudVisible = false;
                    blinking = false;
                    powerLeft = (short) (10000 * progress / 7500);
                    GameLogic.setLevel((byte) 2);
                    if (powerLeft <= 10000) break;
                    powerLeft = 10000;
                    break;
                }
                case 42: 
                case 43: 
                case 44: {
                    GameCanvas.animate();
                    GameCanvas.fillTrack();
                }
                case 40: {
                    if (!transitioning && state == 40) {
                        short temp = imageWidths[18];
                        nextState = 44;
                        byte level = (byte) (4 * (90 - swingAngle * 90 / 13) / 90);
                        GameLogic.setLevel(level < 0 ? (byte) 0 : (level > 5 ? (byte) 5 : level));
                        bonus = 0;
                        bonusCount = 0;
                        groundX = temp - groundX % temp;
                        groundY = -groundY - heights[5] + 208 - (208 - heights[5] >> 1);
                        objectCount = 1;
                        objectIndex = 0;
                        objectX[objectIndex] = groundX + 132;
                        objectTypes[objectIndex] = 11;
                        objectFrame[objectIndex] = 0;
                        objectY[objectIndex] = floorY;
                        maxObjectX = objectX[objectIndex];
                        lastObject = -1;
                        ++objectIndex;
                    }
                    hudMode = 17;
                    hudVisible = true;
                    if (state != 40 && nextState != 45 && fireHeld && powerLeft > 0) {
                        GameLogic.addPower((byte) 40);
                    }
                    GameLogic.update();
                    if (!transitioning) {
                        if (groundY < floorY - 3 * heights[17] && flightLevel > 20) {
                            nextState = 42;
                        } else if (groundY > limitY + 3 * heights[17] && flightLevel < 20) {
                            nextState = 44;
                        }
                    }
                    scoreText = String.valueOf(Math.abs(scrollY) >> 5);
                    if (scoreText.length() < 3) {
                        scoreText = new StringBuffer().append("0").append(scoreText).toString();
                    }
                    if (scoreText.length() < 3) {
                        scoreText = new StringBuffer().append("0").append(scoreText).toString();
                    }
                    if (scrollY > 0) {
                        scoreText = new StringBuffer().append("-").append(scoreText).toString();
                    }
                    if (groundY > horizonY - heights[0]) {
                        hudMode = 0;
                        hudVisible = false;
                        GameLogic.setLevel((byte) 2);
                        if (nextState != 45) {
                            bonus = 0;
                            bonusCount = 0;
                            drawMode = 3;
                            MusicPlayer.postRequest((byte) 16, (byte) 0);
                            comboCount = 0;
                            nextState = 45;
                        }
                    }
                    scrollY = -groundX;
                    if (groundY < 0) {
                        screenY = 208 - groundY;
                    } else {
                        screenY = 208;
                    }
                    if (nextState == 45) break;
                    GameLogic.triggerCollision();
                    break;
                }
                case 45: {
                    if (tick < 7) {
                        GameLogic.update();
                        scrollY = -groundX;
                        scoreText = String.valueOf(-scrollY >> 5);
                        if (scoreText.length() < 3) {
                            scoreText = new StringBuffer().append("0").append(scoreText).toString();
                        }
                        if (scoreText.length() < 3) {
                            scoreText = new StringBuffer().append("0").append(scoreText).toString();
                        }
                        if (scrollY > 0) {
                            scoreText = new StringBuffer().append("-").append(scoreText).toString();
                        }
                        break;
                    }
                    if (transitioning) break;
                    nextState = 46;
                    MusicPlayer.postRequest((byte) 12, (byte) 0);
                    break;
                }
                case 46: {
                    if (tick < 90) {
                        dialogMode = 4;
                        int flight = -scrollY >> 5;
                        scoreText = String.valueOf(flight);
                        if (scoreText.length() < 3) {
                            scoreText = new StringBuffer().append("0").append(scoreText).toString();
                        }
                        if (scoreText.length() < 3) {
                            scoreText = new StringBuffer().append("0").append(scoreText).toString();
                        }
                        if (flight > 50) {
                            message = texts[60];
                        } else if (flight > 25) {
                            message = texts[59];
                        } else {
                            if (flight < 0) {
                                flight = 0;
                                scoreText = "000";
                            }
                            message = texts[58];
                        }
                        flights[lapCount] = flight;
                        break;
                    }
                    dialogMode = 0;
                    hudMode = 0;
                    scoreText = "";
                    rightLabel = "";
                    leftLabel = "";
                    hudVisible = false;
                    nextState = 50;
                    break;
                }
                case 50: {
                    if (tick <= 0 || transitioning) break;
                    if (lapCount >= 2) {
                        nextState = 17;
                        break;
                    }
                    ++lapCount;
                    nextState = 30;
                    break;
                }
                default:
                    break;
            }
            GameCanvas.requestState(nextState);
            repaint();
            long frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < 100) {
                try {
                    Thread.sleep(100 - frameTime);
                }
                catch (InterruptedException exception) {}
            }
        }
    }

    private static void drawProgressBar(int imageIdx, int progress) {
        Image img = images[imageIdx];
        if (img == null) {
            return;
        }
        short h = imageHeights[imageIdx];
        short w = imageWidths[imageIdx];
        graphics.setClip(drawX, drawY, w >> 1, h);
        graphics.drawImage(img, drawX, drawY, 20);
        graphics.clipRect(drawX, drawY, w * progress / 200, h);
        graphics.drawImage(img, drawX - (w >> 1), drawY, 20);
        graphics.setClip(0, 0, 176, 208);
    }

    public final void paint(Graphics g) {
        graphics = g;
        DirectUtils.getDirectGraphics(g);
        if (suspended) {
            return;
        }
        ++frameCounter;
        g.setClip(0, 0, 176, 208);
        g.translate(0, 0);
        try {
            SceneRenderer.renderScene();
        }
        catch (Exception exception) {}
        if (state < 2) {
            if (tick > 26) {
                g.setColor(0);
                g.fillRect(0, 208 - topMargin, 176 * (tick - 10) / 100, 208);
                BitmapFont font = fonts[0];
                font.drawString("LOADING...", (short) 0, (short) (208 - font.charHeight), 4, false);
            }
        } else if (state < 30) {
            MenuScreens.paint();
        } else if (state <= 46 && state != 30) {
            int tx = scrollY;
            int ty = 208 - screenY;
            if (state > 40 || state == 40 && transitioning) {
                tx = -groundX + widths[5];
                ty = groundY < 0 ? -groundY + (208 - heights[5] >> 1) : 208 - heights[5] >> 1;
            }
            g.translate(tx, ty);
            drawScene: {
                switch (state) {
                    case 31: 
                    case 35: 
                    case 36: {
                        break;
                    }
                    case 32: 
                    case 33: 
                    case 34: {
                        if (stage != 0 && dialogMode != 3) break;
                        drawSprite(1, tries, baseX + imageWidths[5], yTarget - imageHeights[5], 36);
                        break;
                    }
                    case 41: 
                    case 42: 
                    case 43: 
                    case 44: {
                        int i = objectCount;
                        while (--i >= 0) {
                            Image img;
                            if (objectFrame[i] < 0) {
                                if ((img = images[objectTypes[i]]) == null) continue;
                                g.drawImage(img, objectX[i], objectY[i], 20);
                                continue;
                            }
                            if (objectTypes[i] == 7 && objectFrame[i] >= frameCounts[7]) {
                                drawSprite(8, objectFrame[i] - frameCounts[7], objectX[i], objectY[i] - heights[7], 20);
                                drawSprite(objectTypes[i], frameCounts[7] - 1, objectX[i], objectY[i], 20);
                                continue;
                            }
                            drawSprite(objectTypes[i], objectFrame[i], objectX[i], objectY[i], 20);
                        }
                    }
                    case 37: 
                    case 40: {
                        if (state == 37 && ++frameIndex >= frameCounts[13]) {
                            frameIndex = 0;
                        }
                    }
                    case 38: 
                    case 39: 
                    case 45: 
                    case 46: {
                        GameLogic.render();
                        break drawScene;
                    }
                    default:
                        break drawScene;
                }
                // The vehicle, shown in states 31 to 36.
                g.drawImage(images[7], groundX + (widths[0] >> 1), yBase, 20);
                g.drawImage(sprites[0], groundX, groundY, 20);
                g.drawImage(images[5], baseX, yTarget, 36);
                int spriteAdj = 0;
                if (distance > 0 && frameCounter % 2 > 0) {
                    g.drawImage(images[6], baseX + 71, yTarget, 36);
                    g.drawImage(images[6], baseX + 7, yTarget, 36);
                }
                if (warningIcon != 0) {
                    if (warningIcon == 3) {
                        drawSprite(GameCanvas.warningIcon, frameCounter % 3, baseX + 4 * images[5].getWidth() / 5, yTarget - images[5].getHeight() / 2 - 10 * frameCounter % 3, 36);
                    } else {
                        drawSprite(GameCanvas.warningIcon, frameCounter % 3, baseX + 3 * images[5].getWidth() / 4, yTarget - images[5].getHeight() / 2 + 7, 36);
                    }
                }
                if (!(state <= 31 || state >= 37)) {
                    if (distance > 7500) {
                        spriteAdj = 3;
                        if (frameCounter > 1) {
                            frameCounter = 0;
                        }
                    }
                    drawSprite(2, spriteAdj + frameCounter % 3, baseX - widths[2], yTarget, 36);
                }
            }
            g.translate(-tx, -ty);
            drawX = 0;
            drawY = 0;
            short segW = widths[16];
            GameCanvas.drawSprite(16, 0, drawX, 0, 20);
            drawX += segW;
            if (lapCount > 0) {
                GameCanvas.drawSprite(16, lapCount > 1 ? 1 : 0, drawX, 0, 20);
                drawX += segW;
                GameCanvas.drawSprite(16, 1, drawX, 0, 20);
            } else {
                GameCanvas.drawSprite(16, 0, drawX, 0, 20);
                drawX += segW;
                GameCanvas.drawSprite(16, 0, drawX, 0, 20);
            }
            BitmapFont font = fonts[0];
            if (state < 36 || state >= 40) {
                font.drawString(new StringBuffer().append(leftLabel).append(scoreText).append(rightLabel).toString(), (short) 176, (short) 0, 8, false);
            }
            drawX = 176 - widths[18];
            drawY = 208 - heights[18];
            GameCanvas.drawSprite(18, 0, drawX, drawY, 20);
            if (hudMode == 9) {
                drawX -= imageWidths[10] >> 1;
                drawY -= imageHeights[10] >> 1;
                GameCanvas.drawProgressBar(10, 7 + stage * 22);
            }
            drawY = 208 - widths[18];
            drawX = widths[18];
            if (hudVisible) {
                if (blinking && frameCounter > 8) {
                    frameCounter = 0;
                } else if (frameCounter < 4 || !blinking) {
                    GameCanvas.drawSprite(18, 1, 0, drawY, 20);
                }
                font.drawString(buttonLabel, (short) drawX, (short) drawY, 4, false);
            }
            switch (hudMode) {
                case 9: 
                case 17: {
                    drawY -= 2;
                    drawX = widths[18] >> -1;
                    int progress = hudMode == 9 ? distance / 100 : powerLeft / 100;
                    drawY -= imageHeights[hudMode];
                    GameCanvas.drawProgressBar(hudMode, progress);
                    break;
                }
                case 11: {
                    Image img = images[11];
                    int centerX = 176 - imageWidths[11] >> 1;
                    int sy = 208 - imageHeights[11];
                    int x0 = centerX - imageWidths[11];
                    if (state == 37) {
                        swingAngle += swingDirection;
                        if (swingAngle >= 10 || swingAngle <= 0) {
                            swingDirection = -swingDirection;
                        }
                    }
                    int yellowA = swingAngle * 9;
                    g.setColor(-12029);
                    g.fillArc(x0, sy, imageWidths[11] << 1, imageHeights[11] << 1, 90 - yellowA, yellowA);
                    g.setColor(-228351);
                    g.fillArc(x0, sy, imageWidths[11] << 1, imageHeights[11] << 1, 0, 90 - yellowA);
                    if (img == null) break;
                    g.drawImage(img, centerX, sy, 20);
                    break;
                }
                default:
                    break;
            }
            int dx = 0;
            int dy = 0;
            if (dialogMode == 1 || dialogMode == 4 && images[21] != null) {
                dx = 176 - imageWidths[21] >> 1;
                dy = 52;
                g.drawImage(images[21], dx, 52, 20);
            }
            switch (dialogMode) {
                case 1: {
                    if (frameCounter > 6) {
                        frameCounter = 0;
                    } else if (frameCounter <= 3 && images[22] != null) {
                        g.drawImage(images[22], dx + 13, dy + 26, 20);
                    }
                    int boxY = dy + imageHeights[21];
                    BitmapFont textFont = fonts[0];
                    String[] lines = textFont.wrapText(message, (short) 161, (short) 0);
                    int hh = (lines.length + 1) * 10;
                    g.setColor(0xFFFFFF);
                    g.fillRect(5, boxY, 166, hh);
                    g.setColor(0);
                    g.setStrokeStyle(0);
                    g.drawRect(5, boxY, 166, hh);
                    for (byte i = 0; i < lines.length; ++i) {
                        textFont.drawString(lines[i], (short) (10 + (166 - textFont.measureWidth(lines[i]) >> 1)), (short) (5 + boxY + i * 10), 4, false);
                    }
                    break;
                }
                case 2: {
                    dy = heights[16] + 7;
                    BitmapFont textFont = fonts[0];
                    BitmapFont smallFont = fonts[1];
                    if (smallFont == null) break;
                    int hh = smallFont.charHeight + 4;
                    g.setColor(0xFFFFFF);
                    g.fillRect(5, dy, 166, hh);
                    g.setColor(0);
                    g.setStrokeStyle(0);
                    g.drawRect(5, dy, 166, hh);
                    int totalWidth = textFont.measureWidth(texts[7]) + smallFont.measureWidth(message) + textFont.measureWidth(texts[13]);
                    textFont.drawString(texts[7], (short) (176 - totalWidth >> 1), (short) (dy + 2), 4, false);
                    smallFont.drawString(message, (short) (176 - smallFont.measureWidth(message) >> 1), (short) (dy + 2), 4, false);
                    textFont.drawString(texts[13], (short) (176 + smallFont.measureWidth(message) >> 1), (short) (dy + 2), 4, false);
                    break;
                }
                case 3: {
                    g.drawImage(images[8], 176 - imageWidths[8] >> 1, 52, 20);
                    break;
                }
                case 4: {
                    int boxY = dy + imageHeights[21];
                    BitmapFont textFont = fonts[0];
                    BitmapFont smallFont = fonts[1];
                    if (smallFont == null) break;
                    String[] lines = textFont.wrapText(message, (short) 161, (short) 0);
                    int hh = (lines.length + 1) * 10 + smallFont.charHeight;
                    g.setColor(0xFFFFFF);
                    g.fillRect(5, boxY, 166, hh);
                    g.setColor(0);
                    g.setStrokeStyle(0);
                    g.drawRect(5, boxY, 166, hh);
                    String msg = new StringBuffer(" ").append(scoreText).append(" ").toString();
                    int left = 176 - textFont.measureWidth("FLIGHT:") - smallFont.measureWidth(msg) - textFont.measureWidth(texts[14]) >> 1;
                    textFont.drawString("FLIGHT:", (short) left, (short) (boxY + 2), 4, false);
                    smallFont.drawString(msg, (short) (left + textFont.measureWidth("FLIGHT:")), (short) (boxY + 2), 4, false);
                    textFont.drawString(texts[14], (short) (left + textFont.measureWidth("FLIGHT:") + smallFont.measureWidth(msg)), (short) (boxY + 2), 4, false);
                    for (byte i = 0; i < lines.length; ++i) {
                        textFont.drawString(lines[i], (short) (10 + (166 - textFont.measureWidth(lines[i]) >> 1)), (short) (5 + boxY + i * 10 + smallFont.charHeight), 4, false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        g.translate(0, 0);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, 0, getHeight());
        g.fillRect(0, 0, getWidth(), 0);
        g.fillRect(0, 208, getWidth(), getHeight());
        g.fillRect(176, 0, getWidth(), getHeight());
    }

    private static void setState(int newState) {
        int oldState = state;
        if (newState == 30 || newState == 19 || newState == 17 || newState == 2) {
            state = 50;
        }
        // Release the sounds of the state being left.
        switch (state) {
            case 13: 
            case 21: 
            case 22: {
                state = 50;
                MusicPlayer.postRequest((byte) 14, (byte) 2);
                MusicPlayer.unloadTrack((byte) 13);
                MusicPlayer.unloadTrack((byte) 14);
                break;
            }
            case 34: {
                MusicPlayer.unloadTrack((byte) 9);
                MusicPlayer.unloadTrack((byte) 10);
                break;
            }
            case 35: {
                state = 50;
                MusicPlayer.postRequest((byte) 15, (byte) 2);
                MusicPlayer.unloadTrack((byte) 15);
                break;
            }
            case 37: {
                MusicPlayer.unloadTrack((byte) 8);
                break;
            }
            case 42: {
                MusicPlayer.unloadTrack((byte) 7);
                MusicPlayer.unloadTrack((byte) 4);
                MusicPlayer.unloadTrack((byte) 5);
                break;
            }
            case 44: {
                MusicPlayer.unloadTrack((byte) 2);
                break;
            }
            case 45: {
                MusicPlayer.unloadTrack((byte) 7);
                MusicPlayer.unloadTrack((byte) 4);
                MusicPlayer.unloadTrack((byte) 5);
                MusicPlayer.unloadTrack((byte) 1);
                MusicPlayer.unloadTrack((byte) 3);
                MusicPlayer.unloadTrack((byte) 2);
                MusicPlayer.unloadTrack((byte) 6);
                break;
            }
            case 46: {
                MusicPlayer.unloadTrack((byte) 16);
                MusicPlayer.unloadTrack((byte) 12);
                break;
            }
            default:
                break;
        }
        // Load the resources of the state being entered.
        switch (newState) {
            case 2: 
            case 17: 
            case 19: {
                GameStore.loadResource((byte) 0, (byte) 3);
                GameStore.loadResource((byte) 0, (byte) 4);
                GameStore.loadResource((byte) 2, (byte) 13);
                GameStore.loadResource((byte) 2, (byte) 14);
                for (byte i = 0; i < 79; ++i) {
                    GameStore.loadResource((byte) 3, i);
                }
                for (byte i = 0; i < 10; ++i) {
                    GameStore.loadResource((byte) 3, (byte) (33 + i));
                }
                gravity = imageHeights[4];
                paintedFlag = false;
                menuItems = null;
                headerItems = null;
                statusItems = null;
                popup = null;
                playerName = "";
                MenuScreens.navigate(oldState == 1 ? 23 : newState == 2 ? 4 : newState);
                if (newState == 2) {
                    newState = 4;
                    nextState = 4;
                }
                break;
            }
            case 12: {
                GameStore.loadResource((byte) 0, (byte) 2);
                break;
            }
            case 21: {
                // Resume a paused game by replaying the state entries up to the saved one.
                state = 50;
                instance.repaint();
                instance.serviceRepaints();
                suspended = true;
                for (int i = 30; i < savedState; ++i) {
                    if (i == 35 || i == 42 && savedState == 44) continue;
                    GameCanvas.setState(i);
                }
                if (savedState == 42) {
                    GameCanvas.setState(44);
                }
                GameCanvas.setState(savedState);
                scrollY = savedScrollY;
                groundX = savedGroundX;
                groundY = savedGroundY;
                tick = savedTick;
                state = savedState;
                nextState = savedState;
                suspended = false;
                return;
            }
            case 30: {
                GameStore.loadResource((byte) 0, (byte) 18);
                GameStore.loadResource((byte) 0, (byte) 19);
                GameStore.loadResource((byte) 1, (byte) 17);
                GameStore.loadResource((byte) 1, (byte) 16);
                GameStore.loadResource((byte) 1, (byte) 18);
                GameStore.loadResource((byte) 1, (byte) 0);
                GameStore.loadResource((byte) 0, (byte) 7);
                GameStore.loadResource((byte) 0, (byte) 5);
                GameStore.loadResource((byte) 0, (byte) 6);
                GameStore.loadResource((byte) 0, (byte) 21);
                GameStore.loadResource((byte) 0, (byte) 22);
                dialogMode = 0;
                flights[lapCount] = 0;
                rightLabel = "";
                leftLabel = "";
                break;
            }
            case 32: {
                GameStore.loadResource((byte) 1, (byte) 1);
                GameStore.loadResource((byte) 0, (byte) 8);
                GameStore.loadResource((byte) 0, (byte) 10);
                GameStore.loadResource((byte) 0, (byte) 9);
                GameStore.loadResource((byte) 2, (byte) 9);
                GameStore.loadResource((byte) 2, (byte) 10);
                break;
            }
            case 33: {
                GameStore.loadResource((byte) 1, (byte) 2);
                hudVisible = true;
                buttonLabel = texts[8];
                rightLabel = texts[13];
                scoreText = "000";
                leftLabel = texts[7];
                hudMode = 9;
                break;
            }
            case 34: {
                GameStore.loadResource((byte) 2, (byte) 8);
                GameStore.loadResource((byte) 2, (byte) 16);
                break;
            }
            case 35: {
                GameStore.loadResource((byte) 1, (byte) 4);
                GameStore.loadResource((byte) 1, (byte) 3);
                GameStore.loadResource((byte) 2, (byte) 15);
                MusicPlayer.postRequest((byte) 15, (byte) 0);
                break;
            }
            case 36: {
                hudMode = 0;
                GameStore.loadResource((byte) 4, (byte) 1);
                break;
            }
            case 37: {
                GameStore.loadResource((byte) 0, (byte) 11);
                GameStore.loadResource((byte) 1, (byte) 5);
                GameStore.loadResource((byte) 1, (byte) 13);
                GameLogic.setLevel((byte) 2);
                frameIndex = 0;
                buttonLabel = texts[10];
                hudVisible = true;
                dialogMode = 0;
                break;
            }
            case 38: {
                GameStore.loadResource((byte) 0, (byte) 12);
                scrollY = 0;
                groundX = 176 - widths[0] >> 1;
                hudVisible = false;
                break;
            }
            case 40: {
                GameStore.loadResource((byte) 0, (byte) 16);
                Thread.yield();
                GameStore.loadResource((byte) 0, (byte) 17);
                Thread.yield();
                GameStore.loadResource((byte) 0, (byte) 20);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 6);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 11);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 12);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 15);
                GameStore.loadResource((byte) 2, (byte) 6);
                GameStore.loadResource((byte) 2, (byte) 3);
                GameStore.loadResource((byte) 2, (byte) 1);
                floorY = 104 - imageHeights[19] - imageHeights[18];
                ceilingY = floorY - 7 * heights[17];
                limitY = ceilingY - imageHeights[20];
                horizonY = 104 - (imageHeights[19] >> 1);
                buttonLabel = texts[11];
                leftLabel = texts[12];
                rightLabel = texts[14];
                break;
            }
            case 42: {
                GameStore.loadResource((byte) 0, (byte) 20);
                Thread.yield();
                GameStore.loadResource((byte) 0, (byte) 15);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 10);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 9);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 14);
                Thread.yield();
                GameStore.loadResource((byte) 2, (byte) 7);
                GameStore.loadResource((byte) 2, (byte) 4);
                GameStore.loadResource((byte) 2, (byte) 5);
                break;
            }
            case 44: {
                GameStore.loadResource((byte) 0, (byte) 14);
                Thread.yield();
                GameStore.loadResource((byte) 0, (byte) 13);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 7);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 8);
                Thread.yield();
                GameStore.loadResource((byte) 1, (byte) 13);
                GameStore.loadResource((byte) 2, (byte) 2);
                break;
            }
            case 45: {
                hudMode = 0;
                GameStore.loadResource((byte) 2, (byte) 12);
                if (sprites[13] != null) break;
                GameStore.loadResource((byte) 1, (byte) 13);
                break;
            }
            case 46: {
                GameStore.loadResource((byte) 4, (byte) 1);
                GameStore.loadResource((byte) 0, (byte) 21);
                break;
            }
            default:
                break;
        }
        tick = 0;
        state = newState;
    }

    public final void keyPressed(int key) {
        if (state > 30) {
            switch (key) {
                case -7: {
                    if (suspended || state > 46) break;
                    if (!MusicPlayer.muted) {
                        MusicPlayer.pause();
                        MusicPlayer.activeTrack = -1;
                        MusicPlayer.muted = false;
                    }
                    savedScrollY = scrollY;
                    savedGroundX = groundX;
                    savedGroundY = groundY;
                    savedTick = tick;
                    savedState = state;
                    GameCanvas.requestState(19);
                    break;
                }
                case -6: 
                case -5: 
                case 53: {
                    fireHeld = true;
                    switch (state) {
                        case 31: {
                            tick += 30;
                            break;
                        }
                        case 37: {
                            if (transitioning || tick >= 67) break;
                            dialogMode = 0;
                            GameCanvas.requestState(38);
                            break;
                        }
                        case 34: {
                            if (stage == 0 && tick < 67) {
                                dialogMode = 0;
                                tick = 0;
                                blinking = false;
                            }
                            if (stage != 0 && stage >= 4 || stage == 0 && tick >= 67) break;
                            MusicPlayer.postRequest((byte) 8, (byte) 0);
                            buttonLabel = texts[9];
                            distance /= 4;
                            ++stage;
                        }
                    }
                    break;
                }
            }

        } else if (state > 1) {
            if (key >= 48 && key <= 57) {
                // Multi-tap text entry on the number keys.
                if (lastKey == key && System.currentTimeMillis() - lastKeyTime < keyRepeatDelay) {
                    ++keyRepeatCount;
                } else {
                    keyRepeatCount = 0;
                }
                lastKey = key;
                lastKeyTime = System.currentTimeMillis();
                String chars = texts[33 + (lastKey - 48)];
                if (chars != null && chars.length() > 0) {
                    if (keyRepeatCount > 0) {
                        if (keyRepeatCount >= chars.length()) {
                            keyRepeatCount = 0;
                        }
                        MenuScreens.handleKey(key == 53 ? 3 : 1, chars.charAt(keyRepeatCount));
                    } else {
                        MenuScreens.handleKey(key == 53 ? 2 : 0, chars.charAt(keyRepeatCount));
                    }
                }
            } else {
                MenuScreens.handleKey(key, '\u0000');
            }
        }
    }

    public static final void requestState(int newState) {
        if (newState == state || transitioning) {
            return;
        }
        transitioning = true;
        nextState = newState;
        synchronized (instance) {
            try {
                instance.notify();
            }
            catch (Exception exception) {
                transitioning = false;
            }
        }
    }

    public final void keyReleased(int key) {
        if (state <= 30) {
            return;
        }
        switch (key) {
            case -7: {
                GameCanvas.requestState(19);
                break;
            }
            case -6: 
            case -5: 
            case 53: {
                fireHeld = false;
            }
        }
    }

    public final void showNotify() {
        super.showNotify();
        FlyMidlet.instance.startApp();
    }

    public final void hideNotify() {
        super.hideNotify();
        FlyMidlet.instance.pauseApp();
    }
}
