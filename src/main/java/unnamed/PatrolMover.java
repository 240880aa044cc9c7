package unnamed;

/**
 * Moves an enemy back and forth between two waypoints, turning as soon as one is reached.
 */
public final class PatrolMover implements Behavior {
	private Enemy enemy;
	private int[][] points;
	private int index;

	public PatrolMover(Enemy enemy, int ax, int ay, int bx, int by) {
		points = new int[2][2];
		this.enemy = enemy;
		points[0][0] = ax;
		points[0][1] = ay;
		points[1][0] = bx;
		points[1][1] = by;
		index = 1;
		this.enemy.setPosition(points[0][0], points[0][1]);
		this.enemy.setTarget(points[index][0], points[index][1]);
	}

	public final void act() {
		if (enemy.approachTarget()) {
			// Toggles between 0 and 1 on the frame the waypoint is reached, with no pause or
			// attack.
			index = Math.abs(index - 1);
			enemy.setTarget(points[index][0], points[index][1]);
		}
	}
}
