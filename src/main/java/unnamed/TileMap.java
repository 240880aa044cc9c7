/*
 * Holds a grid of tile indices that setMapSize sizes and allocates, so setMapSize must run before
 * readTiles or loadCollisionMap. The camera is kept both in whole pixels (cameraX, cameraY) for
 * drawing and in 16.16 fixed point (scrollX, scrollY) for smooth scrolling, and the setCamera and
 * scroll methods each update both. draw turns the camera into the visible tile range and copies
 * each tile from a sheet image.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A tile-based map connecting tile data to an image, renders the tilemap on the screen with scrolling
public final class TileMap {
   private GameCanvas game;
   private short tileWidth;
   private short tileHeight;
   private short columns;
   private short rows;
   public int pixelWidth;
   public int pixelHeight;
   private short[][] tiles;
   public CollisionMap collisionMap;
   private Image tileImage;
   private short imageWidth;
   private int scrollX;
   private int scrollY;
   public int cameraX;
   public int cameraY;
   private int viewWidth;
   private int viewHeight;
   private int scrollMinX;
   private boolean wrapX;
   private boolean wrapY;
   public boolean animateTiles;

   public TileMap(GameCanvas game) {
      this.game = game;
      this.reset();
   }

   private void reset() {
      this.animateTiles = false;
      this.cameraX = 0;
      this.cameraY = 0;
      this.tiles = null;
      this.tileImage = null;
      this.collisionMap = null;
      this.scrollMinX = 0;
      this.wrapX = false;
      this.wrapY = false;
   }

   public final void setViewSize(int width, int height) {
      this.viewWidth = width;
      this.viewHeight = height;
   }

   public final void setScrollMinX(int minX) {
      // Shifted into 16.16 fixed point so it compares directly with scrollX.
      this.scrollMinX = minX << 16;
   }

   public final void setCameraX(int x) {
      // With wrapping, a negative x maps back into the map: width 320 and x -10 give 310. Without
      // it, x is clamped to 0, or to pixelWidth - 1 - viewWidth near the right end (320 and 176
      // give 143).
      if(x < 0) {
         if(this.wrapX) {
            x %= this.pixelWidth;
            x += this.pixelWidth;
         } else {
            x = 0;
         }
      } else if(x + this.viewWidth >= this.pixelWidth) {
         if(this.wrapX) {
            if(x >= this.pixelWidth) {
               x %= this.pixelWidth;
            }
         } else {
            x = this.pixelWidth - 1 - this.viewWidth;
         }
      }

      this.cameraX = x;
      this.scrollX = this.cameraX << 16;
   }

   public final void setCameraY(int y) {
      if(y < 0) {
         if(this.wrapY) {
            y %= this.pixelHeight;
            y += this.pixelHeight;
         } else {
            y = 0;
         }
      } else if(y + this.viewHeight >= this.pixelHeight) {
         if(this.wrapY) {
            if(y >= this.pixelHeight) {
               y %= this.pixelHeight;
            }
         } else {
            y = this.pixelHeight - 1 - this.viewHeight;
         }
      }

      this.cameraY = y;
      this.scrollY = this.cameraY << 16;
   }

   /**
    * delta is in 16.16 units, so 0x8000 moves half a pixel; subtraction binds tighter than the
    * shift, so the upper limit is (pixelWidth - viewWidth) << 16.
    */
   public final void scrollX(int delta) {
      this.scrollX += delta;
      if(this.scrollX < this.scrollMinX) {
         this.scrollX = this.scrollMinX;
      } else if(this.scrollX > this.pixelWidth - this.viewWidth << 16) {
         this.scrollX = this.pixelWidth - this.viewWidth << 16;
      }

      this.cameraX = this.scrollX >> 16;
   }

   /**
    * Vertical counterpart of scrollX, with 0 as the lower bound.
    */
   public final void scrollY(int delta) {
      this.scrollY += delta;
      if(this.scrollY < 0) {
         this.scrollY = 0;
      } else if(this.scrollY > this.pixelHeight - this.viewHeight << 16) {
         this.scrollY = this.pixelHeight - this.viewHeight << 16;
      }

      this.cameraY = this.scrollY >> 16;
   }

   public final void setMapSize(short tileWidth, short tileHeight, short columns, short rows) {
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
      this.columns = columns;
      this.rows = rows;
      this.pixelWidth = this.tileWidth * this.columns;
      this.pixelHeight = this.tileHeight * this.rows;
      this.tiles = new short[this.rows][this.columns];
   }

   public final void loadImage(String path) {
      try {
         this.tileImage = Image.createImage(path);
         this.imageWidth = (short)this.tileImage.getWidth();
         this.tileImage.getHeight();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void readTiles(InputStream stream) {
      try {
         // Tiles are read row by row, one short each, and the stream is then closed.
         for(int row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.columns; ++col) {
               this.tiles[row][col] = GameUtil.readShort(stream);
            }
         }
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadCollisionMap(InputStream stream) {
      this.collisionMap = new CollisionMap();
      this.collisionMap.setSize(this.columns, this.rows);
      this.collisionMap.loadBits(stream);
   }

   public final void draw(Graphics g, int x, int y, int width, int height) {
      int firstCol = this.cameraX / this.tileWidth;
      int firstRow = this.cameraY / this.tileHeight;
      int endCol = (this.cameraX + width - 1) / this.tileWidth;
      // The last column and row are clamped to the grid, so a view larger than the map stops at
      // its edge.
      int lastCol = this.columns - 1 > endCol ? endCol : this.columns - 1;
      int endRow = (this.cameraY + height - 1) / this.tileHeight;
      int lastRow = this.rows - 1 > endRow ? endRow : this.rows - 1;
      // The negative remainder shifts the first column left by the camera's offset into it:
      // cameraX 37 with 16-pixel tiles gives firstCol 2 and offsetX -5.
      int offsetX = -this.cameraX % this.tileWidth;
      int offsetY = -this.cameraY % this.tileHeight;

      try {
         for(int row = firstRow; row <= lastRow; ++row) {
            for(int col = firstCol; col <= lastCol; ++col) {
               if(this.tiles[row][col] != -1) {
                  int drawX = offsetX + (col - firstCol) * this.tileWidth;
                  int drawY = offsetY + (row - firstRow) * this.tileHeight;
                  int tile = this.tiles[row][col];
                  // Animated tiles step through their group of three frames.
                  if(this.animateTiles && (this.tiles[row][col] & 255) < 12 && (tile += this.game.stateTimer % 3) / 3 > this.tiles[row][col] / 3) {
                     tile -= 3;
                  }

                  // The low byte counts across the sheet, then down: a 128-pixel-wide image with
                  // 16-pixel tiles has 8 per row, so tile 11 comes from (48, 16).
                  int srcX = (tile & 255) % (this.imageWidth / this.tileWidth) * this.tileWidth;
                  int srcY = (tile & 255) / (this.imageWidth / this.tileWidth) * this.tileHeight;
                  // The high byte is passed on unshifted as the last argument.
                  GameUtil.drawImageRegion(g, drawX + x, drawY + y, this.tileImage, srcX, srcY, this.tileWidth, this.tileHeight, this.tiles[row][col] & 0xff00);
               }
            }
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         // An index outside the grid aborts the rest of the draw after printing the trace.
         e.printStackTrace();
      }

   }
}
