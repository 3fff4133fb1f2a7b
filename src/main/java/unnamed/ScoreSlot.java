package unnamed;

/**
 * Plain record of per-game values; active starts as false.
 */
final class ScoreSlot {
    int score;
    int kills;
    int rank;
    int level;
    int lives;
    boolean active = false;

    public ScoreSlot() {}
}
