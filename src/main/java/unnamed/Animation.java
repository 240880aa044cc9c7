package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// A single animation (idle, walk, attack, etc.) for one sprite/actor.
// Stores a table of [spriteSheetIndex, ticksPerFrame] pairs, one per animation
// frame; frameTable is null until readFrames() loads it from the data file.
public final class Animation {
   private byte frameCount;
   public byte currentFrame = 0;
   private short frameTicks = 0;
   private byte[][] frameTable; // [frameIndex][0] = spriteSheetIndex, [frameIndex][1] = ticks to hold
   public SpriteSheet[] parts; // spritesheets this animation pulls frames from
   public boolean looping = true;

   public Animation() {
   }

   // Returns the hit box of the sprite sheet part shown by the current frame,
   // or null if the animation has no frames.
   public final byte[] getHitBox() {
      if(frameCount == 0) {
         return null;
      } else {
         return parts[frameTable[currentFrame][0]].getHitBox();
      }
   }

   // Like getHitBox(), for the part's frame box; on any error the
   // exception is printed and null is returned.
   public final byte[] getFrameBox() {
      byte[] data = null;

      try {
         data = parts[frameTable[currentFrame][0]].getFrameBox();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return data;
   }

   public final void setFrame(byte frame) {
      // Out-of-range frames are ignored and leave the animation as it was.
      if(frame < frameCount) {
         frameTicks = 0;
         currentFrame = frame;
      }

   }

   // Loads this animation's frame table from a data file.
   public final void readFrames(InputStream stream) {
      try {
         frameCount = (byte)stream.read();
         frameTable = new byte[frameCount][2];

         for(int i = 0; i < frameCount; ++i) {
            for(int j = 0; j < 2; ++j) {
               frameTable[i][j] = (byte)stream.read();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // True once a non-looping animation has held its last frame for the full
   // duration; looping animations never finish.
   public final boolean isFinished() {
      if(looping) {
         return false;
      } else {
         // Both conditions are needed, because the last frame is entered with frameTicks back at
         // 0.
         return frameTicks >= frameTable[currentFrame][1] && currentFrame == frameCount - 1;
      }
   }

   // Draws the current frame and advances the animation by one tick.
   public final void draw(Graphics g, int x, int y, short transform) {
      if(frameCount == 0) {
         return;
      }

      parts[frameTable[currentFrame][0]].draw(g, x, y, transform);
      // Animations advance only when drawn; a hold of 2 shows a frame for two draws.
      ++frameTicks;
      if(frameTicks >= frameTable[currentFrame][1]) {
         ++currentFrame;
         if(currentFrame >= frameCount) {
            if(looping) {
               frameTicks = 0;
               currentFrame = 0;
            } else {
               // frameTicks is not reset here, so the last frame stays past its hold and
               // isFinished keeps returning true.
               currentFrame = (byte)(frameCount - 1);
            }
         } else {
            frameTicks = 0;
         }
      }

   }
}
