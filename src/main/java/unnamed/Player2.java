/*
 * Runs the player's per-tick cycle: input sets velocity and state, gravity and air steering
 * follow, the tile check trims vx and vy so the move lands flush against solid tiles, and move
 * then clamps to the segment and map. The fields phase and state decide which input and animation
 * rules apply, and attack states 4 to 6 also hit enemies of the current segment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The player character. Extends Actor with its own input handling,
// movement, jump physics and tile collision.
public final class Player2 extends Actor {
   public byte airAccel;     // horizontal acceleration applied while airborne (-1, 0 or 1)
   public byte contactFlags; // tile sides touched this frame (1 = top, 2 = right, 4 = bottom, 8 = left)
   public int lastMoveKeys;  // key state of the last horizontal move, for double-tap detection
   public byte tapTimer;     // frames since the last move tap; a repeated tap below 6 starts a dash
   public final short[] attackDamage = new short[] { 1, 2, 1 }; // damage for each of the 3 attack moves

   public Player2(GameCanvas game) {
      super(game);
      mirrored = true;
      speed = 5;
      blinkLength = 20;
   }

   public final void reset() {
      super.reset();
      // Health refills to 5 only after a death or on levels whose index is a multiple of 3 (0, 3,
      // 6); otherwise it carries over.
      if(health == 0 || level.levelIndex % 3 == 0) {
         health = 5;
      }

      facing = 2;
      flags = 0;
      contactFlags = 0;
      lastMoveKeys = 0;
      tapTimer = 6;
   }

   // Picks the attack animation based on contact state (grounded vs air) — only
   // called from grounded/airborne phase handlers that already know the phase.
   private void chooseAttack() {
      // A dash (state 10) becomes the moving attack 5 at speed 4 toward the facing side, which
      // update keeps because it does not zero vx in state 5; otherwise attack 4 stands still.
      if(phase == 0) {
         if(state == 10) {
            if((facing & 2) != 0) {
               vx = 4;
            } else if((facing & 8) != 0) {
               vx = -4;
            }

            setState((byte)5);
            return;
         }

         vx = 0;
         setState((byte)4);
         return;
      }

      if(phase == 1) {
         setState((byte)6);
      }

   }

   // Starts a jump, from a dash or from standing/walking.
   private void jump() {
      if(state == 10) {
         setState((byte)12);
      } else {
         setState((byte)11);
      }

      phase = 1;
      // The same tick adds gravity 3, so vertical speeds run -14, -11, -8, -5, -2, then 1, a rise
      // of 40 pixels before any ceiling hit.
      vy = -17;
   }

   // ORs a collision-result flag into contactFlags.
   public final void addFlag(byte flag) {
      contactFlags |= flag;
   }

   /**
    * Bits of flags pick the edges to probe (1 top, 4 bottom, 2 right, 8 left); the vertical probe
    * runs first, so the side probes use the corrected vy.
    */
   private void checkTileCollision() {
      contactFlags = 0;
      if((flags & 1) != 0) {
         int x = posX + frameBox[0];
         int y = posY + vy + frameBox[1] + 1;

         for(int maxX = posX + frameBox[0] + frameBox[2] - 1; x / 16 <= maxX / 16; x += 16) {
            if(level.layers[2].collisionMap.isSolid(x, y)) {
               contactFlags |= 1;
               // Pushes the top down to the next tile boundary: a top at y 37 gives 37 % 16 = 5,
               // so vy grows by 11 and the top lands on 48.
               vy += (byte)(16 - y % 16);
               break;
            }
         }
      } else if((flags & 4) != 0) {
         int x = posX + frameBox[0];

         int bottom;
         for(bottom = posY + vy + frameBox[1] + frameBox[3]; x / 16 <= (posX + frameBox[0] + frameBox[2] - 1) / 16; x += 16) {
            if(level.layers[2].collisionMap.isSolid(x, bottom)) {
               contactFlags |= 4;
               // Lifts the bottom to the last pixel row above the tile: bottom 50 gives 50 % 16 =
               // 2, so vy shrinks by 3 and the bottom ends at 47.
               vy -= bottom % 16 + 1;
               break;
            }
         }
      }

      if((flags & 2) != 0) {
         int rightX = posX + vx + frameBox[0] + frameBox[2] - 1;
         int y = posY + vy + frameBox[1] + 1;
         int bottom = posY + vy + frameBox[1] + frameBox[3];

         while(y / 16 <= bottom / 16) {
            if(level.layers[2].collisionMap.isSolid(rightX, y)) {
               contactFlags |= 2;
               // Backs the right edge to the last pixel column before the solid tile; the return
               // keeps only the first hit.
               vx -= rightX % 16 + 1;
               return;
            }

            y += 16;
         }
      } else if((flags & 8) != 0) {
         int x = posX + vx + frameBox[0];
         int y = posY + vy + frameBox[1] + 1;
         int bottom = posY + vy + frameBox[1] + frameBox[3];

         while(y / 16 <= bottom / 16) {
            if(level.layers[2].collisionMap.isSolid(x, y)) {
               contactFlags |= 8;
               vx += (byte)(16 - x % 16);
               return;
            }

            y += 16;
         }
      }

   }

   private void applyPhysics() {
      if(phase == 1) {
         // Airborne: accelerate up to speed, or slow down when steering against the motion.
         if((byte)Math.abs(vx) < speed) {
            vx += airAccel;
         } else if(Math.abs(vx) > Math.abs(vx + airAccel)) {
            vx += airAccel;
         }
      }

      if(vx > 16) {
         vx = 16;
      } else if(vx < -16) {
         vx = -16;
      }

      // Phase 2 has no gravity; every other phase adds 3 per tick, capped at 16.
      if(phase != 2) {
         vy += 3;
      }

      if(vy > 16) {
         vy = 16;
      } else if(vy < -16) {
         vy = -16;
      }

   }

   public final void move() {
      posX += vx;
      posY += vy;
      if(posX + frameBox[0] < level.segmentStarts[level.segmentIndex]) {
         posX = level.segmentStarts[level.segmentIndex] - frameBox[0];
      } else if(posX + frameBox[0] + frameBox[2] > level.layers[2].pixelWidth) {
         posX = level.layers[2].pixelWidth - frameBox[0] - frameBox[2];
      }

      if(posY + frameBox[1] + frameBox[3] < 0) {
         posY = -frameBox[1] - frameBox[3];
      } else if(posY + frameBox[1] >= level.layers[2].pixelHeight) {
         posY = level.layers[2].pixelHeight - frameBox[1];
         health = 0;
         setState((byte)3);
      }
   }

   public final void update() {
      super.update();
      // Stop drifting unless airborne or in the moving attack.
      if(phase != 1 && state != 5) {
         vx = 0;
         vy = 0;
      }

      airAccel = 0;
      // State 6 still takes input, so air steering goes on during the airborne attack.
      if(state != 2 && state != 4 && state != 5 && state != 3) {
         handleInput();
      }

      // The collision check needs the velocity after gravity, steering and updateFlags, and move
      // must apply the trimmed velocity.
      applyPhysics();
      updateFlags();
      checkTileCollision();
      move();
      if(level.obstacles != null) {
         for(int i = 0; i < level.obstacles[level.segmentIndex].size(); ++i) {
            ((Obstacle)level.obstacles[level.segmentIndex].elementAt(i)).update();
         }
      }

      if(state == 3) {
         health = 0;
         vx = 0;
         return;
      }

      if(state == 2) {
         if(sprite.isFrameFinished()) {
            blinking = true;
         }
      } else if(state >= 4 && state <= 6 && level.monsters != null) {
         for(int i = 0; i < level.monsters[level.segmentIndex].size(); ++i) {
            Actor enemy = (Enemy)level.monsters[level.segmentIndex].elementAt(i);
            if(enemy.state != 2 && enemy.state != 3 && !enemy.blinking && enemy.active && hitBox != null && enemy.frameBox != null) {
               int[] attackRect = new int[4];
               int[] enemyRect = new int[4];
               attackRect[0] = hitBox[0] + posX;
               attackRect[1] = hitBox[1] + posY;
               attackRect[2] = hitBox[2];
               attackRect[3] = hitBox[3];
               enemyRect[0] = enemy.frameBox[0] + enemy.posX;
               enemyRect[1] = enemy.frameBox[1] + enemy.posY;
               enemyRect[2] = enemy.frameBox[2];
               enemyRect[3] = enemy.frameBox[3];
               if(GameUtil.rectsOverlap(attackRect, enemyRect)) {
                  enemy.takeDamage(attackDamage[state - 4]);
               }
            }
         }
      }

      switch(phase) {
      case 0:
         ++tapTimer;
         if(vx == 0) {
            // States 4, 5, 16 and 2 go back to 0 only once their one-shot animation finishes;
            // other states do so as soon as vx is 0.
            if(state != 4 && state != 5 && state != 16 && state != 2) {
               setState((byte)0);
            } else if(sprite.isFrameFinished()) {
               setState((byte)0);
            }
         } else if(state == 5 && sprite.isFrameFinished()) {
            setState((byte)0);
         }

         // Standing with the feet on a tile's last pixel row, gravity sets vy to 3 and the bottom
         // probe finds the tile below, subtracts 3 and sets contact bit 4, so the player stays
         // grounded; with no tile below, vy stays 3 and phase becomes airborne.
         if(vy != 0 && (contactFlags & 4) == 0) {
            phase = 1;
            if(state == 2) {
               blinking = true;
            }

            setState((byte)13);
            return;
         }
         break;
      case 1:
         // Holding tapTimer at 6 in the air means no dash can start from a tap made while
         // airborne.
         tapTimer = 6;
         if(state == 2 && sprite.isFrameFinished()) {
            setState((byte)13);
         }

         if(vy == 0 && (contactFlags & 4) != 0) {
            phase = 0;
            // Landing at dash speed restarts the tap window, so if the key state matches
            // lastMoveKeys the next grounded tick resumes the dash from state 16.
            if(Math.abs(vx) == 8) {
               tapTimer = 0;
            }

            vx = 0;
            if(state == 2) {
               blinking = true;
            }

            setState((byte)16);
            return;
         }
         break;
      case 2:
         setState((byte)0);
         break;
      default:
         break;
      }
   }

   public final void draw(Graphics g) {
      // These states play once; looping must be set before the base draw so isFrameFinished can
      // report their end, which update waits on.
      switch(state) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 11:
      case 12:
      case 13:
      case 16:
         sprite.setLooping(false);
         if(overlay != null) {
            overlay.setLooping(false);
         }
         break;
      default:
         sprite.setLooping(true);
         if(overlay != null) {
            overlay.setLooping(true);
         }
      }

      super.draw(g);
   }

   // State-machine input handler: each phase (grounded/airborne/free movement)
   // decides which inputs are relevant and how pressing attack picks an animation.
   private void handleInput() {
      switch(phase) {
      case 0: // grounded
         // Right wins when both directions are held; left is read only when neither right key is
         // down.
         if((level.lastKeys & GameCanvas.KEY_FLAG_RIGHT) == 0 && (level.lastKeys & GameCanvas.KEY_FLAG_6) == 0) {
            if((level.lastKeys & GameCanvas.KEY_FLAG_LEFT) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_4) != 0) {
               facing = 8;
               vx = (byte)-speed;
               if(state == 10) {
                  vx = -8;
               } else if(state == 0 || state == 16) {
                  // lastMoveKeys holds the whole key mask, so any change counts as a fresh press
                  // that restarts the timer and walks; the same mask with tapTimer under 6,
                  // counted in grounded ticks since that press, starts a dash at speed 8.
                  if(lastMoveKeys != level.lastKeys) {
                     lastMoveKeys = level.lastKeys;
                     tapTimer = 0;
                     setState((byte)1);
                  } else if(tapTimer < 6) {
                     setState((byte)10);
                     vx = -8;
                  } else {
                     tapTimer = 0;
                     setState((byte)1);
                  }
               }
            }
         } else {
            facing = 2;
            vx = speed;
            if(state == 10) {
               vx = 8;
            } else if(state == 0 || state == 16) {
               if(lastMoveKeys != level.lastKeys) {
                  lastMoveKeys = level.lastKeys;
                  tapTimer = 0;
                  setState((byte)1);
               } else if(tapTimer < 6) {
                  setState((byte)10);
                  vx = 8;
               } else {
                  tapTimer = 0;
                  setState((byte)1);
               }
            }
         }

         // Attack is checked before jump, so pressing both attacks.
         if((level.keysPressed & GameCanvas.KEY_PRESSED_5) != 0) { // primary action -> attack
            chooseAttack();
            return;
         }

         if((level.lastKeys & GameCanvas.KEY_FLAG_9) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_UP) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_2) != 0) { // jump
            jump();
            return;
         }
         break;
      case 1: // airborne
         // In the air the direction keys only set airAccel for applyPhysics; facing does not
         // change.
         if((level.lastKeys & GameCanvas.KEY_FLAG_RIGHT) == 0 && (level.lastKeys & GameCanvas.KEY_FLAG_6) == 0) {
            if((level.lastKeys & GameCanvas.KEY_FLAG_LEFT) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_4) != 0) {
               airAccel = -1;
            }
         } else {
            airAccel = 1;
         }

         if((level.keysPressed & GameCanvas.KEY_PRESSED_5) != 0) {
            chooseAttack();
            return;
         }
         break;
      case 2: // free movement, no gravity
         // Only one direction applies per tick, in the order right, left, up, down.
         if((level.lastKeys & GameCanvas.KEY_FLAG_RIGHT) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_6) != 0) {
            facing = 2;
            vx = speed;
            return;
         }

         if((level.lastKeys & GameCanvas.KEY_FLAG_LEFT) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_4) != 0) {
            facing = 8;
            vx = (byte)-speed;
            return;
         }

         if((level.lastKeys & GameCanvas.KEY_FLAG_UP) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_2) != 0) {
            vy = (byte)-speed;
            return;
         }

         if((level.lastKeys & GameCanvas.KEY_FLAG_DOWN) != 0 || (level.lastKeys & GameCanvas.KEY_FLAG_8) != 0) { // down
            vy = speed;
         }
         break;
      default:
         break;
      }

   }
}
