package unnamed;

public final class TrackingBehavior implements Behavior {

	private Enemy enemy;
	private int range, centerX, targetY;

	/**
	 * The enemy is placed at (cx, ty) at once.
	 */
	public TrackingBehavior(Enemy e, int cx, int ty, int r) {
		enemy = e;
		range = r;
		centerX = cx;
		targetY = ty;
		enemy.setPosition(cx, ty);
	}

	/**
	 * Chases only while the player is within range of centerX. In both cases the enemy attacks
	 * once the horizontal gap is at most its attack range.
	 */
	public final void act() {
		int fromCenter, gap;
		fromCenter = enemy.player.posX - centerX;
		gap = enemy.player.posX - enemy.posX;

		if (Math.abs(fromCenter) <= range) {
			enemy.setTarget(enemy.player.posX, targetY);
			if (Math.abs(gap) <= enemy.attackRange) {
				enemy.attack();
			} else {
				enemy.approachTarget();
			}
		} else {
			enemy.stop();
			if (Math.abs(gap) <= enemy.attackRange) {
				enemy.attack();
			}
		}
	}
}
