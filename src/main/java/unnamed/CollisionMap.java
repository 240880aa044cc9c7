/*
 * Holds one solid bit per 16 by 16 cell, in rows of width cells, and isSolid reads it by pixel
 * position. setSize must come before loadBits.
 */
package unnamed;

import java.io.InputStream;

public final class CollisionMap {

	private short width, height;
	private byte bits[] = null;
	private static final int CELL_WIDTH = 16;
	private static final int CELL_HEIGHT = 16;

	public final void setSize(short w, short h) {
		width = w;
		height = h;
	}

	public final void loadBits(InputStream i) {
		try {
			bits = new byte[width * height / 8 + 1];
			// A stream may hand the bits over in several reads.
			int n = 0, r;
			while (n < bits.length && (r = i.read(bits, n, bits.length - n)) > 0)
				n += r;
			i.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isSolid(int x, int y) {
		int c, r;
		c = x / CELL_WIDTH;
		r = y / CELL_HEIGHT;
		try {
			// Cells are numbered r * width + c, counting from the low bit of each byte. Example:
			// with width 20, c 2 and r 1 give bit 22, which is byte 2, bit 6. An index outside
			// bits, or null bits, gives false.
			if ((bits[(r * width + c) / 8] & (0x01 << ((r * width + c) % 8))) != 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}
}
