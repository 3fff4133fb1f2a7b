package unnamed;

// GameState -- game status
final class GameState {
	/**
	 * Area, motion and score values, plus a flag for when play ends.
	 */
	int x;
	int y;
	int width;
	int height;
	int speed;
	int timer;
	int score;
	boolean finished;

	public GameState() {
		finished = false;
	}
}
