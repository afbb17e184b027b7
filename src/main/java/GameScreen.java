import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the menu and the lane for BowlingCanvas and plays the game: in state 3 each paintGame is
 * one update of the aim, the ball and the pins. Positions are fractions of the screen size, as in
 * BowlingCanvas. A pin's entry in canvas.pinsKnocked is 0 while it stands, 1 once it has fallen in
 * this roll and 2 once it has been swept off for the frame's next ball. frameScores holds the pins
 * of each roll in slots 0..20 (two a frame, three in the tenth) and the running frame totals in
 * 21..30, so 30 is the game total.
 */
public final class GameScreen {
    /**
     * Collisions are measured in pixels, with the screen's y stretched by this much to undo the
     * lane's perspective, so that the rows of pins stand as far apart as the pins in a row.
     */
    private static final float DEPTH = 3.0f;
    /** How near the ball's centre and a falling pin's head come to a pin before it falls. */
    private static final float BALL_REACH = 10.0f;
    /**
     * Measured in the same depth-stretched pixels as BALL_REACH.
     */
    private static final float PIN_REACH = 4.0f;
    /** A falling pin slides this far each update, for this many updates. */
    private static final float PIN_SLIDE = 3.0f;
    /**
     * A falling pin's head ends 5 times 3 = 15 stretched pixels from where it stood.
     */
    private static final int PIN_SLIDE_UPDATES = 5;
    /** The ball is moved and tested in this many steps an update, so that it passes no pin. */
    private static final int BALL_STEPS = 4;
    /** Updates that a strike, spare or gutter notice stays on screen. */
    private static final int NOTICE_UPDATES = 50;

    BowlingCanvas canvas;
    int aimTimer;
    /**
     * Index into canvas.aimFrameImages; update swings it between 0 and the last index.
     */
    int aimFrame;
    int rollCount;
    private float selectionBarX;
    private float selectionBarY;
    private Image notice;
    private int noticeTimer;
    /**
     * Set only by handlePausePointer; it picks the pressed continue image in state 10.
     */
    private boolean continuePressed;

    public GameScreen(BowlingCanvas canvas) throws IOException {
        this.canvas = canvas;
        // Parks the bar at -100 times the screen size, off screen, until a menu item or touch
        // places it.
        this.moveSelectionBar(-100.0f, -100.0f);
    }

    /**
     * True when (px, py) lies within halfW + margin of cx and halfH + margin of cy.
     */
    static boolean isHit(float cx, float cy, float halfW, float halfH, int px, int py, float margin) {
        // Inclusive on every edge: with cx 150, halfW 60 and margin 5, px 215 hits and 216 misses.
        return Math.abs(px - cx) <= halfW + margin && Math.abs(py - cy) <= halfH + margin;
    }

    /**
     * Moves the selection bar's centre to (x, y), given as fractions of the screen size.
     */
    final void moveSelectionBar(float x, float y) {
        this.selectionBarX = x * this.canvas.screenWidth;
        this.selectionBarY = y * this.canvas.screenHeight;
    }

    /**
     * Starts a fresh game: the canvas resets the scores, pins and ball, and the aim starts over.
     */
    final void startGame() {
        this.canvas.resetGame();
        // The aim and notice belong to this screen, so they are cleared here as well as in the
        // canvas.
        this.aimTimer = 0;
        this.aimFrame = 0;
        this.rollCount = 0;
        this.noticeTimer = 0;
    }

    /**
     * Draws the menu items centred where handleMenuPointer tests them. While the keys hold an item
     * (1..6) the bar follows it; with 0 it stays where the last touch put it.
     */
    final void paintMenu(Graphics graphics) {
        BowlingCanvas c = this.canvas;
        // Order matches menuSelection 1..6; the sound item shows image 0 while sound is on.
        Image[] items = {c.newGameImage, c.aboutUsImage, c.helpImage, c.scoreImage, c.soundImages[c.soundEnabled ? 0 : 1], c.exitImage};
        graphics.drawImage(c.backgroundImage, 0, 0, 20);
        if (c.menuSelection >= 1 && c.menuSelection <= items.length) {
            int k = c.menuSelection - 1;
            // Anchor 3 centres the item at x = width - item width - 50; on 320 with 120-wide items
            // that is 150. Dividing by the screen size undoes the scaling in moveSelectionBar.
            this.moveSelectionBar((c.screenWidth - items[k].getWidth() - 50.0f) / c.screenWidth, this.menuRowY(k) / c.screenHeight);
        }
        graphics.drawImage(c.selectionBarImage, (int)this.selectionBarX, (int)this.selectionBarY, 3);
        for (int k = 0; k < items.length; ++k) {
            graphics.drawImage(items[k], (int)(c.screenWidth - items[k].getWidth() - 50.0f), (int)this.menuRowY(k), 3);
        }
    }

    private float menuRowY(int k) {
        // The first row is 15 pixels above a third of the height, then one item height plus 10
        // apart: 480 high with 40-pixel items gives rows at 145, 195, 245 and so on.
        return this.canvas.screenHeight / 3.0f - 15.0f + k * (this.canvas.newGameImage.getHeight() + 10.0f);
    }

    final void handleInfoPointer(int action, int x, int y) {
        this.backOnRelease(action, x, y);
    }

    final void handleHighScorePointer(int action, int x, int y) {
        this.backOnRelease(action, x, y);
    }

    final void handleGameOverPointer(int action, int x, int y) {
        this.backOnRelease(action, x, y);
    }

    /**
     * A release on the back arrow, drawn in the bottom right corner, returns to the menu with item
     * 1 highlighted, as the right soft key does.
     */
    private void backOnRelease(int action, int x, int y) {
        Image arrow = this.canvas.backArrowImage;
        // Action 2 is the release; the arrow's centre is half its size in from the bottom right
        // corner, with a 5-pixel margin.
        if (action == 2 && GameScreen.isHit(this.canvas.screenWidth - arrow.getWidth() / 2, this.canvas.screenHeight - arrow.getHeight() / 2, arrow.getWidth() / 2, arrow.getHeight() / 2, x, y, 5.0f)) {
            this.canvas.state = 2;
            this.canvas.menuSelection = 1;
        }
    }

    /**
     * A release on the continue button resumes play, one on the back arrow opens the menu. The
     * button shows pressed while a touch on it is down.
     */
    final void handlePausePointer(int action, int x, int y) {
        Image button = this.canvas.continueImages[0];
        boolean onContinue = GameScreen.isHit(this.canvas.screenWidth / 2.0f, this.canvas.screenHeight / 2.0f, button.getWidth() / 2, button.getHeight() / 2, x, y, 5.0f);
        // Recomputed on every event, so a release or a touch off the button clears the pressed
        // look.
        this.continuePressed = action == 0 && onContinue;
        if (action == 2 && onContinue) {
            // Returning here keeps a release on the continue button from also reaching
            // backOnRelease.
            this.canvas.state = 3;
            return;
        }
        this.backOnRelease(action, x, y);
    }

    /**
     * A press on the pause button pauses. While the ball waits, a press or drag moves it to the
     * touch, clamped as the keys clamp it, and restarts the aim; a release rolls it as the fire key
     * does.
     */
    final void handleGamePointer(int action, int x, int y) {
        BowlingCanvas c = this.canvas;
        Image pause = c.pauseImage;
        // Tested where paintGame draws the button: at the right edge, just below the scoreboard
        // (anchor 24 is RIGHT | TOP).
        if (action == 0 && GameScreen.isHit(c.screenWidth - pause.getWidth() / 2, c.scoreboardImage.getHeight() + pause.getHeight() / 2, pause.getWidth() / 2, pause.getHeight() / 2, x, y, 5.0f)) {
            c.state = 10;
            return;
        }
        // Once the ball rolls, touches can only pause.
        if (c.ball.rolling) {
            return;
        }
        if (action == 2) {
            // Goes through the canvas's own key handling, so a touch launch is the same as a key
            // launch.
            c.keyPressed(c.getKeyCode(Canvas.FIRE));
            return;
        }
        this.aimTimer = 0;
        // The touch's x as a fraction of the width: 250 on a 320-wide screen gives 0.78125.
        c.ball.x = x / c.screenWidth;
        if (c.ball.x > 0.85) {
            // Clamped just inside the gutter lines at 0.15 and 0.85, so a waiting ball never
            // starts in a gutter.
            c.ball.x = 0.845f;
        }
        if (c.ball.x < 1.0 - 0.85) {
            c.ball.x = 0.155f;
        }
    }

    /**
     * The heading of the screen vector (x, y): 0 straight up the screen, growing clockwise, in
     * -PI..PI. That is the standard atan2 of (x, -y), worked out without Math.atan2, which CLDC
     * lacks.
     */
    static double atan2(double y, double x) {
        double across = x;
        double up = -y;
        // Straight across: right gives PI/2, left -PI/2, and the zero vector gives 0 without
        // dividing by zero.
        if (up == 0.0) {
            return across > 0.0 ? Math.PI / 2.0 : (across < 0.0 ? -Math.PI / 2.0 : 0.0);
        }
        double angle = GameScreen.atan(across / up);
        // Pointing up the screen, atan already gives the heading in -PI/2..PI/2.
        if (up > 0.0) {
            return angle;
        }
        // Pointing down, shift by PI toward the side the vector leans; straight down gives PI, as
        // Math.atan2(0.0, -1.0) does.
        return across >= 0.0 ? angle + Math.PI : angle - Math.PI;
    }

    /**
     * Arctangent by its series, after folding the argument below 1 and halving the angle twice
     * (atan v = 2 atan(v / (1 + sqrt(1 + v*v)))), so that a few terms are exact to double.
     */
    private static double atan(double v) {
        // Folding with atan v = ±PI/2 - atan(1/v) keeps |t| <= 1 for the series.
        boolean inverted = Math.abs(v) > 1.0;
        double t = inverted ? 1.0 / v : v;
        // Two halvings take |t| from at most 1 to at most tan(PI/16), about 0.199, so the sum must
        // be multiplied by 4.
        t /= 1.0 + Math.sqrt(1.0 + t * t);
        t /= 1.0 + Math.sqrt(1.0 + t * t);
        double sum = 0.0;
        double power = t;
        // Terms t, -t^3/3, ... up to t^23/23; with |t| <= 0.2 the first term left out, t^25/25, is
        // about 1e-19.
        for (int k = 1; k < 24; k += 2) {
            sum += (k % 4 == 1 ? power : -power) / k;
            power *= t * t;
        }
        sum *= 4.0;
        if (!inverted) {
            return sum;
        }
        // The sign of v picks which of ±PI/2 the folded angle is taken from.
        return (v > 0.0 ? Math.PI / 2.0 : -Math.PI / 2.0) - sum;
    }

    /**
     * Draws the lane, pins, ball, aim, scoreboard, notice and pause button; in state 3 it first
     * runs one update, and in state 10 it draws the pause screen over the still game.
     */
    final void paintGame(Graphics graphics) {
        BowlingCanvas c = this.canvas;
        // Updating before drawing makes each paint show the result of its own update; in state 10
        // nothing moves.
        if (c.state == 3) {
            this.update();
        }
        float w = c.screenWidth;
        float h = c.screenHeight;
        graphics.drawImage(c.floorImages[0], 0, 0, 20);
        for (int i = 0; i < c.pins.length; ++i) {
            Pin pin = c.pins[i];
            if (c.pinsKnocked[i] == 0) {
                graphics.drawImage(c.shadowImage, (int)(pin.posX * w), (int)(pin.posY * h), 3);
                // Anchor 33 is HCENTER | BOTTOM, so the pin stands on its position and its centred
                // shadow.
                graphics.drawImage(c.pinImage, (int)(pin.posX * w), (int)(pin.posY * h), 33);
            } else if (c.pinsKnocked[i] == 1) {
                // A pin falling in this roll lies rotated at its slide offset; swept pins (2) are
                // not drawn.
                graphics.drawRegion(c.pinImage, 0, 0, c.pinImage.getWidth(), c.pinImage.getHeight(), Sprite.TRANS_ROT90, (int)((pin.posX + pin.velX * pin.slideStep) * w), (int)((pin.posY + pin.velY * pin.slideStep) * h), 3);
            }
        }
        Ball ball = c.ball;
        // Frame k once the ball has climbed k times 0.025 above its start at y 0.9; the index is
        // clamped at both ends.
        int frame = (int)((0.9 - ball.y) / 0.025);
        graphics.drawImage(c.ballFrameImages[Math.max(0, Math.min(frame, c.ballFrameImages.length - 1))], (int)(ball.x * w), (int)(ball.y * h), 3);
        if (!ball.rolling) {
            // The aim frame is centred on the point that the fire key aims at.
            Image aim = c.aimFrameImages[this.aimFrame];
            graphics.drawImage(aim, (int)(ball.x * w + aim.getWidth() / 3 - this.aimFrame * 0.55f), (int)(ball.y * h - aim.getHeight() / 2), 3);
        }
        this.paintScoreboard(graphics);
        if (this.noticeTimer > 0 && this.notice != null) {
            graphics.drawImage(this.notice, (int)(w / 2.0f), (int)(h / 2.0f), 3);
        }
        graphics.drawImage(c.pauseImage, (int)w, c.scoreboardImage.getHeight(), 24);
        if (c.state == 10) {
            graphics.drawImage(c.continueImages[this.continuePressed ? 1 : 0], (int)(w / 2.0f), (int)(h / 2.0f), 3);
            graphics.drawImage(c.backArrowImage, (int)(w - (float)(c.backArrowImage.getWidth() / 2)), (int)(h - (float)(c.backArrowImage.getHeight() / 2)), 3);
        }
    }

    /**
     * Each frame has a tenth of the board's width: its roll marks on the upper row, 10 pixels
     * apart, and its running total below them.
     */
    private void paintScoreboard(Graphics graphics) {
        BowlingCanvas c = this.canvas;
        int[] s = c.frameScores;
        graphics.drawImage(c.scoreboardImage, 0, 0, 20);
        int boxWidth = (int)(c.screenWidth / 10.0f);
        int markY = c.scoreboardImage.getHeight() / 4;
        for (int k = 0; k < 21; ++k) {
            // A negative slot is a roll not bowled, including the second slot that a strike leaves
            // empty.
            if (s[k] < 0) continue;
            // Frames 1..9 put their marks at +0 and +10 in their box, the tenth's three slots at
            // +0, +10 and +20 in the last box; on 320 wide slot 20 lands at 9 * 32 + 6 + 20 = 314.
            int x = Math.min(k / 2, 9) * boxWidth + 6 + (k < 18 ? k % 2 : k - 18) * 10;
            // A second ball on the same rack that clears it is a spare.
            boolean secondBall = k % 2 == 1 && s[k - 1] != 10 || k == 20 && s[18] == 10 && s[19] != 10;
            // 11 is passed in place of the count when the ball makes a spare.
            c.drawScore(graphics, secondBall && s[k - 1] + s[k] == 10 ? 11 : s[k], x, markY, true);
        }
        for (int f = 0; f < 10; ++f) {
            if (s[21 + f] < 0) continue;
            // Running totals sit three quarters down the board, the marks a quarter down.
            c.drawScore(graphics, s[21 + f], f * boxWidth + 6, markY * 3, false);
        }
    }

    /**
     * One update of play: the aim sweeps while the ball waits; a rolling ball moves, drops into a
     * gutter past x 0.15 or 0.85, and knocks the pins it reaches, which slide and knock others.
     * The roll ends when the power gauge reaches 1.
     */
    private void update() {
        BowlingCanvas c = this.canvas;
        Ball ball = c.ball;
        // The notice counts down during the aim as well as the roll.
        if (this.noticeTimer > 0) {
            --this.noticeTimer;
        }
        for (int i = 0; i < c.pins.length; ++i) {
            Pin pin = c.pins[i];
            // Only pins falling in this roll slide, and only for PIN_SLIDE_UPDATES updates; slides
            // are tested before the ball moves.
            if (c.pinsKnocked[i] != 1 || pin.slideStep >= PIN_SLIDE_UPDATES) continue;
            ++pin.slideStep;
            // The falling pin's head, slideStep slides along, knocks standing pins away from the
            // spot where it stood.
            this.knockNear((pin.posX + pin.velX * pin.slideStep) * c.screenWidth, (pin.posY + pin.velY * pin.slideStep) * c.screenHeight * DEPTH, PIN_REACH, pin.posX * c.screenWidth, pin.posY * c.screenHeight * DEPTH);
        }
        if (!ball.rolling) {
            // The aim swings from the first frame to the last and back.
            int last = c.aimFrameImages.length - 1;
            // Needs at least two aim frames, or the modulo divides by zero. With last = 4,
            // aimTimer 1..8 gives frames 1, 2, 3, 4, 3, 2, 1, 0, then repeats.
            int t = ++this.aimTimer % (2 * last);
            this.aimFrame = t <= last ? t : 2 * last - t;
            return;
        }
        for (int step = 0; step < BALL_STEPS; ++step) {
            ball.x += ball.velocityX / BALL_STEPS;
            ball.y += ball.velocityY / BALL_STEPS;
            // A gutter ball is held at x 0.1 or 0.9 with no sideways speed; it keeps rolling up
            // the lane but knocks nothing.
            if (this.inGutter()) {
                ball.x = ball.x < 0.5 ? 0.1 : 0.9;
                ball.velocityX = 0.0;
                continue;
            }
            float x = (float)ball.x * c.screenWidth;
            // Stretched by DEPTH here and in knockNear, so both sides of the distance test use the
            // same units.
            float y = (float)ball.y * c.screenHeight * DEPTH;
            // A pin is pushed away from the point the ball came from.
            this.knockNear(x, y, BALL_REACH, x - (float)ball.velocityX * c.screenWidth, y - (float)ball.velocityY * c.screenHeight * DEPTH);
        }
        // The gauge, not the ball's place, decides when the roll ends.
        c.powerGauge.y += c.powerGauge.velocityY;
        if (c.powerGauge.y >= 1.0f) {
            this.endRoll();
        }
    }

    /** The ball drops into a gutter past x 0.15 or 0.85 and stays there for the rest of the roll. */
    private boolean inGutter() {
        return this.canvas.ball.x < 0.15 || this.canvas.ball.x > 0.85;
    }

    /**
     * Knocks every standing pin within reach of (x, y), in depth-stretched pixels; each falls away
     * from (fromX, fromY).
     */
    private void knockNear(float x, float y, float reach, float fromX, float fromY) {
        BowlingCanvas c = this.canvas;
        for (int i = 0; i < c.pins.length; ++i) {
            Pin pin = c.pins[i];
            float px = pin.posX * c.screenWidth;
            float py = pin.posY * c.screenHeight * DEPTH;
            // Squared distances spare a square root per pin; only standing pins (0) are tested, so
            // each pin falls once a roll.
            if (c.pinsKnocked[i] != 0 || (px - x) * (px - x) + (py - y) * (py - y) > reach * reach) continue;
            float dx = px - fromX;
            float dy = py - fromY;
            float d = (float)Math.sqrt(dx * dx + dy * dy);
            // A unit direction times PIN_SLIDE, turned back into screen fractions, so each update
            // slides the pin 3 stretched pixels.
            pin.velX = dx / d * PIN_SLIDE / c.screenWidth;
            pin.velY = dy / d * PIN_SLIDE / (c.screenHeight * DEPTH);
            c.pinsKnocked[i] = 1;
        }
    }

    /**
     * Scores the pins that fell in this roll, shows its notice, and readies the next ball: the pins
     * stand again once all are down or a new frame starts, else the fallen ones are swept off.
     * After the last ball the game is over (state 11).
     */
    private void endRoll() {
        BowlingCanvas c = this.canvas;
        int down = 0;
        int standing = 0;
        for (int i = 0; i < c.pins.length; ++i) {
            // Pins swept off earlier in the frame (2) count neither as down nor as standing.
            if (c.pinsKnocked[i] == 1) {
                ++down;
            } else if (c.pinsKnocked[i] == 0) {
                ++standing;
            }
        }
        // The slot is looked up before the count is written, while this roll's slot is still
        // empty.
        c.frameScores[this.nextSlot()] = down;
        this.scoreFrames();
        // A gutter ball shows the gutter notice; otherwise there is none while pins stand, a
        // strike when all ten fell in this roll, and a spare when they fell over two.
        this.notice = this.inGutter() ? c.gutterImage : (standing > 0 ? null : (down == 10 ? c.strikeImage : c.spareImage));
        this.noticeTimer = NOTICE_UPDATES;
        int next = this.nextSlot();
        // Rerack when all are down or the next ball opens one of frames 1..9 (even slots below
        // 20); otherwise the fallen pins are swept off. Once the game is over next is -1, and -1 %
        // 2 is -1, so only a cleared rack reracks.
        boolean newRack = standing == 0 || next % 2 == 0 && next < 20;
        for (int i = 0; i < c.pins.length; ++i) {
            if (newRack) {
                c.pinsKnocked[i] = 0;
                // Keeps each pin's place; velocity and slideStep go back to zero.
                c.pins[i].reset(c.pins[i].posX, c.pins[i].posY, 0.0f, 0.0f);
            } else if (c.pinsKnocked[i] == 1) {
                c.pinsKnocked[i] = 2;
            }
        }
        c.ball.reset(0.5, 0.9, 0.0, 0.0);
        // The pins and ball are readied even when the game is over.
        if (next < 0) {
            c.state = 11;
        }
    }

    /**
     * The roll slot the next ball fills, or -1 once the game is over. A strike in frames 1..9
     * leaves the frame's second slot empty; the tenth frame's third ball follows a strike or a
     * spare only.
     */
    private int nextSlot() {
        int[] s = this.canvas.frameScores;
        for (int k = 0; k < 18; k += 2) {
            if (s[k] < 0) {
                return k;
            }
            // A first ball of 10 skips the frame's second slot, which stays negative.
            if (s[k] < 10 && s[k + 1] < 0) {
                return k + 1;
            }
        }
        if (s[18] < 0) {
            return 18;
        }
        if (s[19] < 0) {
            return 19;
        }
        // The third ball comes only when the tenth's first two make at least 10: 7 and 3 open slot
        // 20, while 3 and 4 end the game.
        return s[20] < 0 && s[18] + s[19] >= 10 ? 20 : -1;
    }

    /**
     * Sets the running total of every frame whose balls and bonus balls are known: a strike scores
     * 10 plus the next two balls, a spare 10 plus the next one.
     */
    private void scoreFrames() {
        int[] s = this.canvas.frameScores;
        // Rolls are packed in the order bowled without the empty slots, and first[f] is frame f's
        // first ball in that list.
        int[] rolls = new int[21];
        int[] first = new int[10];
        int n = 0;
        for (int k = 0; k < 21; ++k) {
            if (k < 20 && k % 2 == 0) {
                // Taken before slot k is added, so it is the index the frame's first ball gets;
                // slot 20 never opens a frame.
                first[k / 2] = n;
            }
            if (s[k] >= 0) {
                rolls[n++] = s[k];
            }
        }
        int total = 0;
        for (int f = 0; f < 10; ++f) {
            int i = first[f];
            // A strike or spare takes three balls, else two. Rolls 10, 3, 7, 4, 2 give 10+3+7 =
            // 20, then +3+7+4 = 34, then +4+2 = 40.
            int balls = i < n && rolls[i] == 10 || i + 1 < n && rolls[i] + rolls[i + 1] == 10 ? 3 : 2;
            if (i + balls > n) {
                // Stops at the first frame still waiting for balls; its total and every later one
                // are left as they were.
                return;
            }
            for (int k = i; k < i + balls; ++k) {
                total += rolls[k];
            }
            s[21 + f] = total;
        }
    }
}
