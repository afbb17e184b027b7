import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet headless, as the emulator starts it, and plays it through the emulator's
 * event thread: keys and touches are served in order with paint, as on a phone.
 */
final class Emulator {
    static MIDlet midlet;
    static DisplayAccess display;
    static BowlingCanvas canvas;

    interface Condition {
        boolean holds();
    }

    static void start() throws Exception {
        // Fast enough for whole games, slow enough to see the loading screen.
        EventDispatcher.maxFps = 500;
        // A resizable 320 by 480 screen, the size that the tests' tap coordinates assume.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "480", "Bowling"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof BowlingCanvas);
        canvas = (BowlingCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the event thread has served all that was sent before. */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the count down shows that they
        // have been served.
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            // Polls for at most 20 seconds and fails the test rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        sync();
    }

    static void tap(int x, int y) throws InterruptedException {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        sync();
    }

    /** Goes from the splash, or any screen, to the menu with item 1 highlighted. */
    static void toMenu() throws InterruptedException {
        // Keys are sent only once state 13 has been left.
        waitFor(() -> canvas.state != 13);
        // The key -7 leads back toward the menu; from some screens it takes two presses.
        key(-7);
        if (canvas.state == 2) {
            return;
        }
        key(-7);
    }
}
