package unnamed;

/**
 * Moves an enemy back and forth between two waypoints.
 *
 * <p>On reaching a waypoint the enemy attacks, and it turns toward the other waypoint once the
 * current animation has finished.</p>
 */
public final class ShuttleMover implements Behavior {
	private Enemy enemy;
	private int[][] points;
	private int index;

	public ShuttleMover(Enemy enemy, int ax, int ay, int bx, int by) {
		points = new int[2][2];
		this.enemy = enemy;
		points[0][0] = ax;
		points[0][1] = ay;
		points[1][0] = bx;
		points[1][1] = by;
		// Starts at point 0 and heads for point 1.
		index = 1;
		this.enemy.setPosition(points[0][0], points[0][1]);
		this.enemy.setTarget(points[index][0], points[index][1]);
	}

	public final void act() {
		if (enemy.approachTarget()) {
			enemy.attack();
			// Stays at the waypoint, attacking each frame, until the animation ends; then the
			// index toggles 1 to 0 to 1.
			if (enemy.sprite.isFrameFinished()) {
				index = Math.abs(index - 1);
				enemy.setTarget(points[index][0], points[index][1]);
			}
		}
	}
}
