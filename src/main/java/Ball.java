/**
 * The bowling ball. Position and velocity are fractions of the screen size per update.
 */
public final class Ball {
    double x;
    double y;
    double velocityX;
    double velocityY;
    /**
     * False while the ball waits to be aimed; only then do the aim and touch moves apply.
     */
    boolean rolling;

    /**
     * Places the ball; a reset ball waits for the next launch.
     */
    final void reset(double x, double y, double vx, double vy) {
        this.x = x;
        this.y = y;
        this.velocityX = vx;
        this.velocityY = vy;
        this.rolling = false;
    }
}
