/*
 * Bear enemy: the first reset loads its animations from the bear data resource onto the level's
 * bear image, and every reset restores base state and its stats.
 */
package unnamed;

import java.io.InputStream;

public final class BearEnemy extends Enemy {
   public BearEnemy(GameCanvas game) {
      super(game);
      reset();
   }

   public final void reset() {
      if(sprite == null) {
         sprite = new Sprite();
         sprite.image = level.bearImage;
         InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/bear.dat");
         sprite.readAnimations(stream);
      }

      super.reset();
      health = 6;
      damage = 2;
      attackRange = 32;
      speed = 2;
   }
}
