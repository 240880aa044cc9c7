/*
 * Bone enemy set up from /bone_2.dat with a /bone_w2.dat overlay, each read only while null. Its
 * stats are four health, one damage, attack range 32 and speed 5. They are written after
 * super.reset, so they override anything it assigns.
 */
package unnamed;

import java.io.InputStream;

public final class Bone2 extends Enemy {

	public Bone2(GameCanvas game) {
		super(game);
		reset();
	}

	public final void reset() {
		InputStream i;
		if (sprite == null) {
			sprite = new Sprite();
			sprite.image = level.boneImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bone_2.dat");
			sprite.readAnimations(i);
		}
		if (overlay == null) {
			overlay = new Sprite();
			overlay.image = level.boneWeaponImage;
			i = Runtime.getRuntime().getClass().getResourceAsStream("/bone_w2.dat");
			overlay.readAnimations(i);
		}
		super.reset();
		health = 4;
		damage = 1;
		attackRange = 32;
		speed = 5;
	}
}
