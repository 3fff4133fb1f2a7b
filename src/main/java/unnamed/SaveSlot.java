package unnamed;

/**
 * Plain record of saved values; active starts as false.
 */
final class SaveSlot {
    int score;
    int kills;
    int rank;
    int level;
    int lives;
    boolean active = false;

    public SaveSlot() {}
}
