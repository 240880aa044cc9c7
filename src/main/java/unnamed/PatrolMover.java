package unnamed;

/**
 * Moves an enemy back and forth between two waypoints, turning as soon as one is reached.
 */
public final class PatrolMover implements Behavior {
	private Enemy target;
	private int[][] points;
	private int index;

	public PatrolMover(Enemy target, int ax, int ay, int bx, int by) {
		points = new int[2][2];
		this.target = target;
		points[0][0] = ax;
		points[0][1] = ay;
		points[1][0] = bx;
		points[1][1] = by;
		index = 1;
		this.target.setPosition(points[0][0], points[0][1]);
		this.target.setTarget(points[index][0], points[index][1]);
	}

	public final void act() {
		if (target.approachTarget()) {
			// Toggles between 0 and 1 on the frame the waypoint is reached, with no pause or
			// attack.
			index = Math.abs(index - 1);
			target.setTarget(points[index][0], points[index][1]);
		}
	}
}
