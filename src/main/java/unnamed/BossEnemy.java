package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Boss enemy that waits, attacks, vanishes and reappears at a random spot.
 *
 * <p>One attack spawns three projectile actors; the boss counts as finished once it reaches the
 * bottom of the level layer.</p>
 */
public final class BossEnemy extends Enemy {
	/** Frames counted in the current waiting state. */
	private byte idleTimer;

	/** When set, state 2 switches to state 7. */
	private boolean attackReady;

	/** Creates the boss and initializes its sprite. */
	public BossEnemy(GameCanvas level) {
		super(level);
		frozen = true;
		this.reset();
	}

	/** Loads the boss sheet and applies combat and movement parameters. */
	public final void reset() {
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.boss2Image;
			InputStream is = Runtime.getRuntime().getClass().getResourceAsStream("/boss2.dat");
			sprite.readAnimations(is);
		}
		super.reset();
		health = 6;
		damage = 1;
		attackRange = 64;
		speed = 0;
		idleTimer = 0;
		blinkLength = 20;
		attackReady = false;
	}

	/** Returns true when the boss has reached the bottom of the level layer. */
	public final boolean isDead() {
		// Dead once the frame top, posY plus frameBox[1], reaches the layer's bottom edge.
		if (posY + frameBox[1] >= level.layers[2].pixelHeight)
			return true;
		return false;
	}

	/** Moves the boss to a random position near the right side of the level layer. */
	private void randomizePosition() {
		int r = GameUtil.randomBelow(256);
		// Keeps the boss at least 32 pixels left of the right edge; Y starts 64 below the top,
		// within a range sized by height minus 128.
		posX = level.layers[2].pixelWidth - 32 - r;
		posY = 64 + GameUtil.randomBelow(level.layers[2].pixelHeight - 128);
	}

	/** Chooses an attack based on horizontal distance to the player. */
	public final void attack() {
		int r = GameUtil.randomBelow(100);
		// Within 64 pixels horizontally it always uses state 4; farther away, r up to 80 picks
		// state 4 and the rest picks state 8.
		if (Math.abs(player.posX - posX) <= 64) {
			setState((byte) 4);
			return;
		}
		if (r <= 80) {
			setState((byte) 4);
			return;
		}
		setState((byte) 8);
	}

	/** Updates the state machine, projectile spawning and contact damage to the player. */
	public final void update() {
		super.update();
		// State 3 only accelerates downward by 3 per frame, skipping the state machine and contact
		// damage.
		if (state == 3)
			vy += 3;
		else {
			if (state == 2 && attackReady)
				setState((byte) 7);
			if (state == 0) {
				if (player.posX > posX)
					facing = 2;
				else
					facing = 8;
				// After 18 waiting frames it rolls every frame: r up to 20 restarts the wait, up
				// to 40 enters state 8, otherwise it attacks.
				if (idleTimer < 18)
					idleTimer++;
				else {
					int r = GameUtil.randomBelow(100);
					if (r <= 20)
						idleTimer = 0;
					else if (r <= 40)
						setState((byte) 8);
					else
						attack();
				}
			} else if (state == 5) {
				if (player.posX > posX)
					facing = 2;
				else
					facing = 8;
				// Waits 75 frames in state 5 before switching to state 9.
				if (idleTimer < 75)
					idleTimer++;
				else {
					idleTimer = 0;
					setState((byte) 9);
				}
			} else if (state == 8) {
				// Waits for the state 8 animation to end, then 15 more frames before moving.
				if (sprite.isFrameFinished()) {
					if (idleTimer < 15)
						idleTimer++;
					else {
						idleTimer = 0;
						randomizePosition();
						setState((byte) 5);
					}
				}
			} else if (state == 4 || state == 2 || state == 9) {
				if (sprite.isFrameFinished()) {
					if (state == 2)
						blinking = true;
					setState((byte) 0);
				} else if (state == 4 && sprite.getFrame() == 4) { // Frame 4 of the attack
													// spawns three projectile actors.
					for (int i = 0; i < 3; i++) {
						Actor creature = level.createEnemy((byte) 13);
						creature.posX = posX;
						creature.posY = posY;
						creature.vy = creature.speed;
						// A vx of -2, 0 and 2 spreads the three projectiles; vy takes each
						// projectile's own speed.
						creature.vx = (byte) (-2 + i * 2);
						level.monsters[level.segmentIndex].addElement(creature);
					}
				}
			} else if (state == 7 && sprite.isFrameFinished())
				setState((byte) 9);
			// The boss is inactive in states 8 and 9 and active in every other state.
			if (state == 8 || state == 9)
				active = false;
			else
				active = true;
			// Contact damage needs both boxes and is skipped while the player is in state 2 or 3
			// or blinking.
			if (player.state != 2 && player.state != 3 && !player.blinking && hitBox != null
					&& player.frameBox != null) {
				int rect0[] = new int[4];
				int rect1[] = new int[4];
				rect0[0] = hitBox[0] + posX;
				rect0[1] = hitBox[1] + posY;
				rect0[2] = hitBox[2];
				rect0[3] = hitBox[3];
				rect1[0] = player.frameBox[0] + player.posX;
				rect1[1] = player.frameBox[1] + player.posY;
				rect1[2] = player.frameBox[2];
				rect1[3] = player.frameBox[3];
				if (GameUtil.rectsOverlap(rect0, rect1)) {
					// Contact deals 3 in state 4 and 2 otherwise.
					if (state == 4)
						damage = 3;
					else
						damage = 2;
					player.takeDamage(damage);
				}
			}
		}
		// move() runs in every state, including the state 3 fall.
		move();
	}

	/** Sets the animation looping mode for the current state before drawing. */
	public final void draw(Graphics g) {
		switch (state) {
		case 5:
		case 6:
			sprite.setLooping(true);
			break;

		case 7:
		case 8:
		case 9:
			sprite.setLooping(false);
			break;
		}
		super.draw(g);
	}
}
