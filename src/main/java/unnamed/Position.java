package unnamed;

// Position -- a point with an active flag

final class Position {
	/**
	 * Where the power-up is, and whether it is on screen.
	 */
	int x;
	int y;
	boolean active;

	public Position() {
		active = false;
	}
}
