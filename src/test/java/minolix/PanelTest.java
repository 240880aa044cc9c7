/*
 * Exercises the in-game panels and the music Player: pause, resume by keys and by
 * hideNotify/showNotify, the wipe to the next level, and game over. Tests share one phone and run
 * in name order. c_ and d_ use the hero b_ started, and d_ continues in the level c_ reached.
 */
package minolix;

import static minolix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 (a normal level), 14, 15 and 16: level clear, pause, game over and the music. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanelTest {
	static Phone phone;
	static Object canvas, hero;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone();
		canvas = phone.menu();
	}

	/**
	 * Reads the canvas's Player field, which is null once the game has returned to the title.
	 */
	static Player music() throws Exception {
		return (Player) get(canvas, "music");
	}

	@Test
	public void a_pausePanelStopsTheMusicAndResumesIt() throws Exception {
		// Entry 0, then FIRE, starts a new game; mode 1 is the load and wipe, and mode 2 is play.
		phone.press(FIRE);
		phone.press(FIRE);
		awaitField(canvas, "mode", 1);
		assertNotEquals("made during the load, started after the wipe", Player.STARTED, music().getState());
		awaitField(canvas, "mode", 2);
		assertEquals(Player.STARTED, music().getState());

		// RSOFT pauses (mode 4), stopping the music and rewinding it to 0.
		phone.press(RSOFT);
		assertEquals(4, num(canvas, "mode"));
		assertNotEquals(Player.STARTED, music().getState());
		assertEquals("rewound", 0, music().getMediaTime());
		phone.press(RIGHT);
		assertEquals(1, num(canvas, "cursor"));
		phone.press(LEFT);
		phone.press(FIRE);
		assertEquals(2, num(canvas, "mode"));
		assertEquals(Player.STARTED, music().getState());

		phone.press(RSOFT);
		phone.press(RSOFT);
		assertEquals("the right soft key resumes at once", 2, num(canvas, "mode"));
		// The notify calls go through the event thread, as the emulator itself would make them.
		phone.onEvents(new Runnable() {
			public void run() {
				try {
					call(canvas, "hideNotify");
					call(canvas, "showNotify");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Thread.sleep(200);
		assertEquals("being hidden pauses", 4, num(canvas, "mode"));
		// Cursor 1 of the pause panel quits to the title.
		phone.press(RIGHT);
		phone.press(FIRE);
		awaitField(canvas, "state", TITLE);
		assertNull(music());
	}

	@Test
	public void b_mutedMusicIsNeverStarted() throws Exception {
		phone.menu();
		// In the options, RIGHT mutes by setting progress[1] to 1, and FIRE goes back to the menu.
		phone.press(DOWN);
		phone.press(FIRE);
		phone.press(RIGHT);
		phone.press(FIRE);
		hero = phone.newGame();
		assertNotEquals(Player.STARTED, music().getState());
		phone.press(RSOFT);
		phone.press(RSOFT);
		assertEquals(2, num(canvas, "mode"));
		assertNotEquals(Player.STARTED, music().getState());
	}

	@Test
	public void c_reachingTheRightEndWipesToTheNextLevel() throws Exception {
		// x 920 reaches the level's right end; mode 3 is the wipe, and the next level starts the
		// hero at x 56.
		phone.place(hero, 920, 159);
		awaitField(canvas, "mode", 3);
		awaitField(canvas, "levelIndex", 1);
		awaitField(canvas, "mode", 2);
		assertEquals("no chapter unlocked by a normal level", 0, progress(canvas)[0]);
		assertEquals(56, num(hero, "posX"));
	}

	@Test
	public void d_gameOverOffersRetryOrTheTitle() throws Exception {
		// Placing the hero at (776, 170) kills it; with no lives left, mode 5 is game over.
		phone.place(hero, 776, 170);
		awaitField(canvas, "mode", 5);
		assertEquals(0, num(canvas, "lives"));
		phone.press(FIRE);
		awaitField(canvas, "mode", 2);
		assertEquals("retry loads the same level", 1, num(canvas, "levelIndex"));
		// Retry reloads level 1 with the hero's health back at 5.
		assertEquals(5, num(hero, "health"));
		phone.place(hero, 776, 170);
		awaitField(canvas, "mode", 5);
		phone.press(RIGHT);
		phone.press(FIRE);
		awaitField(canvas, "state", TITLE);
	}
}
