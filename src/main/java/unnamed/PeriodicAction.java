/*
 * Places its enemy, then calls attack every 20 act calls. Because counter starts at period, the
 * first call attacks.
 */
package unnamed;

public final class PeriodicAction implements Behavior {

	private Enemy owner;
	private byte period, counter;

	public PeriodicAction(Enemy owner, int tx, int ty, byte facing) {
		this.owner = owner;
		period = 20;
		counter = period;
		this.owner.setPosition(tx, ty);
		this.owner.setFacing(facing);
	}

	public final void act() {
		if (counter == period) {
			owner.attack();
			counter = 0;
		}
		counter++;
	}
}
