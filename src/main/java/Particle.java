/**
 * A moving point on the lane, such as the power gauge whose y runs from 0 to 1 during a roll.
 */
public final class Particle {
    float x;
    float y;
    float velocityX;
    /**
     * For the power gauge, velocityY is the rise per update, and the roll ends once y reaches 1.
     */
    float velocityY;
    int frame;

    final void reset(float x, float y, float vx, float vy, int frame) {
        this.x = x;
        this.y = y;
        this.velocityX = vx;
        this.velocityY = vy;
        this.frame = frame;
    }
}
