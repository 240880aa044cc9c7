/*
 * Drives the running game through Phone's reflection helpers to check the enemies, their
 * projectiles, the healing item and the three bosses. The tests share one emulated phone and run
 * in name order, and the order matters: g_ reads its boss from the level f_ loaded, and i_ expects
 * the chapter count h_ left behind. Most tests call play, which drops a near-unkillable hero into
 * a level with a fixed random seed. They then poll game fields with awaitField or awaitMonster,
 * since the game loop runs on its own thread.
 */
package minolix;

import static minolix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 10, 12 (chapter unlock, the last level) and 13: enemies, projectiles, the item, the bosses. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest {
	/**
	 * Shared by every test in the class; hero is reassigned from the canvas whenever a test loads
	 * a level.
	 */
	static Phone phone;
	static Object canvas, hero;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone();
		phone.menu();
		canvas = phone.canvas;
	}

	/**
	 * The canvas's monsters field is an array of Vectors, one per segment, so this returns the
	 * live list the game itself updates.
	 */
	static Vector monsters(int segment) throws Exception {
		return ((Vector[]) get(canvas, "monsters"))[segment];
	}

	/**
	 * Matches the exact class name in the game's package, so a subclass is not found; the first
	 * match wins, and null means none is present at this moment.
	 */
	static Object monster(int segment, String kind) throws Exception {
		Vector list = monsters(segment);
		for (int i = 0; i < list.size(); i++)
			if (list.elementAt(i).getClass().getName().equals("unnamed." + kind))
				return list.elementAt(i);
		return null;
	}

	static Object awaitMonster(final int segment, final String kind) throws Exception {
		return awaitMonster(segment, kind, 15000);
	}

	/**
	 * Polls every 20 ms until the kind appears in the segment, failing with AssertionError once
	 * millis have passed.
	 */
	static Object awaitMonster(final int segment, final String kind, long millis) throws Exception {
		await(millis, new Check() {
			public boolean ok() throws Exception {
				return monster(segment, kind) != null;
			}
		});
		return monster(segment, kind);
	}

	/** Keeps the hero at a distance from a boss, in view of it, until the boss spawns a kind. */
	static void awaitSpawn(Object boss, int distance, final String kind) throws Exception {
		// Up to 40 rounds of about a second each. Every round re-reads the boss's posX, so the
		// hero keeps the same offset from the boss. A timed-out wait is swallowed so that the loop
		// can try again.
		for (int i = 0; i < 40 && monster(0, kind) == null; i++) {
			phone.place(hero, num(boss, "posX") - distance, 159);
			try {
				awaitMonster(0, kind, 1000);
			} catch (AssertionError e) {
			}
		}
		assertTrue(kind, monster(0, kind) != null);
	}

	/**
	 * Loads a level with a hero that survives the enemies, and moves it into a segment, with the
	 * enemies in view: what leaves the view is gone.
	 */
	static void play(int level, int segment, int x) throws Exception {
		// Goes through the same reload a cleared level uses and waits for play.
		hero = phone.level(level);
		// Frozen so the loop cannot run a frame between these writes; health 1000 keeps hits from
		// ending the run.
		phone.freeze();
		set(hero, "health", 1000);
		set(hero, "posX", x);
		// the bosses' dice, the same on every run
		canvas.getClass().getClassLoader().loadClass("unnamed.GameUtil").getField("random").set(null, new Random(7));
		phone.thaw();
		// Waits until the hero, set at x, is inside the given segment; for example, play(1, 1,
		// 500) waits for segment 1.
		awaitField(canvas, "segmentIndex", segment);
	}

	/** Frames from one attack of an enemy to its next. */
	static int attackGap(Object enemy) throws Exception {
		// Waiting for 0 first makes the count start at the onset of state 4, not partway through
		// an attack already under way; for the statue, two onsets are 20 frames apart.
		awaitField(enemy, "state", 0);
		awaitField(enemy, "state", 4);
		int first = num(canvas, "frameCount");
		awaitField(enemy, "state", 0);
		awaitField(enemy, "state", 4);
		return num(canvas, "frameCount") - first;
	}

	/** A boss's health is 6: a hit of 6 kills it, between two frames. */
	static void kill(Object boss) throws Exception {
		phone.freeze();
		// call narrows 6 to the parameter's byte or short type; freezing keeps the damage from
		// landing in the middle of a frame.
		call(boss, "takeDamage", 6);
		phone.thaw();
	}

	/**
	 * Polls progress[0], the number of unlocked chapters, for up to 15 s.
	 */
	static void awaitChapters(final int unlocked) throws Exception {
		await(15000, new Check() {
			public boolean ok() throws Exception {
				return progress(canvas)[0] == unlocked;
			}
		});
	}

	@Test
	public void a_patrolTouchHurtsThenBlinksAndTheHeroKillsTheBull() throws Exception {
		hero = phone.newGame();
		// In a new game, the first monster of segment 0 is a Bull1.
		Object bull = monsters(0).elementAt(0);
		assertEquals("unnamed.Bull1", bull.getClass().getName());
		// Seeing 320 and then 240 shows the bull patrolling before the hero is put on it.
		awaitField(bull, "posX", 320);
		awaitField(bull, "posX", 240);
		phone.place(hero, num(bull, "posX"), 159);
		awaitField(hero, "state", 2);
		// A new game's health of 5, minus a hit of 2, leaves 3.
		assertEquals("a bull hurts 2", 3, num(hero, "health"));
		awaitField(hero, "blinking", 1);
		// Still 3 once blinking, so staying on the bull while blinking does no further harm.
		assertEquals(3, num(hero, "health"));
		set(hero, "health", 1000);
		// Each round puts the hero 16 px left of the bull with facing 2 and holds '5' for one
		// attack. It stops after 10 rounds or once the bull's state is 3.
		for (int i = 0; i < 10 && num(bull, "state") != 3; i++) {
			phone.freeze();
			set(hero, "posX", num(bull, "posX") - 16);
			set(hero, "facing", 2);
			phone.thaw();
			phone.holdUntil('5', hero, "state", 4);
			awaitField(hero, "state", 0);
		}
		assertEquals(0, num(bull, "health"));
		awaitField(bull, "dead", 1);
	}

	@Test
	public void b_statueFiresFireballsEveryTwentyFrames() throws Exception {
		play(1, 1, 500);
		Object statue = monster(1, "StatueEnemy");
		// The statue's two attack onsets are 20 frames apart.
		assertEquals(20, attackGap(statue));
		Object fireball = awaitMonster(1, "Fireball1");
		// A negative vx means the statue faces left here; its fireballs move 8 px a frame.
		assertEquals("towards its facing", -8, num(fireball, "vx"));
	}

	@Test
	public void c_birdTracksTheHeroWithinItsRange() throws Exception {
		play(1, 2, 880);
		Object bird = monster(2, "BirdEnemy");
		// Waits for the bird to reach 880 before moving the hero 180 px away, out of its range.
		awaitField(bird, "posX", 880);
		phone.place(hero, 700, 159);
		Thread.sleep(300);
		assertEquals("out of range it stops", 0, num(bird, "vx"));
	}

	@Test
	public void d_bullThrowsAxesOnlyWithinRangeAfterItsCooldown() throws Exception {
		play(3, 0, 56);
		Object bull = monster(0, "BullEnemy");
		Thread.sleep(1500);
		// Only the bull is listed, so no axe was thrown in 1.5 s; moving to 200 then brings the
		// hero within range.
		assertEquals("the hero is 224 px away, past the range 100", 1, monsters(0).size());
		phone.place(hero, 200, 159);
		Object axe = awaitMonster(0, "Axe");
		assertEquals(-8, num(axe, "vx"));
		assertEquals(20, attackGap(bull));
	}

	@Test
	public void e_shuttleAttacksAtItsWaypointsAndSkeletonShootsArrows() throws Exception {
		play(4, 0, 100);
		Object bone = monster(0, "Bone2");
		// The bone halts at its waypoint 320 to attack (state 4) before heading on to 220.
		awaitField(bone, "posX", 320);
		awaitField(bone, "state", 4);
		assertEquals(320, num(bone, "posX"));
		awaitField(bone, "posX", 220);
		// Moving to 520 crosses into segment 1, where the skeleton shoots.
		phone.place(hero, 520, 159);
		awaitField(canvas, "segmentIndex", 1);
		Object arrow = awaitMonster(1, "Arrow");
		assertEquals(-11, num(arrow, "vx"));
	}

	@Test
	public void f_itemHealsFive() throws Exception {
		play(2, 0, 56);
		Object item = monster(0, "Item");
		set(hero, "health", 2);
		phone.place(hero, 160, 159);
		// 2 plus the item's 5 gives 7.
		awaitField(hero, "health", 7);
		assertTrue(((Boolean) call(item, "isDead")).booleanValue());
		set(hero, "health", 1000);
	}

	@Test
	public void g_firstBossRunsItsStatesShowsItsBarAndItsDeathUnlocksChapterTwo() throws Exception {
		// No play here: the boss is in the level f_ loaded, index 2.
		Object boss = monsters(0).elementAt(0);
		assertEquals("unnamed.Boss1", boss.getClass().getName());
		// Waiting for state 7 and then 4, plus 200 ms, lets the bar be drawn before the pixels are
		// read.
		awaitField(boss, "state", 7);
		awaitField(boss, "state", 4);
		Thread.sleep(200);
		assertEquals("health bar", 0xff4040, pixel(140, 203));
		assertEquals("head", 0xa01e1e, pixel(170, 200));
		kill(boss);
		// Killing this boss unlocks chapter 1 and moves on to level index 3.
		awaitChapters(1);
		assertEquals(3, num(canvas, "levelIndex"));
	}

	@Test
	public void h_secondBossVanishesReturnsAndDropsFireballs() throws Exception {
		play(5, 0, 200);
		Object boss = monsters(0).elementAt(0);
		assertEquals("unnamed.BossEnemy", boss.getClass().getName());
		// Within 40 px of the hero, the boss drops Fireball2.
		awaitSpawn(boss, 40, "Fireball2");
		awaitField(boss, "state", 8);
		// In state 8 the boss is gone, and active is false.
		assertEquals("cannot be hit while gone", 0, num(boss, "active"));
		awaitField(boss, "state", 5);
		kill(boss);
		awaitChapters(2);
		assertEquals(6, num(canvas, "levelIndex"));
	}

	@Test
	public void i_lastBossThrowsAndItsDeathReturnsToTheTitle() throws Exception {
		play(8, 0, 200);
		Object boss = monsters(0).elementAt(0);
		assertEquals("unnamed.Boss3", boss.getClass().getName());
		awaitSpawn(boss, 100, "Fireball3");
		kill(boss);
		// The last boss's death returns to the title instead of loading another level, so
		// levelIndex stays 8 and the count stays 2 from h_.
		awaitField(canvas, "state", TITLE);
		assertEquals(8, num(canvas, "levelIndex"));
		assertEquals(2, progress(canvas)[0]);
	}
}
