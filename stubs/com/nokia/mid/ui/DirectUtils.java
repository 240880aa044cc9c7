// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only getDirectGraphics is given; Nokia's DirectUtils also offers createImage methods.
 */
public final class DirectUtils {
	/** MIDP 2.0 transforms: without a mirror, then with one, for 0, 90, 180 and 270 degrees clockwise. */
	private static final int[] PLAIN = { 0, 5, 3, 6 };
	private static final int[] MIRRORED = { 2, 7, 1, 4 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform(manipulation), x, y, anchor);
			}
		};
	}

	/**
	 * The image is turned counter-clockwise by the angle in the low bits (90, 180 or 270), then
	 * flipped horizontally (0x2000) and vertically (0x4000); MIDP mirrors first, then turns clockwise.
	 */
	static int transform(int manipulation) {
		boolean flipH = (manipulation & 0x2000) != 0;
		boolean flipV = (manipulation & 0x4000) != 0;
		int angle = manipulation & 0x1ff;
		boolean mirror = flipH != flipV;
		if (mirror)
			angle = -angle;
		if (flipV)
			angle += 180;
		int clockwise = ((-angle % 360 + 360) % 360) / 90;
		return mirror ? MIRRORED[clockwise] : PLAIN[clockwise];
	}
}
