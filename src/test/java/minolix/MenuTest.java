/*
 * Follows the game from launch through the splash images, title and main menu into the options,
 * help, about and level-select screens. It presses keys through Phone and reads the canvas's
 * state, mode, cursor and progress. Tests share one phone and run in name order: a_ must come
 * first because it watches the launch, and each later test begins with phone.menu(). The progress
 * array is the game's own, so option changes made in one test remain for the next.
 */
package minolix;

import static minolix.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 3, 5, 6 and 7: from the splash images to the main menu and its screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static Phone phone;
	static Object canvas;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone();
		canvas = phone.canvas();
	}

	/** Counts the near-white pixels (text) in a part of the screen. */
	static int white(int x0, int y0, int w, int h) {
		// A pixel counts when each of its three channels is at least 0xc0; for example, 0xc8d0e0
		// counts but 0xbfffff does not.
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				if ((pixel(x, y) & 0xc0c0c0) == 0xc0c0c0)
					n++;
		return n;
	}

	/**
	 * Polls the pixel at (88, 104) for up to 10 s; the splash images are told apart by their
	 * colour there.
	 */
	static void awaitPixel(final int rgb) throws Exception {
		await(10000, new Check() {
			public boolean ok() {
				return pixel(88, 104) == rgb;
			}
		});
	}

	@Test
	public void a_splashImagesThenProgressThenTitleThenMenu() throws Exception {
		awaitPixel(0x28783c); // cmnet_splash
		awaitPixel(0x782828); // box_splash
		awaitField(canvas, "state", TITLE);
		// With nothing saved, no chapter is unlocked, progress[1] is 0 and progress[2] is 1.
		assertArrayEquals("nothing saved: the defaults stay", new int[] { 0, 0, 1 }, progress(canvas));
		awaitField(canvas, "state", MENU);
		assertEquals(0, num(canvas, "mode"));
	}

	@Test
	public void b_menuCursorWrapsOverFiveEntriesAndOpensEntryAsMode() throws Exception {
		phone.menu();
		// UP from entry 0 wraps to entry 4, and DOWN wraps back to 0.
		phone.press(UP);
		assertEquals(4, num(canvas, "cursor"));
		phone.press(DOWN);
		assertEquals(0, num(canvas, "cursor"));
		// '8' moves down like DOWN, so two moves reach entry 2; '2' then moves up to entry 1.
		phone.press('8');
		phone.press(DOWN);
		assertEquals(2, num(canvas, "cursor"));
		phone.press('2');
		phone.press(FIRE);
		assertEquals("entry 1 opens mode 2", 2, num(canvas, "mode"));
		// FIRE leaves the options with the cursor back at 0, so two DOWNs reach entry 2; LSOFT
		// selects like FIRE.
		phone.press(FIRE);
		phone.press(DOWN);
		phone.press(DOWN);
		phone.press(LSOFT);
		assertEquals("entry 2 opens mode 3", 3, num(canvas, "mode"));
		phone.press(LSOFT);
	}

	@Test
	public void c_optionsSetMuteAndMiddleLayer() throws Exception {
		phone.menu();
		phone.press(DOWN);
		phone.press(FIRE);
		assertEquals(2, num(canvas, "mode"));
		// RIGHT and '6' set the current row to 1, and LEFT sets it to 0; DOWN and UP switch
		// between the progress[1] and progress[2] rows.
		phone.press(RIGHT);
		assertArrayEquals(new int[] { 0, 1, 1 }, progress(canvas));
		phone.press(RIGHT);
		assertArrayEquals("RIGHT sets 1, not more", new int[] { 0, 1, 1 }, progress(canvas));
		phone.press(LEFT);
		phone.press(DOWN);
		phone.press(LEFT);
		assertArrayEquals(new int[] { 0, 0, 0 }, progress(canvas));
		phone.press('6');
		phone.press(UP);
		phone.press('6');
		assertArrayEquals(new int[] { 0, 1, 1 }, progress(canvas));
		phone.press(RSOFT);
		assertEquals(0, num(canvas, "mode"));
	}

	@Test
	public void d_helpAndAboutShowTheirTextAndGoBack() throws Exception {
		phone.menu();
		phone.press(DOWN);
		phone.press(DOWN);
		phone.press(FIRE);
		assertEquals(3, num(canvas, "mode"));
		Thread.sleep(300);
		// More than 50 near-white pixels in the region means the text was drawn.
		assertTrue("help text drawn", white(10, 40, 120, 100) > 50);
		phone.press(RSOFT);
		assertEquals(0, num(canvas, "mode"));
		// The cursor restarts at 0, so two UPs wrap to entry 3, which opens mode 4.
		phone.press(UP);
		phone.press(UP);
		phone.press(FIRE);
		assertEquals(4, num(canvas, "mode"));
		Thread.sleep(300);
		assertTrue("info lines drawn", white(20, 45, 136, 100) > 50);
		phone.press(FIRE);
		assertEquals(0, num(canvas, "mode"));
	}

	@Test
	public void e_levelSelectListsUnlockedChaptersAndStartsOne() throws Exception {
		phone.menu();
		phone.press(FIRE);
		phone.press(DOWN);
		phone.press(FIRE);
		assertEquals(6, num(canvas, "mode"));
		phone.press(DOWN);
		// With progress[0] at 0, there is no other chapter, and DOWN leaves the cursor in place.
		assertEquals("only chapter 0 is unlocked", 0, num(canvas, "cursor"));
		phone.press(RSOFT);
		assertEquals(1, num(canvas, "mode"));
		// Written straight into the game's array to unlock chapters 1 and 2.
		progress(canvas)[0] = 2;
		phone.press(DOWN);
		phone.press(FIRE);
		phone.press(DOWN);
		phone.press(DOWN);
		assertEquals(2, num(canvas, "cursor"));
		phone.press(DOWN);
		// With three chapters, DOWN wraps from 2 to 0, and UP goes back to 2.
		assertEquals(0, num(canvas, "cursor"));
		phone.press(UP);
		phone.press(FIRE);
		awaitField(canvas, "state", GAME);
		assertEquals("chapter 2 starts at level 7", 6, num(canvas, "levelIndex"));
	}
}
