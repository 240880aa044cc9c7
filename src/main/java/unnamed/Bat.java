/*
 * An enemy with one health and speed 6 that gains 3 vy per update in state 3. It is dead once the
 * top of its frame box, posY + frameBox[1], reaches the layer 2 pixel height.
 */
package unnamed;

import java.io.InputStream;

public final class Bat extends Enemy {

	public Bat(GameCanvas game) {
		super(game);
		reset();
	}

	public final void reset() {
		InputStream i;
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.batImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bat.dat");
			sprite.readAnimations(i);
		}
		super.reset();
		health = 1;
		damage = 1;
		attackRange = 0;
		speed = 6;
	}

	public final void update() {
		super.update();
		if (state == 3)
			vy += 3;
	}

	public final boolean isDead() {
		if (posY + frameBox[1] >= level.layers[2].pixelHeight)
			return true;
		return false;
	}
}
