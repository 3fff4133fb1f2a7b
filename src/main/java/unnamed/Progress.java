package unnamed;

// Progress -- operation progress with a completion flag

final class Progress {
    /**
     * Grid position and counters, with a done flag that starts false.
     */
    int row;
    int col;
    int count;
    int total;
    int index;
    boolean done;

    public Progress() {
        done = false;
    }
}
