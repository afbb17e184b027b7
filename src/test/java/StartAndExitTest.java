import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartAndExitTest {
    @Test
    public void startShowsLoadingThenSplashAndExitEndsTheMidlet() throws Exception {
        Emulator.start();
        BowlingCanvas canvas = Emulator.canvas;
        // The ad stand-in counted the start ad as done, so the game canvas came up, loading first.
        assertTrue(VservManager.startMainApp);
        assertEquals(13, canvas.state);
        // Wait until loading (13) gives way to state 1 before pressing a key.
        Emulator.waitFor(() -> canvas.state == 1);
        Emulator.key(-5);
        assertEquals(2, canvas.state);

        Emulator.key(-1);
        assertEquals(6, canvas.menuSelection);
        Emulator.display.keyPressed(-5);
        // The MIDlet has ended once the bridge no longer reports it as current.
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
    }
}
