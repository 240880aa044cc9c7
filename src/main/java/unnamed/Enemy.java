/*
 * Adds simple AI to Actor. Each update runs the optional behavior, picks the animation state from
 * the velocity, hurts the player when the boxes overlap, and then moves. The player is read from
 * level.hero once, at construction. cooldownTimer counts up to cooldownMax and gates attack.
 * approachTarget sets the velocity one step at a time toward target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {
  public Actor player;
  public int[] target = new int[2];
  public Behavior behavior;
  public int attackRange;
  public int cooldownTimer;
  public boolean frozen;
  public int cooldownMax;

  public Enemy(GameCanvas canvas) {
    super(canvas);
    // The hero must already be set on the canvas when an enemy is built.
    this.player = this.level.hero;
    this.facing = 8;
    this.frozen = false;
  }

  public final void setTarget(int x, int y) {
    this.target[0] = x;
    this.target[1] = y;
  }

  public void update() {
    super.update();
    // Frozen enemies skip AI and movement, but super.update has already advanced death and boxes.
    if (this.frozen) {
      return;
    }
    if (this.cooldownTimer < this.cooldownMax) {
      this.cooldownTimer++;
    }
    if (this.state != 3) {

      if (this.behavior != null) {
        this.behavior.act();
      }
      // States 4 and 2 keep the enemy still until the animation finishes, then return to state 0.
      if (this.state == 4 || this.state == 2) {
        this.vx = 0;
        this.vy = 0;
        if (this.sprite.isFrameFinished())
          setState((byte)0);
      } else {
        if (this.vx == 0 && this.vy == 0) {
          setState((byte)0);
        } else {
          setState((byte)1);
          // Facing follows vx, 2 for right and 8 for left; at vx 0 it is left unchanged.
          if (this.vx > 0)
          { this.facing = 2; }
          else { if (this.vx < 0) {
              this.facing = 8;
            } }

        }
      }
      // The enemy's hitBox and the player's frameBox are both moved into world coordinates before
      // the overlap test.
      if (this.player.state != 2 && this.player.state != 3 &&
        !this.player.blinking && this.hitBox != null && this.player.frameBox != null) {
        // touching the player hurts it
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
          this.player.takeDamage(this.damage);
        }
      }
    }
    move();
  }

  public void draw(Graphics g) {
    this.screenX = this.posX - this.level.layers[2].cameraX;
    this.screenY = this.posY - this.level.layers[2].cameraY;
    // States 0 and 1 loop, and states 2 to 4 play once, so isFrameFinished can end them.
    switch (this.state) {
      case 0:
      case 1:
        this.sprite.setLooping(true);
        if (this.overlay != null) {
          this.overlay.setLooping(true);
        }
        break;
      case 2:
      case 3:
      case 4:
        this.sprite.setLooping(false);
        if (this.overlay != null) {
          this.overlay.setLooping(false);
        }
        break;
    }
    super.draw(g);
  }

  public final void stop() {
    this.vy = 0;
    this.vx = 0;
  }

  // steps towards the target, vertically first; returns true once it is reached
  public final boolean approachTarget() {
    int dy;
    // Vertical first: with speed 5, posY 10 and target y 3, dy -7 gives vy -5, and the next call
    // gives vy -2 for an exact arrival.
    if ((dy = this.target[1] - this.posY) == 0) {
      this.vy = 0;
      int dx;
      if ((dx = this.target[0] - this.posX) == 0) {
        this.vx = 0;
        return true;
      }
      if (Math.abs(dx) <= this.speed) {
        this.vx = (byte)dx;
      } else if (dx > 0) {
        this.vx = this.speed;
      } else {
        this.vx = (byte)-this.speed;
      }
    }
    else if (Math.abs(dy) <= this.speed) {
      this.vy = (byte)dy;
    } else if (dy > 0) {
      this.vy = this.speed;
    } else {
      this.vy = (byte)-this.speed;
    }
    return false;
  }

  public void attack() {
    // Nothing happens while the cooldown is running or while hurt; a cooldownMax of 0 leaves
    // attack always ready.
    if (this.cooldownTimer < this.cooldownMax)
      return;
    if (this.state == 2) {
      return;
    }
    this.cooldownTimer = 0;
    setState((byte)4);
  }
}
