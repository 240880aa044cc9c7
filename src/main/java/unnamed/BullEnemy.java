/*
 * The body sprite and the weapon overlay are each loaded once, on the first reset, and the stats
 * are set after the base reset so they override it. Update runs the base logic first, then adds
 * any spawned actor to the monster list of the current segment.
 */
package unnamed;

import java.io.InputStream;

// Bull enemy with a weapon overlay. While frame 2 of its attack animation is
// showing, it spawns an enemy of type 10 moving in its facing direction.
public final class BullEnemy extends Enemy {
   public BullEnemy(GameCanvas game) {
      super(game);
      reset();
   }

   public final void reset() {
      if(sprite == null) {
         sprite = new Sprite();
         sprite.image = level.bullImage;
         InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/bull.dat");
         sprite.readAnimations(stream);
      }

      if(overlay == null) {
         overlay = new Sprite();
         overlay.image = level.bullWeaponImage;
         InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/bull_w3.dat");
         overlay.readAnimations(stream);
      }

      super.reset();
      health = 2;
      damage = 1;
      attackRange = 120;
      cooldownMax = 20;
      speed = 4;
   }

   public final void update() {
      super.update();
      // The test holds on every update while frame 2 is shown, so each such update adds another
      // spawned actor; facing 2 gives it a positive vx.
      if(state == 4 && sprite.getFrame() == 2) {
         Actor spawned;
         (spawned = level.createEnemy((byte)10)).posX = posX;
         spawned.posY = posY;
         if(facing == 2) {
            spawned.vx = spawned.speed;
         } else {
            spawned.vx = (byte)(-spawned.speed);
         }

         level.monsters[level.segmentIndex].addElement(spawned);
      }

   }
}
