package unnamed;

public final class RangeAttack
  implements Behavior
{
  private Enemy enemy;

  /**
   * The cooldown argument overwrites enemy.cooldown, which act then uses as the horizontal attack
   * range in pixels.
   */
  public RangeAttack(Enemy enemy, int x, int y, int cooldown) {
    this.enemy = enemy;
    this.enemy.setPosition(x, y);
    this.enemy.cooldown = cooldown;
  }

  // attacks towards the player when the horizontal distance is within range
  public final void act() {
    int i;
    if ((i = this.enemy.player.posX - this.enemy.posX) > 0) {
      if (i <= this.enemy.cooldown) {
        this.enemy.attack();
        this.enemy.setFacing((byte)2);
      }
    } else if (i <= 0 && i >= -this.enemy.cooldown) {
      this.enemy.attack();
      this.enemy.setFacing((byte)8);
    }
  }
}
