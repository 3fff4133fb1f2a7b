package unnamed;

/**
 * A shot: position, vertical and horizontal speed, and type; active starts as false.
 */
final class ScoreSlot {
    int x;
    int y;
    int dy;
    int dx;
    int type;
    boolean active = false;

    public ScoreSlot() {}
}
