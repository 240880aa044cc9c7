package unnamed;

public final class RangeAttack
  implements Behavior
{
  private Enemy enemy;

  /**
   * The range argument overwrites enemy.attackRange, the horizontal attack range in pixels that
   * act uses.
   */
  public RangeAttack(Enemy enemy, int x, int y, int range) {
    this.enemy = enemy;
    this.enemy.setPosition(x, y);
    this.enemy.attackRange = range;
  }

  // attacks towards the player when the horizontal distance is within range
  public final void act() {
    int dx;
    if ((dx = this.enemy.player.posX - this.enemy.posX) > 0) {
      if (dx <= this.enemy.attackRange) {
        this.enemy.attack();
        this.enemy.setFacing((byte)2);
      }
    } else if (dx <= 0 && dx >= -this.enemy.attackRange) {
      this.enemy.attack();
      this.enemy.setFacing((byte)8);
    }
  }
}
