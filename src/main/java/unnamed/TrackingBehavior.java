package unnamed;

public final class TrackingBehavior implements Behavior {

	private Enemy target;
	private int range, centerX, targetY;

	/**
	 * The enemy is placed at (cx, ty) at once.
	 */
	public TrackingBehavior(Enemy e, int cx, int ty, int r) {
		target = e;
		range = r;
		centerX = cx;
		targetY = ty;
		target.setPosition(cx, ty);
	}

	/**
	 * Chases only while the player is within range of centerX. In both cases the enemy attacks
	 * once the horizontal gap is at most its attack range.
	 */
	public final void act() {
		int dist1, dist2;
		dist1 = target.player.posX - centerX;
		dist2 = target.player.posX - target.posX;

		if (Math.abs(dist1) <= range) {
			target.setTarget(target.player.posX, targetY);
			if (Math.abs(dist2) <= target.attackRange) {
				target.attack();
			} else {
				target.approachTarget();
			}
		} else {
			target.stop();
			if (Math.abs(dist2) <= target.attackRange) {
				target.attack();
			}
		}
	}
}
