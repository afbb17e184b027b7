import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's manager, which is not rebuilt here. It serves no ad: the start ad
 * counts as done at once and hands control back to the MIDlet, and the end ad ends the MIDlet.
 */
public class VservManager {
    /** Set once the start ad is done, so that the MIDlet starts its game. */
    public static boolean startMainApp;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((Bowling) this.midlet).startApp();
    }

    public void showAtEnd() {
        this.midlet.notifyDestroyed();
    }
}
