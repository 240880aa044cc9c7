/*
 * A 32 by 16 cloud placed at tile coordinates times 16. When the hero lands on its top it holds
 * the hero there and starts a timer. 15 updates later it plays its animation once (state 1), and
 * when that ends it is no longer drawn (state 2).
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class CloudObstacle extends Obstacle
{

	private byte state;
	private boolean started;
	private byte timer;

	public CloudObstacle(GameCanvas game, byte tx, byte ty)
	{
		super(game);
		x = tx * 16;
		y = ty * 16;
		width = 32;
		height = 16;
		timer = 0;
		state = 0;
		started = false;
		loadSprite();
	}

	private void loadSprite()
	{
		InputStream i;
		if (sprite == null)
		{
			sprite = new Sprite();
			sprite.image = stage.downCloudImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/fuyun.dat");
			sprite.readAnimations(i);
		}
	}

	public final void update()
	{
		if (started)
			timer++;
		if (timer >= 15)
		{
			sprite.setLooping(false);
			state = 1;
		}
		if (state == 0)
		{
			if (this.collidesWithPlayer())
			{
				// This is a landing: posY - vy, the hero's height before this step, was at or
				// above the top edge and posY is now below it.
				if ((stage.hero.posY - stage.hero.vy) <= y && stage.hero.posY > y)
				{
					started = true;
					stage.hero.addFlag((byte) 4);
					stage.hero.posY = y;
					stage.hero.vy = 0;
				}
			}
		} else if (state == 1)
		{
			if (sprite.isFrameFinished())
			{
				state = 2;
			}
		}
	}

	public final void render(Graphics g)
	{
		if (state == 2)
			return;
		sprite.setAnimation(state);
		super.render(g);
	}
}
