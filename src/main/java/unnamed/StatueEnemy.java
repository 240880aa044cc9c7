package unnamed;

import java.io.InputStream;

/** Statue enemy that fires projectile actors. */
public final class StatueEnemy extends Enemy {
	/** Creates the statue and initializes its sprite. */
	public StatueEnemy(GameCanvas level) {
		super(level);
		this.reset();
	}

	/** Loads statue sprite data and applies ranged attack timing. */
	public final void reset() {
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.statuaryImage;
			InputStream is = Runtime.getRuntime().getClass().getResourceAsStream("/statuary.dat");
			sprite.readAnimations(is);
		}
		super.reset();
		health = 2;
		damage = 1;
		attackRange = 120;
		cooldownMax = 20;
		speed = 4;
	}

	/** Spawns the statue projectile during the fire frame of its attack state. */
	public final void update() {
		super.update();
		// Fires while the attack animation is on frame 2.
		if (state == 4 && sprite.getFrame() == 2) {
			Actor creature = level.createEnemy((byte) 12);
			creature.posX = posX;
			creature.posY = posY;
			// Facing 2 fires with positive vx and any other facing with negative vx, at the
			// projectile's own speed.
			if (facing == 2)
				creature.vx = creature.speed;
			else
				creature.vx = (byte) -creature.speed;
			// Added to the monster list of the current segment.
			level.monsters[level.segmentIndex].addElement(creature);
		}
	}
}
