/*
 * A pickup built on Enemy but frozen, so Enemy's AI and contact damage never run. Its own update
 * checks for overlap while in state 0. On contact it marks itself dead and calls takeDamage(-5).
 * Because takeDamage returns early on non-positive amounts, this adds 5 health (3 becomes 8) with
 * no state change.
 */
package unnamed;

import java.io.InputStream;

public final class Item
  extends Enemy
{
  public Item(GameCanvas canvas) {
    super(canvas);

    // Set before reset; reset does not change it.
    this.frozen = true;

    reset();
  }

  public final void reset() {
    if (this.sprite == null) {
      this.sprite = new Sprite();
      this.sprite.image = this.level.itemImage;
      InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/item_1.dat");
      this.sprite.readAnimations(inputStream);
    }
    super.reset();
    this.health = 1;
    this.damage = -5;
    this.attackRange = 0;
    this.speed = 0;
    this.active = false;
  }

  // on contact the item is consumed and its negative damage heals the player
  public final void update() {
    super.update();
    if (this.state == 0)
      if (this.player.state != 3 && this.hitBox != null && this.player.frameBox != null) {
        int[] ownBox = new int[4];
        int[] playerBox = new int[4];
        ownBox[0] = this.hitBox[0] + this.posX;
        ownBox[1] = this.hitBox[1] + this.posY;
        ownBox[2] = this.hitBox[2];
        ownBox[3] = this.hitBox[3];
        playerBox[0] = this.player.frameBox[0] + this.player.posX;
        playerBox[1] = this.player.frameBox[1] + this.player.posY;
        playerBox[2] = this.player.frameBox[2];
        playerBox[3] = this.player.frameBox[3];
        if (GameUtil.rectsOverlap(ownBox, playerBox)) {
          this.dead = true;
          this.player.takeDamage(this.damage);
        }
      }
    // Called here because a frozen Enemy.update returns before its own move.
    move();
  }
}
