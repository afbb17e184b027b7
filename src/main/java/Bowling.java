import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet starts the game only after VservManager reports the start ad is done, and otherwise
 * requests that ad once.
 */
public class Bowling extends MIDlet
{
    private BowlingCanvas game;

    public boolean gamestart;

    /**Configuration values that control the ad serving of the application*/
    static Hashtable configHashTable;

    /**For instance of VservManager class*/
    static MIDlet vservMidlet;

    /**Set once the start ad has been requested, so that it is
     * requested only once*/
    static boolean isStartInstanceRunning;

    public Bowling()
    {
    }

    public void startMainApp()
    {
        // The flag is checked so a resume after pause does not create a second canvas and render
        // thread.
        if (!this.gamestart)
        {
            try
            {
                if (!this.gamestart)
                {
                    this.game = new BowlingCanvas(this);
                    Display.getDisplay(this).setCurrent(this.game);
                    Thread t = new Thread(this.game);
                    t.start();
                    // Set last, so an exception while building the canvas leaves gamestart false
                    // and a later startApp tries again.
                    this.gamestart = true;
                }
                else
                {
                    // This branch never runs, since the enclosing check already requires gamestart
                    // to be false.
                    this.game.menuSelection = 0;
                    if (this.game.state == 3)
                    {
                        this.game.state = 10;
                    }
                    if (this.game.state == 10)
                    {
                        this.game.state = 10;
                    }
                    if (this.game.state == 11)
                    {
                        this.game.state = 11;
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    public void pauseMainApp()
    {
        try
        {
            // Before the first start, game is null; the catch swallows the resulting exception, so
            // pausing early does nothing.
            this.game.menuSelection = 0;
            if (this.game.state == 3)
            {
                // A paused game in state 3 is moved to state 10; states 10 and 11 are left as they
                // are.
                this.game.state = 10;
            }
            if (this.game.state == 10)
            {
                this.game.state = 10;
            }
            if (this.game.state == 11)
            {
                this.game.state = 11;
            }
            this.game.players[0].stop();
        }
        catch (Exception e) {}
    }

    public void destroyApp(boolean unconditional) {}

    /**
     * Call back method when ad is received.
     * NOT USED IN THIS APPLICATION
     */
    public void inneractiveOnReceiveAd(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

   /**
     * Call back method when ad fails
     * NOT USED IN THIS APPLICATION
     */
    public void inneractiveOnFailedToReceiveAd(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

   /**
     * Call back method when ad is clicked.
     * NOT USED IN THIS APPLICATION
     */
    public void inneractiveOnClickAd(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

   /**
     * Call back method when ad is skipped.
     * NOT USED IN THIS APPLICATION
     */
    public void inneractiveOnSkipAd(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

   /**
     * Call back method when Default Ad (Affiliated Ad is received).
     * NOT USED IN THIS APPLICATION
     */
    public void inneractiveOnReceiveDefaultAd(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** This method is part of LifeCycle.
     * Once the main application has started it pauses the game.
     */
    public void pauseApp()
    {
        // Before the start ad finishes there is no game to pause, so the call is skipped.
        if (VservManager.startMainApp)
        {
            pauseMainApp();
        }
    }

    public void constructorMainApp()
    {
        this.game = null;
    }

    /**Lifecycle method
     * Starts the game once the start ad is done; otherwise
     * requests the start ad.
     */
    protected void startApp()
    {
        if (VservManager.startMainApp)
        {
            startMainApp();
        }
        else
        {
            // startApp can be called again after a pause while the ad is still showing; this keeps
            // a second VservManager from being created.
            if (isStartInstanceRunning)
            {
                return;
            }
            isStartInstanceRunning = true;
            //This hastable is used to hold the predefined
            //configuration provided by the Vserv
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            //Zone id of the ad
            configHashTable.put("zoneId", "172622a5");
            //Flag for indicating whether to show the ad or not
            configHashTable.put("showAds", "true");
            //Template Name
            configHashTable.put("staticAdTemplate",
                "staticAd_start.txt");
            //FLag for indicating whether to show the ad is mandatory
            configHashTable.put("viewMandatory", "true");
            //Supported screen layouts
            configHashTable.put("supportedScreens",
                "352x288|300x250|216x162|168x126|120x90");
            /**You need to set the image that you are using for static ad*/
            configHashTable.put("staticAdResource",
                "Your_Resource_Name.Extention");
            //Position of the static ad
            configHashTable.put("staticAdPosition", "0");
            // The manager reads configHashTable when it shows the start ad, so every key must be
            // put before this call.
            VservManager managerObj = new VservManager(this, configHashTable);
            managerObj.showAtStart();
        }
    }
}
