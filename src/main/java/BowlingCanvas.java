/*
 * Runs a touch- and keypad-driven bowling game on a MIDP Canvas. The constructor loads every image
 * and a MIDI player, and it reads the stored best score. An integer state decides what paint draws
 * and where key and pointer input goes. paint drives the whole loop: it ends by calling repaint,
 * advances the loading timer, and starts or stops the music on each frame. Play, pause and the
 * info screens pass their pointer input to a GameScreen built with this canvas, while the menu is
 * handled here for both keys and touch. Scores sit in frameScores, whose entry 30 is the total
 * that is compared with the best score saved in the "Bowling" record store.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Also a Runnable, but run asks for only one repaint. The continuous redraw comes from paint
 * calling repaint at its end.
 */
public final class BowlingCanvas
extends Canvas
implements Runnable {
    /**
     * Opened in the constructor and stays null if opening fails, in which case readHighScore falls
     * back to storedScore.
     */
    private RecordStore recordStore = null;
    private MIDlet midlet;
    /**
     * Static so that both exit paths, keypad and touch, can hand the MIDlet to VservManager.
     */
    static MIDlet vservMidlet;
    /**
     * Set before the first VservManager call on either exit path and never cleared in this class,
     * so showAtEnd runs at most once while the class stays loaded.
     */
    static boolean isEndInstanceRunning;
    static Hashtable configHashTable;
    /**
     * Toggled by menu item 5. paint plays music only while this is true and state is 3.
     */
    boolean soundEnabled = true;
    /**
     * Holds a single MIDI player for bg.mid. paint swaps in a new player whenever the current one
     * is not started.
     */
    protected Player[] players;
    private GameScreen gameScreen;
    private Image loadingImage;
    Image pinImage;
    Image shadowImage;
    Image scoreboardImage;
    Image selectionBarImage;
    Image strikeImage;
    Image spareImage;
    Image gutterImage;
    Image backgroundImage;
    Image aboutUsTextImage;
    Image helpTextImage;
    Image yourScoreImage;
    Image highScoreImage;
    Image pinBoardColorImage;
    Image gameOverImage;
    Image[] floorImages;
    Image[] digitImages;
    Image[] starImages;
    Image[] ballFrameImages;
    Image[] continueImages;
    /**
     * Sixteen rows of five frames, filled in loadImages from the sets a to i.
     */
    Image[][] arrowImages;
    Image[] hangerImages;
    Image[] soundImages;
    Image pauseImage;
    Image backArrowImage;
    Image newGameImage;
    Image helpImage;
    Image exitImage;
    Image scoreImage;
    Image aboutUsImage;
    /**
     * Holds 119 frames, /0.png to /118.png. GameScreen.aimFrame indexes this array when the ball
     * is launched with fire.
     */
    Image[] aimFrameImages;
    /**
     * Screen code, judged by what paint draws for each value: 13 loading, 1 splash, 2 menu, 3
     * play, 10 paused, 6 high score, 8 help, 12 about, 11 game over.
     */
    int state;
    /**
     * Values 1 to 6 pick a menu row in the order handleMenuPointer lays out: new game, about,
     * help, score, sound, exit. A value of 0 means a touch left nothing selected.
     */
    int menuSelection = 1;
    int highScore;
    /**
     * Has 35 entries, each set to -1 by resetGame. Entry 30 is the total that the game-over screen
     * shows and that is compared with highScore.
     */
    int[] frameScores;
    int[] pinsKnocked;
    /**
     * These defaults are replaced in the constructor by the real canvas size. They turn the
     * fractional ball coordinates into pixels.
     */
    float screenWidth = 320.0f;
    float screenHeight = 480.0f;
    private Image splashImage;
    /**
     * Ball coordinates are fractions of the screen, since keyPressed multiplies ball.x and ball.y
     * by screenWidth and screenHeight.
     */
    Ball ball;
    Pin[] pins;
    /**
     * All 50 particles are created once in loadImages and then reused.
     */
    Particle[] particles;
    private Particle leftEffect;
    private Particle rightEffect;
    Particle powerGauge;
    // Set by loadImages. Asking getWidth here, before full-screen mode is on, fixes the canvas at
    // the smaller size on hosts that keep the first answer.
    private int screenWidthPixels;
    private int screenHeightPixels;
    /**
     * Holds the last score that readHighScore parsed. It starts at 0 and is returned unchanged
     * whenever a read fails.
     */
    private int storedScore;
    /**
     * Counts paint calls made while the loading screen is up.
     */
    private int splashTimer = 0;

    /**
     * Runs when the canvas is hidden. It clears the selection, turns play into the paused state 10
     * and stops the music. The branches for states 10 and 11 leave the state as it was. Any
     * exception, such as one from a null player slot, is swallowed.
     */
    protected final void hideNotify() {
        try {
            this.menuSelection = 0;
            if (this.state == 3) {
                this.state = 10;
            }
            if (this.state == 10) {
                this.state = 10;
            }
            if (this.state == 11) {
                this.state = 11;
            }
            this.players[0].stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Order matters here. Full-screen mode is set before the size is read, so screenWidth and
     * screenHeight cover the whole display. The record store is opened before readHighScore needs
     * it. State 13 makes the first paints show the loading image. If bg.mid is missing, the player
     * slot stays null, and the try blocks around every player call absorb the resulting errors.
     */
    public BowlingCanvas(MIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        try {
            this.recordStore = RecordStore.openRecordStore("Bowling", true);
        } catch (Exception ex) {
        }
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.highScore = this.readHighScore();
        this.state = 13;
        // Must run before loadDigitFont and before any paint, because it also creates the pins,
        // ball and score arrays that resetGame fills.
        this.loadImages();
        try {
            this.players = new Player[1];
            this.players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
        } catch (Exception ex) {
        }
        this.loadDigitFont();
        Display.getDisplay(this.midlet);
    }

    /**
     * Every image goes through loadImage, so a missing resource leaves a null entry instead of
     * throwing. The method also builds the pins, ball and particles and sizes the score arrays. It
     * ends with resetGame, which needs the pins, ball, effects, frameScores and pinsKnocked to
     * exist already.
     */
    private void loadImages() {
        this.loadingImage = BowlingCanvas.loadImage("/gameneeti.jpg");
        this.backgroundImage = BowlingCanvas.loadImage("/bg.jpg");
        this.splashImage = BowlingCanvas.loadImage("/splash1.jpg");
        this.selectionBarImage = BowlingCanvas.loadImage("/selectionbar.png");
        this.strikeImage = BowlingCanvas.loadImage("/strike.png");
        this.spareImage = BowlingCanvas.loadImage("/spare.png");
        this.gutterImage = BowlingCanvas.loadImage("/gutter.png");
        // Loads seven files, /star0.png to /star6.png.
        this.starImages = new Image[7];
        for (int i = 0; i < this.starImages.length; ++i) {
            this.starImages[i] = BowlingCanvas.loadImage(new StringBuffer().append("/star").append(i).append(".png").toString());
        }
        this.scoreboardImage = BowlingCanvas.loadImage("/scoreboard.png");
        this.floorImages = new Image[3];
        this.floorImages[0] = BowlingCanvas.loadImage("/floor0.jpg");
        this.floorImages[1] = BowlingCanvas.loadImage("/floor1.png");
        this.aboutUsTextImage = BowlingCanvas.loadImage("/aboutustext.png");
        this.helpTextImage = BowlingCanvas.loadImage("/helptext.png");
        this.yourScoreImage = BowlingCanvas.loadImage("/yourscore.png");
        this.highScoreImage = BowlingCanvas.loadImage("/highscore.png");
        this.gameOverImage = BowlingCanvas.loadImage("/gameover.png");
        this.hangerImages = new Image[2];
        this.hangerImages[0] = BowlingCanvas.loadImage("/hanger.png");
        this.continueImages = new Image[2];
        this.continueImages[0] = BowlingCanvas.loadImage("/continue0.png");
        this.continueImages[1] = BowlingCanvas.loadImage("/continue1.png");
        this.pinBoardColorImage = BowlingCanvas.loadImage("/pinboardcolor.png");
        // Loads 22 frames, /vc0.png to /vc21.png.
        this.ballFrameImages = new Image[22];
        for (int i = 0; i < this.ballFrameImages.length; ++i) {
            this.ballFrameImages[i] = BowlingCanvas.loadImage(new StringBuffer().append("/vc").append(i).append(".png").toString());
        }
        this.pinImage = BowlingCanvas.loadImage("/p0.png");
        this.shadowImage = BowlingCanvas.loadImage("/shadow.png");
        this.newGameImage = BowlingCanvas.loadImage("/newgame.png");
        this.helpImage = BowlingCanvas.loadImage("/help.png");
        this.scoreImage = BowlingCanvas.loadImage("/score.png");
        this.exitImage = BowlingCanvas.loadImage("/exit.png");
        this.aboutUsImage = BowlingCanvas.loadImage("/aboutus.png");
        this.soundImages = new Image[2];
        this.soundImages[0] = BowlingCanvas.loadImage("/soundon.png");
        this.soundImages[1] = BowlingCanvas.loadImage("/soundoff.png");
        this.backArrowImage = BowlingCanvas.loadImage("/backarrow.png");
        this.pauseImage = BowlingCanvas.loadImage("/pause.png");
        this.aimFrameImages = new Image[119];
        for (int i = 0; i < this.aimFrameImages.length; ++i) {
            this.aimFrameImages[i] = BowlingCanvas.loadImage(new StringBuffer().append("/").append(i).append(".png").toString());
        }
        this.pins = new Pin[10];
        for (int i = 0; i < this.pins.length; ++i) {
            this.pins[i] = new Pin();
        }
        this.ball = new Ball();
        this.particles = new Particle[50];
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i] = new Particle();
        }
        this.leftEffect = new Particle();
        this.rightEffect = new Particle();
        this.powerGauge = new Particle();
        this.arrowImages = new Image[16][5];
        // Keeps 35 score slots and 15 knock counters. resetGame later overwrites both, so the zero
        // fill here is repeated there.
        this.frameScores = new int[35];
        this.pinsKnocked = new int[15];
        for (int i = 0; i < this.pinsKnocked.length; ++i) {
            this.pinsKnocked[i] = 0;
        }
        // Even rows (except 0) hold the previous row's frames rotated by 180 degrees.
        for (int i = 0; i < this.arrowImages.length; ++i) {
            for (int j = 0; j < this.arrowImages[i].length; ++j) {
                if (i == 0) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/a").append(j).append(".png").toString());
                }
                if (i == 1) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/b").append(j).append(".png").toString());
                }
                if (i == 2) {
                    Image image = BowlingCanvas.loadImage(new StringBuffer().append("/b").append(j).append(".png").toString());
                    // Each rotate call sits in a try, so a null source image leaves that slot null
                    // instead of aborting the loading.
                    try {
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                if (i == 3) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/c").append(j).append(".png").toString());
                }
                if (i == 4) {
                    try {
                        Image image = BowlingCanvas.loadImage(new StringBuffer().append("/c").append(j).append(".png").toString());
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                if (i == 5) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/d").append(j).append(".png").toString());
                }
                if (i == 6) {
                    try {
                        Image image = BowlingCanvas.loadImage(new StringBuffer().append("/d").append(j).append(".png").toString());
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                if (i == 7) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/e").append(j).append(".png").toString());
                }
                if (i == 8) {
                    try {
                        Image image = BowlingCanvas.loadImage(new StringBuffer().append("/e").append(j).append(".png").toString());
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                if (i == 9) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/f").append(j).append(".png").toString());
                }
                if (i == 10) {
                    try {
                        Image image = BowlingCanvas.loadImage(new StringBuffer().append("/f").append(j).append(".png").toString());
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                if (i == 11) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/g").append(j).append(".png").toString());
                }
                if (i == 12) {
                    try {
                        Image image = BowlingCanvas.loadImage(new StringBuffer().append("/g").append(j).append(".png").toString());
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                if (i == 13) {
                    this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/h").append(j).append(".png").toString());
                }
                if (i == 14) {
                    Image image = BowlingCanvas.loadImage(new StringBuffer().append("/h").append(j).append(".png").toString());
                    try {
                        this.arrowImages[i][j] = BowlingCanvas.rotateImage(image, 180);
                    } catch (Exception exception) {
                    }
                }
                // Row 15 loads /i0.png to /i4.png, and no rotated row follows it.
                if (i != 15) continue;
                this.arrowImages[i][j] = BowlingCanvas.loadImage(new StringBuffer().append("/i").append(j).append(".png").toString());
            }
        }
        // These fixed values are used only to place the tap image on the splash screen, whatever
        // the real canvas size is.
        this.screenWidthPixels = 320;
        this.screenHeightPixels = 480;
        this.resetGame();
    }

    /**
     * Returns null rather than throwing when a resource is missing or cannot be decoded.
     */
    private static Image loadImage(String string) {
        try {
            return Image.createImage(string);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Brings the board back to its start. Scores go to -1 and knock counts to 0. The pins return
     * to the triangle and the ball to the bottom centre (0.5, 0.9) with no velocity. The two side
     * effects and the gauge go back to fixed spots.
     */
    final void resetGame() {
        int n;
        for (n = 0; n < this.frameScores.length; ++n) {
            this.frameScores[n] = -1;
        }
        for (n = 0; n < this.pinsKnocked.length; ++n) {
            this.pinsKnocked[n] = 0;
        }
        // Pins are placed in rows of 4, 3, 2 and 1.
        for (n = 0; n < this.pins.length; ++n) {
            if (n < 4) {
                // The row of four sits at y 0.34, with x = 0.407, 0.467, 0.527 and 0.587.
                this.pins[n].reset(0.407f + 0.06f * (float)n, 0.34f, 0.0f, 0.0f);
                continue;
            }
            if (n < 7) {
                // The row of three sits at y 0.352, with x = 0.43, 0.494 and 0.558.
                this.pins[n].reset(0.43f + 0.064f * (float)(n - 4), 0.352f, 0.0f, 0.0f);
                continue;
            }
            if (n < 9) {
                // The row of two sits at y 0.362, with x = 0.471 and 0.541.
                this.pins[n].reset(0.471f + 0.07f * (float)(n - 7), 0.362f, 0.0f, 0.0f);
                continue;
            }
            // Only n = 9 reaches this line, so the single pin sits at x 0.504, y 0.38.
            this.pins[n].reset(0.504f + 0.072f * (float)(n - 9), 0.38f, 0.0f, 0.0f);
        }
        this.ball.reset(0.5, 0.9f, 0.0, 0.0);
        // The value 1 - 0.95 = 0.05 mirrors the right effect at 0.95 around the centre 0.5.
        this.leftEffect.reset(1.0f - 0.95f, 0.35f, 0.0f, 0.0f, 0);
        this.rightEffect.reset(0.95f, 0.35f, 0.0f, 0.0f, 0);
        this.powerGauge.reset(0.5f, 3.0f, 0.0f, 0.008f, 0);
    }

    /**
     * Drags are forwarded only during play. In all three pointer methods the first handler
     * argument is 0 for press, 1 for drag and 2 for release.
     */
    protected final void pointerDragged(int n, int n2) {
        switch (this.state) {
            case 3: {
                this.gameScreen.handleGamePointer(1, n, n2);
            }
        }
    }

    /**
     * In the menu, a release is what makes a touched item act. States with no case, such as
     * loading and splash, ignore the release.
     */
    public final void pointerReleased(int n, int n2) {
        switch (this.state) {
            case 3: {
                this.gameScreen.handleGamePointer(2, n, n2);
                return;
            }
            case 2: {
                this.handleMenuPointer(2, n, n2);
                return;
            }
            case 10: {
                this.gameScreen.handlePausePointer(2, n, n2);
                return;
            }
            case 6: {
                this.gameScreen.handleHighScorePointer(2, n, n2);
                return;
            }
            case 11: {
                this.gameScreen.handleGameOverPointer(2, n, n2);
                return;
            }
            case 8: 
            case 12: {
                this.gameScreen.handleInfoPointer(2, n, n2);
                return;
            }
        }
    }

    /**
     * A press on the splash screen only moves to the menu with nothing selected. Other states
     * route the press to the handler for their screen.
     */
    public final void pointerPressed(int n, int n2) {
        switch (this.state) {
            case 2: {
                this.handleMenuPointer(0, n, n2);
                return;
            }
            case 10: {
                this.gameScreen.handlePausePointer(0, n, n2);
                return;
            }
            case 1: {
                this.state = 2;
                this.menuSelection = 0;
                return;
            }
            case 3: {
                this.gameScreen.handleGamePointer(0, n, n2);
                return;
            }
            case 11: {
                this.gameScreen.handleGameOverPointer(0, n, n2);
                return;
            }
            case 6: {
                this.gameScreen.handleHighScorePointer(0, n, n2);
                return;
            }
            case 8: 
            case 12: {
                this.gameScreen.handleInfoPointer(0, n, n2);
                return;
            }
        }
    }

    protected final void keyReleased(int n) {
        this.getGameAction(n);
    }

    /**
     * Checks run in this order: any key on the splash screen, key code -7 to return to the menu,
     * key code -6 to pause play, then the game action. The game action moves the selection, steers
     * or launches the ball, or activates the menu item. The -7 and -6 checks do not return, so the
     * same key still goes through the switch afterwards.
     */
    protected final void keyPressed(int n) {
        int n2 = this.getGameAction(n);
        if (this.state == 1) {
            this.state = 2;
            return;
        }
        if (n == -7) {
            if (this.state == 10 || this.state == 11 || this.state == 6 || this.state == 12 || this.state == 8 || this.state == 3) {
                this.state = 2;
            }
            // This is set whatever the state, so -7 also resets the selection while the menu is
            // already showing.
            this.menuSelection = 1;
        }
        if (n == -6 && this.state == 3) {
            this.state = 10;
        }
        switch (n2) {
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                // The value wraps only in the menu, where 7 becomes 1. In other states it just
                // counts up.
                ++this.menuSelection;
                if (this.state != 2 || this.menuSelection <= 6) break;
                this.menuSelection = 1;
                return;
            }
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                // In the menu, 0 wraps round to 6.
                --this.menuSelection;
                if (this.state != 2 || this.menuSelection > 0) break;
                this.menuSelection = 6;
                return;
            }
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6: {
                if (this.state != 3) break;
                // Steering is locked while the ball is rolling.
                if (this.ball.rolling) {
                    return;
                }
                // Moving the ball restarts the aim timer in GameScreen.
                this.gameScreen.aimTimer = 0;
                this.ball.x += 0.05f;
                // Each press steps 0.05 to the right, clamped once it passes 0.85. From 0.82 the
                // step gives 0.87, which is set back to 0.845.
                if (!(this.ball.x > 0.85)) break;
                this.ball.x = 0.845f;
                return;
            }
            case Canvas.LEFT: {
                if (this.state != 3) break;
                if (this.ball.rolling) {
                    return;
                }
                this.gameScreen.aimTimer = 0;
                this.ball.x -= 0.05f;
                // The left limit is 1 - 0.85 = 0.15. A result below it snaps to 0.155, which
                // mirrors 0.845 around 0.5.
                if (!(this.ball.x < 1.0 - 0.85)) break;
                this.ball.x = 0.155f;
                return;
            }
            case Canvas.FIRE:
            case Canvas.KEY_NUM5: {
                if (this.state == 3) {
                    if (this.ball.rolling) {
                        return;
                    }
                    // Aim towards the point given by the current aim frame and launch the ball.
                    n = (int)(this.ball.x * this.screenWidth + this.aimFrameImages[this.gameScreen.aimFrame].getWidth() / 3 - this.gameScreen.aimFrame * 0.55f);
                    int n3 = (int)(this.ball.y * this.screenHeight - this.aimFrameImages[this.gameScreen.aimFrame].getHeight() / 2);
                    // The target x is a third of the aim frame's width to the right of the ball,
                    // less 0.55 pixel per aim frame. With the ball at 0.5 on a 320-pixel screen
                    // and a 60-pixel frame, frame 0 gives 160 + 20 = 180 and frame 100 gives 180 -
                    // 55 = 125. The target y is half the frame height above the ball.
                    double d2 = n - this.ball.x * this.screenWidth;
                    double d3 = n3 - this.ball.y * this.screenHeight;
                    double d = GameScreen.atan2(d3, d2);
                    // Whatever the angle, the velocity has length 0.025, because the squares of
                    // sine and cosine add up to 1.
                    this.ball.velocityY = -Math.cos(d) * 0.025;
                    this.ball.velocityX = Math.sin(d) * 0.025;
                    this.powerGauge.y = 0.0f;
                    this.gameScreen.aimTimer = 0;
                    this.ball.rolling = true;
                    // Counts this launch in GameScreen.
                    this.gameScreen.rollCount++;
                    return;
                }
                // Fire in the pause state resumes play. The menu switch below then does nothing,
                // because each item acts only in state 2, and menuSelection ends as 1.
                if (this.state == 10) {
                    this.state = 3;
                }
                switch (this.menuSelection) {
                    case 1: {
                        switch (this.state) {
                            case 2: {
                                try {
                                    // A keypad start builds a new GameScreen, while a touch start
                                    // reuses the current one. If the constructor throws, the
                                    // previous instance stays in place.
                                    this.gameScreen = new GameScreen(this);
                                }
                                catch (Exception exception) {}
                                this.gameScreen.startGame();
                                // Elsewhere the bar takes screen fractions, so -100 moves it far
                                // off screen during play.
                                this.gameScreen.moveSelectionBar(-100.0f, -100.0f);
                                this.state = 3;
                            }
                        }
                        break;
                    }
                    case 4: {
                        switch (this.state) {
                            case 2: {
                                // resetGame leaves entry 30 at -1, so while no total has been
                                // written the check fails and the stored best is left alone.
                                if (this.highScore < this.frameScores[30]) {
                                    this.highScore = this.frameScores[30];
                                    this.saveHighScore(new StringBuffer().append(this.frameScores[30]).toString());
                                }
                                this.state = 6;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (this.state) {
                            case 2: {
                                this.state = 8;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (this.state) {
                            case 2: {
                                this.state = 12;
                            }
                        }
                        break;
                    }
                    case 5: {
                        switch (this.state) {
                            case 2: {
                                this.soundEnabled = !this.soundEnabled;
                            }
                        }
                        break;
                    }
                    case 6: {
                        switch (this.state) {
                            case 2: {
                                vservMidlet = this.midlet;
                                // Only the first fire on item 6 gets past this check. Later ones
                                // return without building a new table.
                                if (isEndInstanceRunning) {
                                    return;
                                }
                                isEndInstanceRunning = true;
                                configHashTable = new Hashtable();
                                configHashTable.put("staticAdOnlyOnFailure", "false");
                                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                                configHashTable.put("viewMandatory", "true");
                                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                                configHashTable.put("staticAdPosition", "0");
                                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                                configHashTable.put("showAds", "true");
                                new VservManager(vservMidlet, configHashTable).showAtEnd();
                                return;
                            }
                        }
                        break;
                    }
                }
                // When the menu stays open, item 5 keeps its highlight so sound can be toggled
                // again. Any other item leaves the selection on 1.
                if (this.state == 2) {
                    if (this.menuSelection == 5) {
                        this.menuSelection = 5;
                        return;
                    }
                    this.menuSelection = 1;
                    return;
                }
                this.menuSelection = 1;
            }
        }
    }

    /**
     * Draws n as digit glyphs centred at (x, y), each glyph one glyph width to the right of the
     * last. For example, 123 with 12-pixel glyphs at x 100 goes to x 100, 112 and 124. With the
     * flag set, the values 10, 0 and 11 draw the extra glyph at index 10, 11 or 12 instead of
     * digits.
     */
    final void drawScore(Graphics graphics, int n, int n2, int n3, boolean bl) {
        String string = new StringBuffer().append(n).toString();
        float f = this.digitImages[0].getWidth();
        if (bl) {
            if (n == 10) {
                graphics.drawImage(this.digitImages[10], n2, n3, 3);
                return;
            }
            if (n == 0) {
                graphics.drawImage(this.digitImages[11], n2, n3, 3);
                return;
            }
            if (n == 11) {
                graphics.drawImage(this.digitImages[12], n2, n3, 3);
                return;
            }
            for (int i = 0; i < string.length(); ++i) {
                int n4;
                // Subtracting 48 maps the characters '0' to '9' onto 0 to 9. A minus sign gives -3
                // and is skipped, so -1 draws only the 1.
                if ((n4 = string.charAt(i) - 48) < 0 || n4 >= this.digitImages.length) continue;
                graphics.drawImage(this.digitImages[n4], (int)((float)n2 + (float)i * f), n3, 3);
            }
        } else {
            for (int i = 0; i < string.length(); ++i) {
                int n5;
                if ((n5 = string.charAt(i) - 48) < 0 || n5 >= this.digitImages.length) continue;
                graphics.drawImage(this.digitImages[n5], (int)((float)n2 + (float)i * f), n3, 3);
            }
        }
    }

    /**
     * Cuts font.png into 13 equal-width slices from left to right. Slices 0 to 9 are the digits
     * drawScore picks by character, and 10 to 12 are its extra glyphs. With a 260-pixel strip each
     * slice is 20 pixels wide and slice i starts at 20 * i. Integer division rounds down both the
     * start and the width.
     */
    private void loadDigitFont() {
        this.digitImages = new Image[13];
        Image image = BowlingCanvas.loadImage("/font.png");
        for (int i = 0; i < this.digitImages.length; ++i) {
            this.digitImages[i] = Image.createImage(image, i * image.getWidth() / this.digitImages.length, 0, image.getWidth() / this.digitImages.length, image.getHeight(), 0);
        }
    }

    /**
     * Clears to black and draws the screen for the current state. It then advances the loading
     * timer, starts or stops the music, and calls repaint so that painting goes on frame after
     * frame.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        switch (this.state) {
            case 13: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.drawImage(this.loadingImage, this.getWidth() / 2, this.getHeight() / 2, 3);
                break;
            }
            case 1: {
                graphics.drawImage(this.splashImage, 0, 0, 20);
                // Anchor 33 (HCENTER | BOTTOM) centres the tap image on the bottom edge of the
                // fixed 320 by 480 area.
                graphics.drawImage(BowlingCanvas.loadImage("/tap.png"), this.screenWidthPixels / 2, this.screenHeightPixels, 33);
                break;
            }
            case 2: {
                // Menu drawing is delegated to gameScreen, which is created when loading ends.
                this.gameScreen.paintMenu(graphics);
                break;
            }
            case 10: 
            case 3: {
                // Play and pause share the same drawing through paintGame.
                this.gameScreen.paintGame(graphics);
                break;
            }
            case 6: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawImage(this.highScoreImage, (int)(this.screenWidth / 2.0f), (int)(this.screenHeight / 3.0f), 3);
                graphics.drawImage(this.backArrowImage, (int)(this.screenWidth - this.backArrowImage.getWidth() / 2), (int)(this.screenHeight - this.backArrowImage.getHeight() / 2), 3);
                String score = new StringBuffer().append(this.highScore).toString();
                // Estimates the width as half a glyph per character to centre the string. For
                // "150" with 20-pixel glyphs the estimate is 30, so x = 160 - 15 = 145 on a
                // 320-pixel screen.
                int textWidth = score.length() * (this.digitImages[0].getWidth() / 2);
                Font.getFont(0, 0, 16);
                graphics.setColor(255, 255, 255);
                graphics.drawString(score, (int)(this.screenWidth / 2.0f - textWidth / 2), (int)(this.screenHeight / 4.0f + 80.0f), 0);
                break;
            }
            case 8: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawImage(this.helpTextImage, (int)(this.screenWidth / 2.0f), (int)this.screenHeight / 2, 3);
                graphics.drawImage(this.backArrowImage, (int)(this.screenWidth - this.backArrowImage.getWidth() / 2), (int)(this.screenHeight - this.backArrowImage.getHeight() / 2), 3);
                break;
            }
            case 11: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawImage(this.gameOverImage, (int)(this.screenWidth / 2.0f), (int)(this.screenHeight / 3.0f), 3);
                graphics.drawImage(this.yourScoreImage, (int)(this.screenWidth / 2.0f), (int)(this.screenHeight / 3.0f) + 50, 3);
                graphics.drawImage(this.backArrowImage, (int)(this.screenWidth - this.backArrowImage.getWidth() / 2), (int)(this.screenHeight - this.backArrowImage.getHeight() / 2), 3);
                String score = new StringBuffer().append(this.frameScores[30]).toString();
                int textWidth = score.length() * (this.digitImages[0].getWidth() / 2);
                Font.getFont(0, 0, 16);
                graphics.setColor(255, 255, 255);
                graphics.drawString(score, (int)(this.screenWidth / 2.0f - textWidth / 2), (int)(this.screenHeight / 3.0f + 80.0f), 0);
                break;
            }
            case 12: {
                graphics.drawImage(this.backgroundImage, 0, 0, 20);
                graphics.drawImage(this.aboutUsTextImage, (int)(this.screenWidth / 2.0f), (int)this.screenHeight / 2, 3);
                graphics.drawImage(this.backArrowImage, (int)(this.screenWidth - this.backArrowImage.getWidth() / 2), (int)(this.screenHeight - this.backArrowImage.getHeight() / 2), 3);
            }
        }
        // Leave the loading screen after a fixed number of frames.
        if (this.state == 13) {
            // splashTimer counts up to 71. The paint that finds it above 70, the 72nd in this
            // state, creates the GameScreen and moves to the splash state.
            if (this.splashTimer > 70) {
                try {
                    this.gameScreen = new GameScreen(this);
                }
                catch (IOException iOException) {
                }
                this.state = 1;
                this.splashTimer = 0;
            } else {
                ++this.splashTimer;
            }
        }
        // Music runs only during play with sound on. Every other state, pause included, stops the
        // player on each paint.
        if (this.state == 3 && this.soundEnabled) {
            try {
                if (this.soundEnabled) {
                    // A player that is not started is closed and replaced with a fresh, prefetched
                    // one before start.
                    if (this.players[0].getState() != Player.STARTED) {
                        this.players[0].close();
                        this.players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                        this.players[0].realize();
                        this.players[0].prefetch();
                    }
                    // start on a player that is already started returns at once, so calling it
                    // every frame does not restart the tune.
                    this.players[0].start();
                }
            }
            catch (Exception exception) {
            }
        } else {
            try {
                this.players[0].stop();
            }
            catch (Exception exception) {
            }
        }
        // Requesting the next paint from inside paint keeps the animation and the loading timer
        // moving.
        this.repaint();
    }

    /**
     * Requests one repaint and returns; it does not loop.
     */
    public final void run() {
        try {
            Thread.sleep(0);
            this.repaint();
        }
        catch (InterruptedException interruptedException) {
        }
    }

    /**
     * Handles the touch menu: six buttons stacked down the right side. Each button sits at x =
     * width - image width - 50 and y = height / 3 - 15, plus one step of (new game image height +
     * 10) per row. With a 480-pixel screen and 40-pixel buttons, the rows start at 145, 195, 245,
     * 295, 345 and 395. A press (0) selects the touched row, and a release (2) acts only if it
     * lands inside that same row. The method returns false only when the exit row is released
     * after the exit flow has started.
     */
    private boolean handleMenuPointer(int n, int n2, int n3) {
        int n4 = this.menuSelection;
        if (n == 0) {
            // Cleared first, so a press outside every row selects nothing. n4 keeps the old value,
            // so the bar moves only when the row changes.
            this.menuSelection = 0;
            if (GameScreen.isHit(this.screenWidth - this.newGameImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) {
                this.menuSelection = 1;
                if (n4 != this.menuSelection) {
                    // Hands the button position to moveSelectionBar as fractions of the screen
                    // size.
                    this.gameScreen.moveSelectionBar((screenWidth - this.newGameImage.getWidth() - 50.0f) / screenWidth, (screenHeight / 3.0f - 15.0f) / screenHeight);
                }
            }
            if (GameScreen.isHit(this.screenWidth - this.aboutUsImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + this.newGameImage.getHeight() + 10.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) {
                this.menuSelection = 2;
                if (n4 != this.menuSelection) {
                    this.gameScreen.moveSelectionBar((screenWidth - this.aboutUsImage.getWidth() - 50.0f) / screenWidth, (screenHeight / 3.0f - 15.0f + this.newGameImage.getHeight() + 10.0f) / screenHeight);
                }
            }
            if (GameScreen.isHit(this.screenWidth - this.helpImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 2 * this.newGameImage.getHeight() + 20.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) {
                this.menuSelection = 3;
                if (n4 != this.menuSelection) {
                    this.gameScreen.moveSelectionBar((screenWidth - this.newGameImage.getWidth() - 50.0f) / screenWidth, (screenHeight / 3.0f - 15.0f + 2 * this.newGameImage.getHeight() + 20.0f) / screenHeight);
                }
            }
            if (GameScreen.isHit(this.screenWidth - this.scoreImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 3 * this.newGameImage.getHeight() + 30.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) {
                this.menuSelection = 4;
                if (n4 != this.menuSelection) {
                    this.gameScreen.moveSelectionBar((screenWidth - this.exitImage.getWidth() - 50.0f) / screenWidth, (screenHeight / 3.0f - 15.0f + 3 * this.newGameImage.getHeight() + 30.0f) / screenHeight);
                }
            }
            if (GameScreen.isHit(this.screenWidth - this.soundImages[0].getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 4 * this.newGameImage.getHeight() + 40.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) {
                this.menuSelection = 5;
                if (n4 != this.menuSelection) {
                    this.gameScreen.moveSelectionBar((screenWidth - this.soundImages[0].getWidth() - 50.0f) / screenWidth, (screenHeight / 3.0f - 15.0f + 4 * this.soundImages[0].getHeight() + 40.0f) / screenHeight);
                }
            }
            if (GameScreen.isHit(this.screenWidth - this.exitImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 5 * this.newGameImage.getHeight() + 50.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) {
                this.menuSelection = 6;
                if (n4 != this.menuSelection) {
                    this.gameScreen.moveSelectionBar((screenWidth - this.exitImage.getWidth() - 50.0f) / screenWidth, (screenHeight / 3.0f - 15.0f + 5 * this.newGameImage.getHeight() + 50.0f) / screenHeight);
                }
            }
        }
        if (n == 2) {
            // Each case checks the release point against the row chosen at press, so sliding a
            // finger off a button cancels it.
            switch (this.menuSelection) {
                case 1: {
                    if (!GameScreen.isHit(this.screenWidth - this.newGameImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) break;
                    this.gameScreen.startGame();
                    this.state = 3;
                    break;
                }
                case 2: {
                    if (!GameScreen.isHit(this.screenWidth - this.aboutUsImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + this.newGameImage.getHeight() + 10.0f, this.aboutUsImage.getWidth() / 2, this.aboutUsImage.getHeight() / 2, n2, n3, 5.0f)) break;
                    this.state = 12;
                    break;
                }
                case 3: {
                    if (!GameScreen.isHit(this.screenWidth - this.helpImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 2 * this.newGameImage.getHeight() + 20.0f, this.helpImage.getWidth() / 2, this.helpImage.getHeight() / 2, n2, n3, 5.0f)) break;
                    this.state = 8;
                    break;
                }
                case 4: {
                    if (!GameScreen.isHit(this.screenWidth - this.scoreImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 3 * this.newGameImage.getHeight() + 30.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) break;
                    if (this.highScore < this.frameScores[30]) {
                        this.highScore = this.frameScores[30];
                        this.saveHighScore(new StringBuffer().append(this.frameScores[30]).toString());
                    }
                    this.state = 6;
                    break;
                }
                case 5: {
                    if (!GameScreen.isHit(this.screenWidth - this.soundImages[0].getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 4 * this.newGameImage.getHeight() + 40.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) break;
                    this.soundEnabled = !this.soundEnabled;
                    break;
                }
                case 6: {
                    if (!GameScreen.isHit(this.screenWidth - this.exitImage.getWidth() - 50.0f, this.screenHeight / 3.0f - 15.0f + 5 * this.newGameImage.getHeight() + 50.0f, this.newGameImage.getWidth() / 2, this.newGameImage.getHeight() / 2, n2, n3, 5.0f)) break;
                    vservMidlet = this.midlet;
                    if (isEndInstanceRunning) {
                        return false;
                    }
                    isEndInstanceRunning = true;
                    configHashTable = new Hashtable();
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");
                    new VservManager(vservMidlet, configHashTable).showAtEnd();
                    break;
                }
                default: {
                    break;
                }
            }
            // Cleared after every release, so the next press starts with no selection.
            this.menuSelection = 0;
        }
        return true;
    }

    /**
     * Reads every record from id 1 up to getNumRecords and keeps the last one parsed, so with the
     * single record that saveHighScore leaves it returns that score. Records are decimal text, so
     * the bytes of "187" parse to 187. The 5-byte buffer grows for longer records. Any failure
     * stops the loop and returns storedScore as it stood, for example a null store, a missing id
     * or bytes that are not a number.
     */
    private int readHighScore() {
        try {
            byte[] arrby = new byte[5];
            for (int i = 1; i <= this.recordStore.getNumRecords(); ++i) {
                if (this.recordStore.getRecordSize(i) > arrby.length) {
                    arrby = new byte[this.recordStore.getRecordSize(i)];
                }
                int n = this.recordStore.getRecord(i, arrby, 0);
                // Only the n bytes read are parsed, so leftover bytes in a larger reused buffer
                // are ignored.
                this.storedScore = Integer.parseInt(new String(arrby, 0, n));
            }
        }
        catch (Exception exception) {
        }
        return this.storedScore;
    }

    /**
     * Writes only when the new score beats the stored one. The store is closed and deleted before
     * the add, which opens it again, so that it holds a single score record. The deletion is
     * attempted only when listRecordStores reports at least one store. A non-numeric argument
     * makes parseInt throw NumberFormatException, and nothing here catches it.
     */
    public final void saveHighScore(String string) {
        int n = Integer.parseInt(string);
        if (n > this.readHighScore()) {
            if (RecordStore.listRecordStores() != null) {
                try {
                    this.recordStore.closeRecordStore();
                    RecordStore.deleteRecordStore("Bowling");
                }
                catch (Exception exception) {
                }
            }
            // The score is stored as decimal text, so 215 becomes the three bytes of "215", the
            // form that readHighScore parses back.
            byte[] record = new StringBuffer().append(n).toString().getBytes();
            try {
                // Opening with create set to true makes a fresh store after a successful delete,
                // so the new record gets id 1.
                this.recordStore = RecordStore.openRecordStore("Bowling", true);
                this.recordStore.addRecord(record, 0, record.length);
            }
            catch (Exception exception) {
            }
        }
    }

    /**
     * Reads one row at a time into a buffer one row wide and writes each pixel to the mirrored
     * index. It then builds the image with processAlpha true, which keeps transparency. In a 4 by
     * 2 image, the pixel at row 0, column 0 (index 0) lands at 7, the bottom right. The pixel at
     * row 1, column 3 (index 7) lands at 0.
     */
    private static Image rotateImage(Image image, int n) {
        int n2 = image.getWidth();
        int n3 = image.getHeight();
        int[] arrn = new int[n2];
        int[] arrn2 = new int[n2 * n3];
        // Writing the pixels in reverse order rotates the image by 180 degrees.
        for (int i = 0; i < n3; ++i) {
            image.getRGB(arrn, 0, n2, 0, i, n2, 1);
            for (int j = 0; j < n2; ++j) {
                int n5 = i * n2 + j;
                arrn2[n2 * n3 - n5 - 1] = arrn[j];
            }
        }
        return Image.createRGBImage(arrn2, n2, n3, true);
    }
}
