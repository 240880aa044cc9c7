/*
 * A boss run by a state machine in update. It waits in state 0 facing the player, then attack
 * picks a melee swing (state 4) or a charge that passes through states 5, 6, 7 and 8 back to 0.
 * The charge keeps its start and signed length in fields that state 7 checks each update. While
 * the player is in neither state 2 nor 3 and is not blinking, hit box overlap with the player's
 * frame box deals damage.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Boss1 extends Enemy {

	/**
	 * State 7 ends the charge once posX has moved at least |chargeDistance| from chargeOriginX.
	 */
	private int chargeDistance, chargeOriginX;
	/**
	 * Counts idle updates in state 0. At 15 the boss rolls for its next action.
	 */
	private byte idleTimer;

	public Boss1(GameCanvas game) {
		super(game);
		frozen = true;
		reset();
	}

	public final void reset() {
		InputStream i;
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.boss1Image;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/boss1.dat");
			sprite.readAnimations(i);
		}
		if (overlay == null) {
			overlay = new Sprite();
			overlay.image = level.boss1WeaponImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/boss1_weapon.dat");
			overlay.readAnimations(i);
		}
		super.reset();
		health = 6;
		attackRange = 64;
		speed = 10;
		idleTimer = 0;
		blinkLength = 20;
	}

	/**
	 * Chooses by the horizontal gap to the player. Within 32 it always melees. Within 64 it melees
	 * on a roll of 70 or less and charges otherwise. Farther out, 0 to 20 melees, 21 to 40
	 * restarts the idle wait, and the rest charges to the bound.
	 */
	public final void attack() {
		int dice = GameUtil.randomBelow(100);
		int diff = player.posX - posX;
		if (diff >= -32 && diff <= 32) {
			setState((byte) 4);
		} else if (diff >= -64 && diff <= 64) {
			if (dice <= 70) {
				setState((byte) 4);
			} else {
				int distance = GameUtil.randomBelow(7);
				chargeOriginX = posX;
				if (diff > 0) {
					// A near charge is 64 to 160 pixels in steps of 16. It is then capped so the
					// frame's right edge stops at the layer's pixel width.
					chargeDistance = 64 + (distance * 16);
					if (chargeDistance > level.layers[2].pixelWidth
							- (posX + frameBox[0] + frameBox[2])) {
						chargeDistance = level.layers[2].pixelWidth
								- (posX + frameBox[0] + frameBox[2]);
					}
				} else {
					chargeDistance = -(64 + (distance * 16));
					// Example: with pixelWidth 640, posX 400 and frameBox[0] 0 the bound is -80. A
					// drawn -112 therefore becomes -80, and the frame's left edge stops at 320.
					if (chargeDistance < level.layers[2].pixelWidth - 320
							- (posX + frameBox[0])) {
						chargeDistance = level.layers[2].pixelWidth - 320
								- (posX + frameBox[0]);
					}
				}
				setState((byte) 5);
			}
		} else {
			if (dice <= 20) {
				setState((byte) 4);
			} else if (dice <= 40) {
				idleTimer = 0;
			} else {
				chargeOriginX = posX;
				if (diff > 0) {
					chargeDistance = level.layers[2].pixelWidth
							- (posX + frameBox[0] + frameBox[2]);
				} else {
					chargeDistance = level.layers[2].pixelWidth - 320
							- (posX + frameBox[0]);
				}
				setState((byte) 5);
			}
		}
	}

	public final void update() {
		super.update();
		if (state == 3) {

		} else {
			if (state == 0) {
				if (player.posX > posX) {
					facing = 2;
				} else {
					facing = 8;
				}
				if (idleTimer < 15) {
					idleTimer++;
				} else {
					int dice = GameUtil.randomBelow(100);
					if (dice <= 30) {
						idleTimer = 0;
					} else {
						attack();
					}
				}
			} else if (state == 4 || state == 2 || state == 8) {
				if (sprite.isFrameFinished()) {
					if (state == 2) {
						blinking = true;
					}
					setState((byte) 0);
				}
			} else if (state == 5) {
				if (sprite.isFrameFinished()) {
					if (chargeDistance > 0)
						vx = speed;
					else
						vx = (byte) -speed;
					setState((byte) 6);
				}
			} else if (state == 6) {
				if (sprite.isFrameFinished()) {
					setState((byte) 7);
				}
			} else if (state == 7) {
				// The boss can pass the end by part of a step, so posX is set to exactly the
				// charge's end before stopping.
				if (Math.abs(chargeDistance) <= Math.abs(posX - chargeOriginX)) {
					posX = chargeDistance + chargeOriginX;
					vx = 0;
					idleTimer = 0;
					setState((byte) 8);
				}
			} else if (state == 8) {
				idleTimer = 0;
				setState((byte) 0);
			}
			if (player.state != 2
					&& player.state != 3 && !player.blinking) {
				if (hitBox != null && player.frameBox != null) {
					int enemy[] = new int[4];
					int p[] = new int[4];
					enemy[0] = hitBox[0] + posX;
					enemy[1] = hitBox[1] + posY;
					enemy[2] = hitBox[2];
					enemy[3] = hitBox[3];
					p[0] = player.frameBox[0] + player.posX;
					p[1] = player.frameBox[1] + player.posY;
					p[2] = player.frameBox[2];
					p[3] = player.frameBox[3];
					if (GameUtil.rectsOverlap(enemy, p)) {
						if (state == 4) {
							damage = 3;
						} else {
							damage = 2;
						}
						player.takeDamage(damage);
					}
				}
			}
		}
		move();
	}

	public final void draw(Graphics g) {
		if (this.state > 4) {
			sprite.setLooping(false);
			if (overlay != null)
				overlay.setLooping(false);
		}
		super.draw(g);
	}
}
