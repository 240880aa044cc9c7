package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Decodes and draws a compact sprite sheet.
 *
 * <p>The class stores a hit box, a frame box and a list of piece records. Each piece record contains
 * an X/Y offset, a row index into {@link #rects}, and a flag byte. {@link #draw(Graphics, int, int, short)}
 * combines each record's flags with {@code flags} so flip and mirror bits affect all parts
 * consistently.</p>
 */
public final class SpriteSheet {
	// The serialized data stores the two 4-byte boxes followed by the piece records.
	private byte[] hitBox;
	private byte[] frameBox;
	private byte[] hitBoxCopy;
	private byte[] frameBoxCopy;
	private byte pieceCount;
	private byte[][] pieces;
	public short[][] rects;
	private Image image;

	/** Creates empty box buffers. */
	public SpriteSheet() {
		hitBox = new byte[4];
		frameBox = new byte[4];
		hitBoxCopy = new byte[4];
		frameBoxCopy = new byte[4];
	}

	/** Returns a copy of the hit box, or {@code null} for the blank marker. */
	public final byte[] getHitBox() {
		// The pattern 0,0,1,1 marks an unused box. The returned array is a shared buffer that
		// the next call overwrites.
		if (hitBox[0] == 0 && hitBox[1] == 0 && hitBox[2] == 1 && hitBox[3] == 1)
			return null;
		for (int i = 0; i < 4; i++)
			hitBoxCopy[i] = hitBox[i];
		return hitBoxCopy;
	}

	/** Returns a copy of the frame box, or {@code null} for the blank marker. */
	public final byte[] getFrameBox() {
		if (frameBox[0] == 0 && frameBox[1] == 0 && frameBox[2] == 1 && frameBox[3] == 1)
			return null;
		for (int i = 0; i < 4; i++)
			frameBoxCopy[i] = frameBox[i];
		return frameBoxCopy;
	}

	/** Assigns the image used to draw all piece records. */
	public final void setImage(Image image) {
		this.image = image;
		image.getWidth();
		image.getHeight();
	}

	/**
	 * Loads the two boxes and the four-byte piece records from an encoded stream.
	 */
	public final void load(InputStream input) {
		try {
			// Layout: two 4-byte boxes, one count byte, then four bytes per record: X offset, Y
			// offset, rects row, flag byte.
			input.read(hitBox, 0, 4);
			input.read(frameBox, 0, 4);
			pieceCount = (byte) input.read();
			pieces = new byte[pieceCount][4];
			for (int piece = 0; piece < pieceCount; piece++)
				for (int i = 0; i < 4; i++)
					pieces[piece][i] = (byte) input.read();
		} catch (Exception e) {
			// A read error is only printed; fields read before it keep their values.
			e.printStackTrace();
		}
	}

	/** Draws every piece record at {@code x,y}, combining stored and requested flip flags. */
	public final void draw(Graphics graphics, int x, int y, short flags) {
		// Also covers a sheet that was never loaded, where pieces is still null.
		if (pieceCount == 0)
			return;
		int i = 0;
		do { // Draw each serialized piece sub-rectangle from the current image/rects tables.
			if (i >= pieceCount)
				break;
			// Shifting the record's flag byte to the high byte lines it up with the 0x1000, 0x2000
			// and 0x4000 bits of flags.
			short partFlags = (short) (pieces[i][3] << 8);
			short partX = pieces[i][0];
			// A horizontal flip mirrors the part about x so its far edge becomes the left edge.
			// The width comes from column 3 when the part's 0x1000 bit is set, else column 2;
			// offset 4 with width 10 gives -14.
			if ((flags & 0x2000) != 0)
				if ((partFlags & 0x1000) != 0)
					partX = (short) -(partX + rects[pieces[i][2]][3]);
				else
					partX = (short) -(partX + rects[pieces[i][2]][2]);
			short partY = pieces[i][1];
			if ((flags & 0x4000) != 0)
				if ((partFlags & 0x1000) != 0)
					partY = (short) -(partY + rects[pieces[i][2]][2]);
				else
					partY = (short) -(partY + rects[pieces[i][2]][3]);
			// Parts flagged in their own record are shifted one pixel left or up.
			if ((partFlags & 0x2000) != 0)
				partX--;
			if ((partFlags & 0x4000) != 0)
				partY--;
			// XOR means a part flipped in its record and again by the caller ends up unflipped.
			GameUtil.drawImageRegion(graphics, partX + x, partY + y, image, rects[pieces[i][2]][0],
					rects[pieces[i][2]][1], rects[pieces[i][2]][2], rects[pieces[i][2]][3],
					(short) (partFlags ^ flags));
			i++;
		} while (true);
	}
}
