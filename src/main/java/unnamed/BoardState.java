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
	/**
	 * Missile values read by ShooterCanvas: score and kills are x and y, timer the image frame,
	 * direction the spread, climbSpeed the upward speed and spreadTicks the spread countdown.
	 */
	int score;
	int kills;
	int timer;
	int direction;
	int climbSpeed;
	int spreadTicks;

	public BoardState() {
		active = false;
		level = 0;
	}
}
