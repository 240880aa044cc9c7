/*
 * Static helpers for the game: a shared Random, help and info text, and little-endian reads from
 * streams. They also draw images with flip and rotate flags through the Nokia DirectGraphics API,
 * test rectangle overlap and draw word-wrapped text.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	public static Random random = new Random();
	public static String helpText,infoLines[];

	static {
		helpText = "左右及数字键46：控制行动。连按两下同方向快跑。数字键5：攻击。上键和数字键2及数字键9：跳";
		infoLines = new String[5];
        infoLines[0] = "示例-西游记";
        infoLines[1] = "V1.0";
        infoLines[2] = "示例网络";
        infoLines[3] = "800-555-0100";
        infoLines[4] = "support@studio.example";
	}

	/**
	 * The remainder of a negative draw is negated, so a draw of -7 with n of 5 gives 2 and the
	 * smallest int stays in range too. An n of zero throws ArithmeticException.
	 */
	public static int randomBelow(int n) {
		int tmp = random.nextInt();
		if (tmp == 0)
			return 0;
		if (tmp < 0)
			tmp = -(tmp % n);
		return (tmp % n);
	}

	public static short readShort(InputStream i) {
		short s = 0;
		short b[] = new short[2];
		try {
			b[0] = (short) i.read();
			b[1] = (short) i.read();
			// The low byte comes first, so 0x34 then 0x12 give 0x1234.
			s = (short) ((b[1] << 8) + b[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static int readInt(InputStream i) {
		int n = 0;
		int b[] = new int[4];
		try {
			for (int j = 0; j < 4; j++) {
				b[j] = (short) i.read();
				// Byte j is shifted left 8 * j, so 1, 0, 0, 0 reads as 1 and 0, 1, 0, 0 as 256.
				n += b[j] << (8 * j);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int c) {
		g.setColor(c);
		g.fillRect(x, y, w, h);
	}

	public static void drawImageTransformed(Graphics g, Image i, int x, int y,
			int a, int t) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// The code's own 0x1000 flag is swapped for 0x5a, the value of DirectGraphics.ROTATE_90.
		if ((t & 0x1000) != 0) {
			t &= ~0x1000;
			t |= 0x5a;
		}
		try {
			dg.drawImage(i, x, y, a, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the w by h region at (x2, y2) at (x1, y1). It clips to the target rectangle, draws the
	 * whole image shifted by the region origin, and then resets the clip to the full 176 by 208
	 * area.
	 */
	public static void drawImageRegion(Graphics g, int x1, int y1, Image image,
			int x2, int y2, int w, int h, int t) {
		int tmp, w2 = image.getWidth(), h2 = image.getHeight();
		g.translate(0, 0);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if ((t & 0x1000) != 0) {
			// For the turn, the region maps into the turned image. Its origin becomes (y2, w2 -
			// (x2 + w)), and the widths and heights swap.
			t &= ~0x1000;
			t |= 0x5a;
			tmp = x2;
			x2 = y2;
			y2 = w2 - (tmp + w);
			tmp = w2;
			w2 = h2;
			h2 = tmp;
			tmp = w;
			w = h;
			h = tmp;
		}
		g.setClip(x1, y1, w, h);
		// 0x2000 and 0x4000 are DirectGraphics.FLIP_HORIZONTAL and FLIP_VERTICAL. A flip mirrors
		// the source offset: in a 64 wide image, x2 16 with w 16 becomes 32.
		if ((t & 0x2000) != 0)
			x2 = w2 - (x2 + w);
		if ((t & 0x4000) != 0)
			y2 = h2 - (y2 + h);
		try {
			dg.drawImage(image, x1 - x2, y1 - y2, 0, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.setClip(0, 0, 176, 208);
	}

	public static boolean rectsOverlap(int r1[], int r2[]) {
		try {
			// Edges are exclusive, so rectangles that only touch do not overlap: {0,0,10,10} and
			// {10,0,5,5} give false. A null or short array also gives false.
			return (r2[0] < r1[0] + r1[2] && r2[0] + r2[2] > r1[0]
					&& r2[1] < r1[1] + r1[3] && r2[1] + r2[3] > r1[1]);
		} catch (Exception e) {
			return false;
		}
	}

	// Splits the text at spaces and breaks each part into lines of lw characters.
	public static void drawWrappedText(Graphics g, String text, int x, int y,
			int lw, int color) {
		Font f = Font.getFont(0, 0, 8);
		int startpos = 0, linecount = 0, endpos = 0;
		int lh = f.getHeight();
		g.setFont(f);
		g.setColor(color);
		while ((endpos = text.indexOf(' ', startpos)) != -1) {
			if (startpos < endpos) {
				int w = endpos - startpos;
				int lc = w / lw;
				int rm = w % lw;
				int i;
				for (i = 0; i < lc; i++) {
					int j = i * lw + startpos;
					g.drawSubstring(text, j, lw, x, y + (i + linecount) * lh,
							Graphics.TOP | Graphics.LEFT);
				}
				if (rm != 0) {
					int j = i * lw + startpos;
					g.drawSubstring(text, j, rm, x, y + (i + linecount) * lh,
							Graphics.TOP | Graphics.LEFT);
					i++;
				}
				linecount += i;
			}
			startpos = endpos + 1;
		}
		if ((text.length() - startpos) != 0) {
			int w = text.length() - startpos;
			int lc = w / lw;
			int rm = w % lw;
			int i;
			for (i = 0; i < lc; i++) {
				int j = i * lw + startpos;
				g.drawSubstring(text, j, lw, x, y + (i + linecount) * lh,
						Graphics.TOP | Graphics.LEFT);
			}
			if (rm != 0) {
				int j = i * lw + startpos;
				g.drawSubstring(text, j, rm, x, y + (i + linecount) * lh,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
