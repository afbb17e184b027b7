/**
 * Holds a position, a velocity and counters; reset returns them to a start point with zero speed
 * and a limit of five.
 */
public final class Pin
{
    float posX;
    float posY;
    float velX;
    float velY;
    int hits;
    int misses;
    int slideStep;
    int maxRolls;
    int pinCount;

    /**
     * pinCount is not changed here, so it keeps its value across resets.
     */
    final void reset(float x, float y, float vx, float vy)
    {
        this.posX = x;
        this.posY = y;
        this.velX = 0.0F;
        this.velY = 0.0F;
        this.hits = 0;
        this.misses = 0;
        this.slideStep = 0;
        this.maxRolls = 5;
    }
}
