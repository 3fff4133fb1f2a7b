package unnamed;

/**
 * A spark: position, speed, direction and dash image; active starts as false.
 */
final class SaveSlot {
    int x;
    int y;
    int speed;
    int direction;
    int image;
    boolean active = false;

    public SaveSlot() {}
}
