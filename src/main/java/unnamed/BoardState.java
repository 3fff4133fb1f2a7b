package unnamed;

// BoardState -- position, offset and level state

final class BoardState {
	/**
	 * Placement, per-step offset and level, with an active flag off by default.
	 */
	int x;
	int y;
	int dx;
	int dy;
	int width;
	int height;
	boolean active;
	int level;

	public BoardState() {
		active = false;
		level = 0;
	}
}
