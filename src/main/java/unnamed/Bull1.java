/*
 * Builds a bull enemy with its body from /bull.dat and a weapon overlay from /bull_w1.dat, each
 * loaded only while null. After super.reset it sets three health, two damage, attack range 40 and
 * speed 4.
 */
package unnamed;

import java.io.InputStream;

public final class Bull1 extends Enemy {

	public Bull1(GameCanvas game) {
		super(game);
		reset();
	}

	public final void reset() {
		InputStream i;
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.bullImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bull.dat");
			sprite.readAnimations(i);
		}
		if (overlay == null) {
			overlay = new Sprite();
			overlay.image = level.bullWeaponImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bull_w1.dat");
			overlay.readAnimations(i);
		}
		super.reset();
		health = 3;
		damage = 2;
		attackRange = 40;
		speed = 4;
	}
}
