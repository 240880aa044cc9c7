/*
 * Sets up an enemy from the bone image with a bone weapon overlay. Each animation is read only
 * while its sprite is still null, so later resets reuse it. Its stats are three health, one
 * damage, no attack range and speed 5.
 */
package unnamed;

import java.io.InputStream;

public final class Bone1 extends Enemy {

	public Bone1(GameCanvas game) {
		super(game);
		reset();
	}

	public final void reset() {
		InputStream i;
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.boneImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bone_1.dat");
			sprite.readAnimations(i);
		}
		if (overlay == null) {
			overlay = new Sprite();
			overlay.image = level.boneWeaponImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bone_w1.dat");
			overlay.readAnimations(i);
		}
		super.reset();
		health = 3;
		damage = 1;
		attackRange = 0;
		speed = 5;
	}
}
