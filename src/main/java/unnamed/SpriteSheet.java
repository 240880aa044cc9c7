package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Decodes and draws a compact sprite sheet.
 *
 * <p>The class stores two header templates and a list of frame records. Each frame record contains
 * an X/Y offset, a row index into {@link #palette}, and a flag byte. {@link #draw(Graphics, int, int, short)}
 * combines each record's flags with {@code flags} so flip and mirror bits affect all parts
 * consistently.</p>
 */
public final class SpriteSheet {
	// The serialized data stores two 4-byte headers followed by the frame part records.
	private byte[] headerA;
	private byte[] headerB;
	private byte[] headerCopyA;
	private byte[] headerCopyB;
	private byte frameCount;
	private byte[][] frames;
	public short[][] palette;
	private Image image;

	/** Creates empty header buffers and frame storage. */
	public SpriteSheet() {
		headerA = new byte[4];
		headerB = new byte[4];
		headerCopyA = new byte[4];
		headerCopyB = new byte[4];
	}

	/** Returns a copy of the A-header, or {@code null} for the blank marker. */
	public final byte[] getHeaderCopyA() {
		// The pattern 0,0,1,1 marks an unused header. The returned array is a shared buffer that
		// the next call overwrites.
		if (headerA[0] == 0 && headerA[1] == 0 && headerA[2] == 1 && headerA[3] == 1)
			return null;
		for (int i = 0; i < 4; i++)
			headerCopyA[i] = headerA[i];
		return headerCopyA;
	}

	/** Returns a copy of the B-header, or {@code null} for the blank marker. */
	public final byte[] getHeaderCopyB() {
		if (headerB[0] == 0 && headerB[1] == 0 && headerB[2] == 1 && headerB[3] == 1)
			return null;
		for (int i = 0; i < 4; i++)
			headerCopyB[i] = headerB[i];
		return headerCopyB;
	}

	/** Assigns the image used to draw all frame records. */
	public final void setImage(Image image) {
		this.image = image;
		image.getWidth();
		image.getHeight();
	}

	/**
	 * Loads the two headers and the four-byte frame records from an encoded stream.
	 */
	public final void load(InputStream input) {
		try {
			// Layout: two 4-byte headers, one count byte, then four bytes per record: X offset, Y
			// offset, palette row, flag byte.
			input.read(headerA, 0, 4);
			input.read(headerB, 0, 4);
			frameCount = (byte) input.read();
			frames = new byte[frameCount][4];
			for (int frame = 0; frame < frameCount; frame++)
				for (int i = 0; i < 4; i++)
					frames[frame][i] = (byte) input.read();
		} catch (Exception e) {
			// A read error is only printed; fields read before it keep their values.
			e.printStackTrace();
		}
	}

	/** Draws every frame record at {@code x,y}, combining stored and requested flip flags. */
	public final void draw(Graphics graphics, int x, int y, short flags) {
		// Also covers a sheet that was never loaded, where frames is still null.
		if (frameCount == 0)
			return;
		int i = 0;
		do { // Draw each serialized frame sub-rectangle from the current image/palette tables.
			if (i >= frameCount)
				break;
			// Shifting the record's flag byte to the high byte lines it up with the 0x1000, 0x2000
			// and 0x4000 bits of flags.
			short partFlags = (short) (frames[i][3] << 8);
			short partX = frames[i][0];
			// A horizontal flip mirrors the part about x so its far edge becomes the left edge.
			// The width comes from column 3 when the part's 0x1000 bit is set, else column 2;
			// offset 4 with width 10 gives -14.
			if ((flags & 0x2000) != 0)
				if ((partFlags & 0x1000) != 0)
					partX = (short) -(partX + palette[frames[i][2]][3]);
				else
					partX = (short) -(partX + palette[frames[i][2]][2]);
			short partY = frames[i][1];
			if ((flags & 0x4000) != 0)
				if ((partFlags & 0x1000) != 0)
					partY = (short) -(partY + palette[frames[i][2]][2]);
				else
					partY = (short) -(partY + palette[frames[i][2]][3]);
			// Parts flagged in their own record are shifted one pixel left or up.
			if ((partFlags & 0x2000) != 0)
				partX--;
			if ((partFlags & 0x4000) != 0)
				partY--;
			// XOR means a part flipped in its record and again by the caller ends up unflipped.
			GameUtil.drawImageRegion(graphics, partX + x, partY + y, image, palette[frames[i][2]][0],
					palette[frames[i][2]][1], palette[frames[i][2]][2], palette[frames[i][2]][3],
					(short) (partFlags ^ flags));
			i++;
		} while (true);
	}
}
