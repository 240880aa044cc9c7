/*
 * A projectile enemy. Its animation is read once from /arrow.dat over the bone weapon image, and
 * reset gives it one health, one damage and speed 11. In state 3 each update adds 3 to vy. It
 * counts as dead once its frame box no longer overlaps the layer 2 view rectangle.
 */
package unnamed;

import java.io.InputStream;

public final class Arrow extends Enemy
{

	public Arrow(GameCanvas game)
	{
		super(game);
		reset();
	}

	public final void reset()
	{
		InputStream i;
		if (sprite == null)
		{
			sprite = new Sprite();
			sprite.image = level.boneWeaponImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/arrow.dat");
			sprite.readAnimations(i);
		}
		super.reset();
		health = 1;
		damage = 1;
		attackRange = 0;
		speed = 11;
	}

	public final void update()
	{
		super.update();
		if (state == 3)
			vy += 3;
	}

	public final boolean isDead()
	{
		int a[] = new int[4];
		int b[] = new int[4];
		a[0] = this.frameBox[0] + this.posX;
		a[1] = this.frameBox[1] + this.posY;
		a[2] = this.frameBox[2];
		a[3] = this.frameBox[3];
		b[0] = this.level.layers[2].cameraX;
		b[1] = this.level.layers[2].cameraY;
		b[2] = this.level.viewWidth;
		b[3] = this.level.viewHeight;
		// The overlap test uses strict comparisons, so a box that only touches the view edge
		// already counts as dead. Example: right edge 110 with cameraX 110 gives true.
		if (!GameUtil.rectsOverlap(a, b))
			return true;
		return false;
	}
}
