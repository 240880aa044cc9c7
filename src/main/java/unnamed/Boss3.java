/*
 * A boss run by update's state machine. From idle state 0 it rolls for a short step, state 6, or
 * attack. Attack picks melee (state 4), a throw (state 5) or a long charge, depending on the
 * horizontal gap to the player. Any nonzero vx forces state 1, where it walks by setTarget and
 * approachTarget. While the player is in neither state 2 nor 3 and is not blinking, hit box
 * overlap deals 3 damage in state 4 and 1 otherwise.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Boss3 extends Enemy
{

	/**
	 * Set when a walk was started by attack's charge. On arrival, state 1 calls attack again
	 * instead of returning to idle.
	 */
	private boolean charging;
	private byte idleTimer;

	public Boss3(GameCanvas game)
	{
		super(game);
		frozen = true;
		reset();
	}

	public final void reset()
	{
		InputStream i;
		if (sprite == null)
		{
			sprite = new Sprite();
			sprite.image = level.boss3Image;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/boss3.dat");
			sprite.readAnimations(i);
		}
		super.reset();
		health = 6;
		damage = 1;
		attackRange = 64;
		speed = 9;
		idleTimer = 0;
		blinkLength = 20;
		charging = false;
	}

	public final void attack()
	{
		int distance = 0;
		GameUtil.randomBelow(100);
		int diff = player.posX - posX;
		if (Math.abs(diff) <= 64)
		{
			setState((byte) 4);
		} else if (Math.abs(diff) <= 160)
		{
			setState((byte) 5);
		} else
		{
			// charge
			int d = GameUtil.randomBelow(6);
			if (diff > 0)
			{
				// The charge is 80 to 160 pixels in steps of 16. It is capped so the frame's right
				// edge stops at the layer's pixel width, or its left edge at pixelWidth minus 320.
				distance = 80 + (d * 16);
				if (distance > level.layers[2].pixelWidth
						- (posX + frameBox[0] + frameBox[2]))
				{
					distance = level.layers[2].pixelWidth
							- (posX + frameBox[0] + frameBox[2]);
				}
			} else
			{
				distance = -(80 + (d * 16));
				if (distance < level.layers[2].pixelWidth - 320
						- (posX + frameBox[0]))
				{
					distance = level.layers[2].pixelWidth - 320
							- (posX + frameBox[0]);
				}
			}
			this.charging = true;
			setTarget(posX + distance, posY);
			approachTarget();
		}
	}

	public final void update()
	{
		super.update();
		if (state == 3)
		{

		} else
		{
			if (vx != 0)
			{
				setState((byte) 1);
				if (vx > 0)
					facing = 2;
				else if (vx < 0)
					facing = 8;
			}
			if (state == 0)
			{
				// Facing 2 means the player is to the right, and 8 means to the left or level.
				if (player.posX > posX)
				{
					facing = 2;
				} else
				{
					facing = 8;
				}
				if (idleTimer < 15)
				{
					idleTimer++;
				} else
				{
					int dice = GameUtil.randomBelow(100);
					if (dice <= 10)
					{
						idleTimer = 0;
					} else if (dice <= 35)
					{
						charging = false;
						GameUtil.randomBelow(3);
						// Only v picks the step: 0 gives x = 48 to the right, and 1 gives x = -(48
						// + 16) = -64 to the left. Each is clamped like the charge.
						int v = GameUtil.randomBelow(2);
						int x = 0;
						if (v == 0)
						{
							x = 48 + (v * 16);
							if (x > level.layers[2].pixelWidth
									- (posX + frameBox[0] + frameBox[2]))
							{
								x = level.layers[2].pixelWidth
										- (posX + frameBox[0] + frameBox[2]);
							}
						} else
						{
							x = -(48 + (v * 16));
							if (x < level.layers[2].pixelWidth - 320
									- (posX + frameBox[0]))
							{
								x = level.layers[2].pixelWidth - 320
										- (posX + frameBox[0]);
							}
						}
						setTarget(posX + x, posY);
						approachTarget();
					} else if (dice <= 50)
					{
						setState((byte) 6);
					} else
					{
						this.attack();
					}
				}
			} else if (state == 1)
			{
				// approachTarget is called each update in state 1. When it returns true the walk
				// ends.
				if (approachTarget())
				{
					if (charging)
						this.attack();
					else
						setState((byte) 0);
				}
			} else if (state == 2 || state == 6)
			{
				vx = 0;
				if (this.sprite.isFrameFinished())
				{
					if (state == 2)
					{
						blinking = true;
					}
					setState((byte) 0);
				}
			} else if (state == 4 || state == 5)
			{
			    Actor bone;
				vx = 0;
				if (this.sprite.isFrameFinished())
				{
					setState((byte) 6);
				} else if (state == 5
						&& this.sprite.getFrame() == 1)
				{
					// While frame 1 of the throw shows, an enemy of type 14 is made 16 pixels
					// ahead and 32 above. It moves at its own speed in the boss's facing direction
					// and is added to the current segment's monster list.
					bone = level.createEnemy((byte) 14);
					if (facing == 2)
					{
						bone.posX = posX + 16;
						bone.vx = bone.speed;
					} else
					{
						bone.posX = posX - 16;
						bone.vx = (byte) -bone.speed;
					}
					bone.posY = posY - 32;
					this.level.monsters[this.level.segmentIndex]
							.addElement(bone);
				}
			}
			if (player.state != 2
					&& player.state != 3 && !player.blinking)
			{
				if (hitBox != null && player.frameBox != null)
				{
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
					if (GameUtil.rectsOverlap(enemy, p))
					{
						if (state == 4)
						{
							damage = 3;
						} else
						{
							damage = 1;
						}
						player.takeDamage(damage);
					}
				}
			}
		}
		move();
	}

	public final void draw(Graphics g)
	{
		if (this.state > 4)
		{
			sprite.setLooping(false);
			if (overlay != null)
				overlay.setLooping(false);
		}
		super.draw(g);
	}
}
