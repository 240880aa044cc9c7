package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Manages multiple Animations for a single object
public final class Sprite {
   private byte currentIndex = 0;
   private byte lastIndex = 0;
   private byte count;
   private Animation[] animations;
   private byte partCount;
   private SpriteSheet[] parts;
   private byte rectCount;
   private short[][] rects;
   public Image image;

   public Sprite() {
   }

   // Selects an animation by index (out of range selects 0), restarting it at
   // frame 0 unless already on that animation.
   public final void setAnimation(byte index) {
      // Indices at or above count fall back to animation 0.
      if(index >= count) {
         index = 0;
      }

      currentIndex = index;
      // Calling this every frame with the same index does not restart the animation.
      if(lastIndex != currentIndex) {
         lastIndex = currentIndex;
         animations[currentIndex].setFrame((byte)0);
      }

   }

   // Index of the current frame of the current animation
   public final byte getFrame() {
      return animations[currentIndex].currentFrame;
   }

   // Hit box of the current frame of the current animation
   public final byte[] getHitBox() {
      return animations[currentIndex].getHitBox();
   }

   // Frame box of the current animation through Animation.getFrameBox().
   public final byte[] getFrameBox() {
      return animations[currentIndex].getFrameBox();
   }

   public final boolean isFrameFinished() {
      return animations[currentIndex].isFinished();
   }

   public final void setLooping(boolean looping) {
      // This affects only the current animation, so it must follow setAnimation.
      animations[currentIndex].looping = looping;
   }

   public final void loadImage(String path) {
      try {
         this.image = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // reads animation data from a stream, then closes it
   public final void readAnimations(InputStream stream) {
      try {
         // The layout is: rect count, 4 shorts per rect, part count and parts, then animation
         // count and frame tables.
         rectCount = (byte)stream.read();
         rects = new short[rectCount][4];

         for(int i = 0; i < rectCount; ++i) {
            for(int j = 0; j < 4; ++j) {
               rects[i][j] = GameUtil.readShort(stream);
            }
         }

         partCount = (byte)stream.read();
         parts = new SpriteSheet[partCount];

         for(int i = 0; i < partCount; ++i) {
            parts[i] = new SpriteSheet();
            parts[i].load(stream);
            // Every part shares the same rects array.
            parts[i].rects = rects;
            // image must be set before readAnimations, because each part takes it here.
            parts[i].setImage(this.image);
         }

         count = (byte)stream.read();
         animations = new Animation[count];

         for(int i = 0; i < count; ++i) {
            animations[i] = new Animation();
            animations[i].readFrames(stream);
            // Every animation shares the same parts array.
            animations[i].parts = parts;
         }
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void draw(Graphics g, int x, int y, short transform) {
      animations[currentIndex].draw(g, x, y, transform);
   }
}
