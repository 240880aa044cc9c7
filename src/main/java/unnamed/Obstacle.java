/*
 * The base for fixed obstacles: a world-pixel rectangle with an optional sprite.
 * collidesWithPlayer tests it against the hero's frame box moved by the hero's position. render
 * turns world coordinates into screen coordinates by subtracting layer 2's camera and adding the
 * stage offset, and update does nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Obstacle {

	public Sprite sprite = null;
	public int x, y, width, height, screenX, screenY;
	public GameCanvas stage;

	public Obstacle(GameCanvas game) {
		stage = game;
	}

	public final boolean collidesWithPlayer() {
		int box[] = new int[4];
		int heroBox[] = new int[4];
		box[0] = x;
		box[1] = y;
		box[2] = width;
		box[3] = height;
		heroBox[0] = stage.hero.frameBox[0] + stage.hero.posX;
		heroBox[1] = stage.hero.frameBox[1] + stage.hero.posY;
		heroBox[2] = stage.hero.frameBox[2];
		heroBox[3] = stage.hero.frameBox[3];
		if (GameUtil.rectsOverlap(box, heroBox))
			return true;
		return false;
	}

	public void update() {
	}

	public void render(Graphics g) {
		if (sprite != null) {
			screenX = x - stage.layers[2].cameraX;
			screenY = y - stage.layers[2].cameraY;
			sprite.draw(g, screenX + stage.offsetX, screenY + stage.offsetY,
					(short) 0);
		}
	}
}
