package unnamed;

// Position -- a coordinate pair with a selection flag

final class Position {
	/**
	 * Row and column of a point, with a flag marking it as chosen.
	 */
	int row;
	int col;
	boolean selected;

	public Position() {
		selected = false;
	}
}
