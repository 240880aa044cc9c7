/*
 * An enemy with a body sprite plus a weapon overlay, 2 health and a 20-update attack cooldown.
 * When in attack state 4 on animation frame 1, it asks the level for enemy type 11 and launches it
 * from its own position toward its facing. The projectile is added to the current segment's
 * monster list.
 */
package unnamed;

import java.io.InputStream;

public final class Skeleton extends Enemy {
  public Skeleton(GameCanvas canvas) {
    super(canvas);
    reset();
  }

  public final void reset() {
    if (this.sprite == null) {
      this.sprite = new Sprite();
      this.sprite.image = this.level.boneImage;
      InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/bone_3.dat");
      this.sprite.readAnimations(inputStream);
    }
    // With an overlay present, Actor takes hitBox from the overlay, so the weapon's box is what
    // touches the player.
    if (this.overlay == null) {
      this.overlay = new Sprite();
      this.overlay.image = this.level.boneWeaponImage;
      InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/bone_w3.dat");
      this.overlay.readAnimations(inputStream);
    }
    super.reset();
    this.health = 2;
    this.damage = 1;
    this.attackRange = 120;
    // attackRange is the horizontal range read by RangeAttack; cooldownMax is the number of updates
    // between attacks.
    this.cooldownMax = 20;
    this.speed = 5;
  }

  public final void update() {
    super.update();

    // throws a projectile on the second frame of the attack animation
    if (this.state == 4 && this.sprite.getFrame() == 1) {

      Actor actor = this.level.createEnemy((byte)11);

      actor.posX = this.posX;
      actor.posY = this.posY;
      // The projectile's own speed sets vx: a speed of 6 gives 6 when facing 2 and -6 otherwise.
      if (this.facing == 2) {
        actor.vx = actor.speed;
      } else {
        actor.vx = (byte)-actor.speed;
      }
      this.level.monsters[this.level.segmentIndex].addElement(actor);
    }
  }
}
