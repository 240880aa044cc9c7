/*
 * A projectile enemy that loads its sprite once from its own data file over the shared fireball
 * image, with 1 health, 1 damage and speed 8. After destruction it gains 3 downward speed per
 * update, so it falls. It counts as dead only when its frame box leaves the camera view.
 */
package unnamed;

import java.io.InputStream;

public final class Fireball1
  extends Enemy
{
  public Fireball1(GameCanvas canvas) {
    super(canvas);

    reset();
  }

  public final void reset() {
    // Only the first reset builds the sprite, so later resets reuse the object. super.reset must
    // come after, because setState needs the sprite.
    if (this.sprite == null) {
      this.sprite = new Sprite();
      this.sprite.image = this.level.fireballImage;
      InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/fireball1.dat");
      this.sprite.readAnimations(inputStream);
    }
    super.reset();
    this.health = 1;
    this.damage = 1;
    this.attackRange = 0;
    this.speed = 8;
    this.active = false;
  }

  public final void update() {
    super.update();
    // a destroyed fireball falls down
    if (this.state == 3) {
      this.vy += 3;
    }
  }

  // a fireball is gone once it leaves the visible area
  public final boolean isDead() {
    // This replaces the dead flag as the end test, so a finished dying animation does not remove
    // the fireball until it has fallen out of view.
    int[] ownBox = new int[4];
    int[] viewBox = new int[4];
    ownBox[0] = this.frameBox[0] + this.posX;
    ownBox[1] = this.frameBox[1] + this.posY;
    ownBox[2] = this.frameBox[2];
    ownBox[3] = this.frameBox[3];
    viewBox[0] = this.level.layers[2].cameraX;
    viewBox[1] = this.level.layers[2].cameraY;
    viewBox[2] = this.level.viewWidth;
    viewBox[3] = this.level.viewHeight;
    if (!GameUtil.rectsOverlap(ownBox, viewBox)) {
      return true;
    }
    return false;
  }
}
