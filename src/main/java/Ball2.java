public final class Ball2
{
    float posX;
    float posY;
    float velX;
    float velY;
    int hits;
    int misses;
    int streak;
    int maxRolls;
    int pinCount;

    /**
     * vx and vy are ignored; velocity always starts at zero, and pinCount keeps its previous
     * value.
     */
    final void reset(float x, float y, float vx, float vy)
    {
        this.posX = x;
        this.posY = y;
        this.velX = 0.0F;
        this.velY = 0.0F;
        this.hits = 0;
        this.misses = 0;
        this.streak = 0;
        // Each reset allows five rolls.
        this.maxRolls = 5;
    }
}
