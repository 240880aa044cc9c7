/*
 * Holds the position, velocity, health and animation state of one sprite-drawn character. Every
 * state change goes through setState, which switches the sprite's animation and the overlay's, so
 * a sprite must exist before reset or takeDamage runs. Each tick, update advances blinking and
 * dying, then updateBoxes re-reads the current frame's boxes. move uses those boxes for clamping
 * and subclasses use them for collisions. draw places the sprite at screenX/screenY, which callers
 * set, shifted by the level offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor
{
  public GameCanvas level;
  public Sprite sprite;
  public Sprite overlay;
  public byte state;
  public short health;
  public short damage;
  public int posX;
  public int posY;
  public int screenX;
  public int screenY;
  public byte speed;
  public byte vx;
  public byte vy;
  public boolean mirrored;
  /**
   * Both boxes hold x offset, y offset, width and height relative to posX/posY; hitBox can be null
   * and is checked before use.
   */
  public byte[] frameBox;
  public byte[] hitBox;
  public byte facing;
  public byte flags;
  public byte phase;
  public boolean dead;
  public int blinkTick;
  public boolean blinking;
  public byte blinkStep;
  public byte blinkLength;
  public boolean active;

  public Actor(GameCanvas canvas) {
    this.level = canvas;
    this.sprite = null;
    this.overlay = null;
    this.mirrored = false;
  }

  /**
   * Needs a sprite, since setState calls it; velocity, health and facing are not touched here.
   */
  public void reset() {
    this.phase = 0;
    setState((byte)0);
    this.dead = false;
    this.blinkTick = 0;
    this.blinking = false;
    this.active = true;
    updateBoxes();
  }

  public boolean isDead() {
    return this.dead;
  }

  // a negative amount heals without interrupting the actor
  public final void takeDamage(short amount) {
    this.health -= amount;
    if (amount <= 0) {
      return;
    }
    // A positive hit stops horizontal motion: health 2 with amount 1 leaves 1 and state 2, while
    // amount 3 gives -1, which is clamped to 0 and enters state 3.
    this.vx = 0;
    if (this.health <= 0) {
      this.health = 0;
      this.vy = 0;
      this.vx = 0;
      setState((byte)3);
    } else {
      setState((byte)2);
    }
  }

  public final void setState(byte newState) {
    this.state = newState;
    this.sprite.setAnimation(this.state);
    if (this.overlay != null) {
      this.overlay.setAnimation(this.state);
    }
  }

  /**
   * Any value other than 2 counts as 8.
   */
  public final void setFacing(byte direction) {
    if (direction != 2) {
      this.facing = 8;
    } else {
      this.facing = 2;
    }
  }

  /**
   * Builds direction bits from the velocity: 0x2 for vx>0, 0x8 for vx<0, 0x4 for vy>0 and 0x1 for
   * vy<0. For example, vx -3 with vy 2 gives 0x8|0x4 = 12, and zero velocity leaves 0.
   */
  public final void updateFlags() {
    this.flags = 0;
    if (this.vx > 0) {
      this.flags = (byte)(this.flags | 0x2);
      this.flags = (byte)(this.flags & 0xFFFFFFF7);
    } else if (this.vx < 0) {
      this.flags = (byte)(this.flags | 0x8);
      this.flags = (byte)(this.flags & 0xFFFFFFFD);
    }
    if (this.vy > 0) {
      this.flags = (byte)(this.flags | 0x4);
      this.flags = (byte)(this.flags & 0xFFFFFFFE);
    } else if (this.vy < 0) {
      this.flags = (byte)(this.flags | 0x1);
      this.flags = (byte)(this.flags & 0xFFFFFFFB);
    }
  }

  public final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  // moves by the velocity and keeps the actor inside the current segment; falling off the bottom kills it
  public void move() {
    this.posX += this.vx;
    this.posY += this.vy;
    // The left clamp tests the box's right edge against the current segment's start; with box x
    // -8, width 16 and segment start 320, posX 300 becomes 312. The right clamp tests the box's
    // left edge against layer 2's pixel width.
    if (this.posX + this.frameBox[0] + this.frameBox[2] < this.level.segmentStarts[this.level.segmentIndex]) {
      this.posX = this.level.segmentStarts[this.level.segmentIndex] - (this.frameBox[0] + this.frameBox[2]);
    } else if (this.posX + this.frameBox[0] > this.level.layers[2].pixelWidth) {
      this.posX = this.level.layers[2].pixelWidth - this.frameBox[0];
    }
    // Above the top, the box's bottom edge is held at 0; reaching the layer's bottom pins the
    // actor there and starts dying.
    if (this.posY + this.frameBox[1] + this.frameBox[3] < 0) {
      this.posY = -this.frameBox[1] - this.frameBox[3];
    } else if (this.posY + this.frameBox[1] >= this.level.layers[2].pixelHeight) {
      this.posY = this.level.layers[2].pixelHeight - this.frameBox[1];
      this.health = 0;
      setState((byte)3);
    }
  }

  // refreshes the boxes of the current frame, mirrored horizontally when the sprite is flipped
  public final void updateBoxes() {
    this.frameBox = this.sprite.getFrameBox();
    if (this.overlay != null) {
      this.hitBox = this.overlay.getHitBox();
    } else {
      this.hitBox = this.sprite.getHitBox();
    }
    // The flip test matches draw: facing 8 when mirrored, facing 2 otherwise. Reflecting x as
    // -(x+w) turns a box at x -4 with width 12 into x -8.
    if (this.mirrored) {
      if (this.facing == 8) {
        this.frameBox[0] = (byte)-(this.frameBox[0] + this.frameBox[2]);
        if (this.hitBox != null) {
          this.hitBox[0] = (byte)-(this.hitBox[0] + this.hitBox[2]);
        }
      }
    }
    else if (this.facing == 2) {
      this.frameBox[0] = (byte)-(this.frameBox[0] + this.frameBox[2]);
      if (this.hitBox != null) {
        this.hitBox[0] = (byte)-(this.hitBox[0] + this.hitBox[2]);
      }
    }
  }

  public void update() {
    if (this.state == 3) {
      if (this.sprite.isFrameFinished()) {
        this.dead = true;
      }
    } else if (this.blinking) {
      // blinkStep counts updates up to blinkLength, then blinking ends and both counters return to
      // 0.
      if (this.blinkStep < this.blinkLength) {
        this.blinkStep++;
      } else {
        this.blinking = false;
        this.blinkTick = 0;
        this.blinkStep = 0;
      }
    }
    updateBoxes();
  }

  public void draw(Graphics g) {
    // 8192 is the horizontal flip transform
    int transform = 0;
    if (this.mirrored) {
      if (this.facing == 8) {
        transform = 8192;
      }
    } else if (this.facing == 2) {
      transform = 8192;
    }
    if (this.blinking) {
      // while blinking only every other frame is drawn
      if (this.blinkTick % 2 == 0)
      {
        this.sprite.draw(g, this.screenX + this.level.offsetX, this.screenY + this.level.offsetY, (short)transform);
        if (this.overlay != null) {
          this.overlay.draw(g, this.screenX + this.level.offsetX, this.screenY + this.level.offsetY, (short)transform);
        }
      }
      // blinkTick advances once per draw call, not per update.
      this.blinkTick++;
    } else {
      this.sprite.draw(g, this.screenX + this.level.offsetX, this.screenY + this.level.offsetY, (short)transform);
      if (this.overlay != null)
        this.overlay.draw(g, this.screenX + this.level.offsetX, this.screenY + this.level.offsetY, (short)transform);
    }
  }
}
