/*
 * Checks play through the headless emulator's event thread, while scoring, aiming and pin
 * collisions are tested on off-screen canvases whose GameScreen runs one update per paintGame
 * call. The off-screen games have their own pins and scores, apart from the displayed canvas.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest {
    static BowlingCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        canvas = Emulator.canvas;
    }

    static void newGame() throws InterruptedException {
        Emulator.toMenu();
        Emulator.key(-5);
        assertEquals(3, canvas.state);
    }

    /** The classic ten-pin count over the rolls in the order they were bowled. */
    static int tenPinTotal(int[] slots) {
        // Packs the filled slots in bowling order and skips the empty (negative) ones, so a strike
        // in frames 1..9 takes one entry, not two.
        int[] r = new int[21];
        int n = 0;
        for (int k = 0; k < 21; k++) {
            if (slots[k] >= 0) r[n++] = slots[k];
        }
        int total = 0;
        for (int frame = 0, i = 0; frame < 10; frame++) {
            // A strike moves on one ball and adds the next two; otherwise the frame takes two
            // balls, plus the third after a spare.
            if (r[i] == 10) {
                total += 10 + r[i + 1] + r[i + 2];
                i += 1;
            } else {
                total += r[i] + r[i + 1] + (r[i] + r[i + 1] == 10 ? r[i + 2] : 0);
                i += 2;
            }
        }
        return total;
    }

    @Test
    public void wholeGameByKeysEndsOnTheGameOverScreenWithTheTenPinTotal() throws Exception {
        newGame();
        // Each ball is moved by a key, aimed after a varied wait (roll*37 mod 230 ms: 0, 37, 74,
        // ...), fired, and allowed to finish; a game has at most 21 balls.
        for (int roll = 0; canvas.state == 3; roll++) {
            assertTrue(roll < 21);
            Emulator.key(roll % 3 == 0 ? -3 : -4);
            Thread.sleep(roll * 37 % 230);
            Emulator.key(-5);
            assertTrue(canvas.ball.rolling);
            Emulator.waitFor(() -> !canvas.ball.rolling);
        }
        assertEquals(11, canvas.state);
        assertEquals(tenPinTotal(canvas.frameScores), canvas.frameScores[30]);
        Emulator.key(-7);
        assertEquals(2, canvas.state);
    }

    @Test
    public void touchDragMovesTheBallWithinTheLaneAndReleaseRollsIt() throws Exception {
        Emulator.toMenu();
        Emulator.tap(150, 145);
        assertEquals(3, canvas.state);
        // Drags set ball.x to x / 320: 250 gives 0.78125, inside the lane, and 5 gives about
        // 0.016, which is below 0.15 and so clamped to 0.155.
        Emulator.display.pointerPressed(100, 430);
        Emulator.display.pointerDragged(250, 430);
        Emulator.sync();
        assertEquals(250 / 320.0, canvas.ball.x, 1e-6);
        Emulator.display.pointerDragged(5, 430);
        Emulator.sync();
        assertEquals(0.155, canvas.ball.x, 1e-6);
        assertFalse(canvas.ball.rolling);
        Emulator.display.pointerReleased(5, 430);
        Emulator.sync();
        assertTrue(canvas.ball.rolling);
    }

    @Test
    public void playPausesBySoftKeyButtonOrHidingAndResumesOrLeaves() throws Exception {
        newGame();
        Emulator.key(-6);
        assertEquals(10, canvas.state);
        Emulator.key(-5);
        assertEquals(3, canvas.state);
        // (304, 56) is on the pause button under the scoreboard's right end; (160, 240) is the
        // screen centre, where the continue button is drawn.
        Emulator.tap(304, 56);
        assertEquals(10, canvas.state);
        Emulator.tap(160, 240);
        assertEquals(3, canvas.state);
        MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
        assertEquals(10, canvas.state);
        // The fire key resumes play, and hideNotify must then pause it again.
        Emulator.key(-5);
        canvas.hideNotify();
        assertEquals(10, canvas.state);
        Emulator.tap(300, 460);
        assertEquals(2, canvas.state);
    }

    /** A canvas of its own, off the display, holding its game screen in play with a fresh game. */
    static GameScreen offScreenGame() throws Exception {
        GameScreen screen = new GameScreen(new BowlingCanvas(Emulator.midlet));
        // Sets the canvas's private gameScreen field to this screen, so the two refer to each
        // other.
        Field held = BowlingCanvas.class.getDeclaredField("gameScreen");
        held.setAccessible(true);
        held.set(screen.canvas, screen);
        screen.startGame();
        screen.canvas.state = 3;
        return screen;
    }

    /** Bowls each count of pins: that many standing pins fall, then the roll runs out. */
    static int[] bowl(int... rolls) throws Exception {
        GameScreen screen = offScreenGame();
        BowlingCanvas c = screen.canvas;
        Graphics g = Image.createImage(320, 480).getGraphics();
        for (int pins : rolls) {
            // Fells the first standing pins in array order; if the count is larger than the pins
            // left standing, the loop stops when none are left.
            for (int i = 0; i < 10 && pins > 0; i++) {
                if (c.pinsKnocked[i] == 0) {
                    c.pinsKnocked[i] = 1;
                    pins--;
                }
            }
            c.ball.rolling = true;
            c.ball.y = 0.0;
            // With the gauge already at 1, the single update in paintGame ends and scores the
            // roll.
            c.powerGauge.y = 1.0f;
            screen.paintGame(g);
        }
        int[] scores = c.frameScores.clone();
        // Slot 31, past the game total, holds the canvas state, so a caller can check for game
        // over (11).
        scores[31] = c.state;
        return scores;
    }

    @Test
    public void scoringFollowsTenPinRules() throws Exception {
        // 10+3+7 = 20, then 3+7+4 = 14 gives 34, then 4+2 gives 40; frame four is unbowled, and a
        // strike with one bonus ball known is left at -1.
        int[] s = bowl(10, 3, 7, 4, 2);
        assertEquals(20, s[21]);
        assertEquals(34, s[22]);
        assertEquals(40, s[23]);
        assertEquals(-1, s[24]);
        assertEquals(-1, bowl(10, 3)[21]);

        int[] ninePlain = new int[18];
        // After nine zero frames, the tenth is the whole total: three strikes give 30, a spare
        // plus a bonus ball gives 15, and an open 3, 4 gives 7 with no third ball.
        s = bowl(concat(ninePlain, 10, 10, 10));
        assertEquals(30, s[30]);
        assertEquals(11, s[31]);
        s = bowl(concat(ninePlain, 7, 3, 5));
        assertEquals(15, s[30]);
        assertEquals(11, s[31]);
        s = bowl(concat(ninePlain, 3, 4));
        assertEquals(7, s[30]);
        assertEquals(11, s[31]);
        s = bowl(new int[20]);
        assertEquals(0, s[30]);
        assertEquals(11, s[31]);
        s = bowl(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertEquals(300, s[30]);
        assertEquals(11, s[31]);
    }

    static int[] concat(int[] head, int... tail) {
        int[] all = new int[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void headingIsTheAngleFromStraightUpClockwiseInEveryQuadrant() {
        double[][] vectors = {{1, -2}, {2, 1}, {-1, 3}, {-3, -1}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (double[] v : vectors) {
            // Must match the library atan2 of (x, -y) in every quadrant and on every axis.
            assertEquals(Math.atan2(v[0], -v[1]), GameScreen.atan2(v[1], v[0]), 1e-12);
        }
    }

    /** Launches from x with the given aim frame as the fire key does; returns the pins down once past them. */
    static int pinsDown(double x, int aimFrame, double gutterX) throws Exception {
        GameScreen screen = offScreenGame();
        BowlingCanvas c = screen.canvas;
        Graphics g = Image.createImage(320, 480).getGraphics();
        c.ball.x = x;
        screen.aimFrame = aimFrame;
        c.keyPressed(-5);
        // Each update must leave the ball inside the lane or at gutterX, where a gutter ball is
        // held (-1 when no gutter is expected).
        while (c.ball.y > 0.3) {
            screen.paintGame(g);
            assertTrue(c.ball.x > 0.15 && c.ball.x < 0.85 || c.ball.x == gutterX);
        }
        int down = 0;
        for (int i = 0; i < 10; i++) {
            // During a roll each entry is 0 or 1, so the sum is the number of pins down.
            down += c.pinsKnocked[i];
        }
        return down;
    }

    @Test
    public void theBallKnocksPinsWhereItHitsAndDropsIntoTheGutterPastTheLane() throws Exception {
        assertTrue(pinsDown(0.5, 58, -1) > 0);
        assertEquals(0, pinsDown(0.2, 118, 0.1));
        assertEquals(0, pinsDown(0.8, 0, 0.9));
    }
}
