// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares only drawImage; Nokia's DirectGraphics also has FLIP and ROTATE constants.
 */
public interface DirectGraphics {
	/** manipulation: 0x2000 flips horizontally, 0x4000 vertically, 90, 180 or 270 turns counter-clockwise. */
	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
