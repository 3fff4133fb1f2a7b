package unnamed;

// GameState -- an enemy or a boss
final class GameState {
	/**
	 * Position, vertical and horizontal drift, a boss's hit points, the type, the step of the
	 * explosion after a hit, and an active flag.
	 */
	int x;
	int y;
	int dy;
	int dx;
	int hitPoints;
	int type;
	int hitStep;
	boolean active;

	public GameState() {
		active = false;
	}
}
