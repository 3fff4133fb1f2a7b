package unnamed;

// Progress -- a drifting cloud with an active flag

final class Progress {
    /**
     * Position, vertical drift, cloud image and horizontal drift, with an active flag that
     * starts false.
     */
    int x;
    int y;
    int dy;
    int image;
    int dx;
    boolean active;

    public Progress() {
        active = false;
    }
}
