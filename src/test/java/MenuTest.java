/*
 * Drives the menu by keys and taps on the emulator's shared canvas, and checks the hit boxes, back
 * navigation, the saved high score and the sound toggle.
 */
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    // Menu items are 120x40, centred at x 150 and y 145 + 50k; the back arrow is 48x48 in the corner.
    static final int ITEM_X = 150;

    static BowlingCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        canvas = Emulator.canvas;
    }

    static int itemY(int item) {
        return 145 + 50 * (item - 1);
    }

    @Test
    public void keysWrapAndTouchHighlightsOnPressAndActsOnReleaseOverTheItem() throws Exception {
        Emulator.toMenu();
        // From item 1, up wraps to item 6 and down wraps back to item 1.
        Emulator.key(-1);
        assertEquals(6, canvas.menuSelection);
        Emulator.key(-2);
        assertEquals(1, canvas.menuSelection);

        Emulator.display.pointerPressed(ITEM_X, itemY(3));
        Emulator.sync();
        assertEquals(3, canvas.menuSelection);
        // A release at y 171 is 26 below the item's centre, past its half height of 20 plus the
        // margin of 5, so nothing opens and no item stays held.
        Emulator.display.pointerReleased(ITEM_X, itemY(3) + 26);
        Emulator.sync();
        assertEquals(2, canvas.state);
        assertEquals(0, canvas.menuSelection);
    }

    @Test
    public void hitBoxesReachTheirMarginOnEverySideAndNoFurther() {
        // The box spans x 85..215 and y 120..170, edges included, so 216 and 119 miss.
        assertTrue(GameScreen.isHit(150, 145, 60, 20, 215, 170, 5));
        assertTrue(GameScreen.isHit(150, 145, 60, 20, 85, 120, 5));
        assertFalse(GameScreen.isHit(150, 145, 60, 20, 216, 145, 5));
        assertFalse(GameScreen.isHit(150, 145, 60, 20, 150, 119, 5));
    }

    @Test
    public void aboutAndHelpOpenByKeyOrTapAndGoBackBySoftKeyOrArrow() throws Exception {
        Emulator.toMenu();
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(12, canvas.state);
        Emulator.key(-7);
        assertEquals(2, canvas.state);
        Emulator.tap(ITEM_X, itemY(3));
        assertEquals(8, canvas.state);
        // A tap away from the back arrow does nothing; (300, 460) falls inside the arrow's box,
        // centred at (296, 456) with a reach of 29 each way.
        Emulator.tap(100, 300);
        assertEquals(8, canvas.state);
        Emulator.tap(300, 460);
        assertEquals(2, canvas.state);
        assertEquals(1, canvas.menuSelection);
    }

    @Test
    public void highScoreIsSavedOnlyWhenBeatenAndSurvivesARestart() throws Exception {
        Emulator.toMenu();
        canvas.frameScores[30] = 120;
        Emulator.tap(ITEM_X, itemY(4));
        assertEquals(6, canvas.state);
        assertEquals(120, canvas.highScore);
        Emulator.tap(300, 460);
        // A lower total of 80 must leave the stored record at 120.
        canvas.frameScores[30] = 80;
        Emulator.tap(ITEM_X, itemY(4));
        assertEquals(120, canvas.highScore);
        // A new canvas reads the record store "Bowling" as the game does when it starts again.
        assertEquals(120, new BowlingCanvas(Emulator.midlet).highScore);
    }

    @Test
    public void soundItemTogglesTheMusicThatPlaysOnlyDuringPlay() throws Exception {
        Emulator.toMenu();
        assertTrue(canvas.soundEnabled);
        Emulator.tap(ITEM_X, itemY(1));
        Emulator.waitFor(() -> canvas.players[0].getState() == Player.STARTED);
        Emulator.key(-7);
        Emulator.waitFor(() -> canvas.players[0].getState() != Player.STARTED);

        Emulator.tap(ITEM_X, itemY(5));
        assertFalse(canvas.soundEnabled);
        Emulator.tap(ITEM_X, itemY(1));
        Thread.sleep(100);
        assertNotEquals(Player.STARTED, canvas.players[0].getState());
        // Leaves play, then turns sound back on, so the flag ends as the test found it.
        Emulator.key(-7);
        Emulator.tap(ITEM_X, itemY(5));
        assertTrue(canvas.soundEnabled);
    }
}
