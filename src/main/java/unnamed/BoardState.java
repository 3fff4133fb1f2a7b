package unnamed;

// BoardState -- a homing missile

final class BoardState {
	/**
	 * Placement, per-step offset and size, with an active flag off by default. blastTicks is -1
	 * while the missile flies, then counts down its blast.
	 */
	int x;
	int y;
	int dx;
	int dy;
	int width;
	int height;
	boolean active;
	int blastTicks;
	/**
	 * Missile values read by ShooterCanvas: frame is the image frame, direction the spread,
	 * climbSpeed the upward speed and spreadTicks the spread countdown.
	 */
	int frame;
	int direction;
	int climbSpeed;
	int spreadTicks;

	public BoardState() {
		active = false;
		blastTicks = 0;
	}
}
