package unnamed;

import java.io.InputStream;

// Bird enemy. In state 3 it falls under gravity, and it counts as dead once
// it has dropped below the bottom of the map.
public final class BirdEnemy extends Enemy {
   public BirdEnemy(GameCanvas game) {
      super(game);
      reset();
   }

   public final void reset() {
      if(sprite == null) {
         sprite = new Sprite();
         sprite.image = level.birdImage;
         InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/bird.dat");
         sprite.readAnimations(stream);
      }

      super.reset();
      health = 1;
      damage = 1;
      attackRange = 0;
      speed = 6;
   }

   public final void update() {
      super.update();
      if(state == 3) {
         // Gravity of 3 per update applies only while in state 3.
         vy += 3;
      }

   }

   public final boolean isDead() {
      // Dead once the top of the box reaches the map bottom, so the bird is fully off the map.
      return posY + frameBox[1] >= level.layers[2].pixelHeight;
   }
}
