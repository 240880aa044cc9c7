/*
 * A rectangular hazard set in 16-pixel tiles that takes 1 health from the hero on each update
 * where collidesWithPlayer reports contact, except while the hero is in state 2 or 3 or blinking.
 */
package unnamed;

public final class DamageZone
  extends Obstacle
{
  // the zone is given in tiles of 16 pixels
  public DamageZone(GameCanvas canvas, byte tileX, byte tileY, byte tileWidth, byte tileHeight) {
    super(canvas);
    this.x = tileX * 16;
    this.y = tileY * 16;
    this.width = tileWidth * 16;
    this.height = tileHeight * 16;
  }

  public final void update() {
    if (this.stage.hero.state != 2 && this.stage.hero.state != 3 &&
      !this.stage.hero.blinking &&
      collidesWithPlayer()) {
      this.stage.hero.takeDamage((short)1);
    }
  }
}
