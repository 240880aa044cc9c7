/*
 * A bull enemy sharing /bull.dat with the other bull but using the /bull_w2.dat overlay. Its
 * stats, set after super.reset, are four health, one damage, attack range 40 and speed 4.
 */
package unnamed;

import java.io.InputStream;

public final class Bull2 extends Enemy {

	public Bull2(GameCanvas game) {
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
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bull_w2.dat");
			overlay.readAnimations(i);
		}
		super.reset();
		health = 4;
		damage = 1;
		attackRange = 40;
		speed = 4;
	}
}
