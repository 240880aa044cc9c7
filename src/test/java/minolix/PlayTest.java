/*
 * Starts a new game and follows the hero through level one: walking, dashing, jumping and
 * attacking, tile collision and the camera, the lift, the damage zone, the segment lock and the
 * crumbling cloud. Tests share one phone and one hero and run in name order, each continuing from
 * where the last test left the hero.
 */
package minolix;

import static minolix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 9 and 11: a new game, the hero's moves, tiles, camera, segments and obstacles. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static Phone phone;
	static Object canvas, hero, front;

	@BeforeClass
	public static void start() throws Exception {
		phone = new Phone();
		phone.menu();
		canvas = phone.canvas;
	}

	static Object obstacle(int segment, int i) throws Exception {
		// Like monsters, obstacles is an array of Vectors per segment; i picks an entry within the
		// segment.
		return ((java.util.Vector[]) get(canvas, "obstacles"))[segment].elementAt(i);
	}

	@Test
	public void a_newGameStartsLevelOneWithTheHeroOnTheGround() throws Exception {
		hero = phone.newGame();
		// The third layer, whose cameraX is read to check the scrolling.
		front = ((Object[]) get(canvas, "layers"))[2];
		assertEquals(0, num(canvas, "levelIndex"));
		assertEquals(56, num(hero, "posX"));
		assertEquals(159, num(hero, "posY"));
		// Phase 0 is standing on something; jumps set it to 1.
		assertEquals(0, num(hero, "phase"));
	}

	@Test
	public void b_heroWalksDashesJumpsAndAttacks() throws Exception {
		phone.hold(RIGHT, 500);
		assertTrue(num(hero, "posX") > 56);
		awaitField(hero, "state", 0);
		// A tap followed by a held '6' gives a dash, state 10.
		phone.press('6');
		phone.holdUntil('6', hero, "state", 10);
		assertEquals("a dash runs at 8", 8, num(hero, "vx"));
		phone.key(RIGHT, true);
		// '5' while moving gives state 5; standing still, it gives state 4.
		phone.holdUntil('5', hero, "state", 5);
		phone.key(RIGHT, false);
		awaitField(hero, "state", 0);
		phone.holdUntil('5', hero, "state", 4);
		assertEquals("a standing attack does not drift", 0, num(hero, "vx"));
		awaitField(hero, "state", 0);
		// '9' jumps (phase 1), '5' in the air gives state 6, and UP also jumps.
		phone.holdUntil('9', hero, "phase", 1);
		phone.holdUntil('5', hero, "state", 6);
		awaitField(hero, "phase", 0);
		assertEquals("lands on the ground", 159, num(hero, "posY"));
		phone.holdUntil(UP, hero, "phase", 1);
		awaitField(hero, "phase", 0);
	}

	@Test
	public void c_tilesStopTheHeroAndTheCameraFollows() throws Exception {
		phone.place(hero, 200, 159);
		phone.hold(RIGHT, 1500);
		// Stopping at 248 against the step at 256 puts the box's right edge 8 px right of posX.
		assertEquals("the step at x 256 stops the box's right edge", 248, num(hero, "posX"));
		// 248 minus 56 gives 192.
		assertEquals("the camera keeps the hero 56 px from the left", 192, num(front, "cameraX"));
		assertEquals(0, num(canvas, "segmentIndex"));
	}

	@Test
	public void d_liftCarriesTheHeroToItsOtherHeightAndReturns() throws Exception {
		Object lift = obstacle(0, 0);
		assertEquals("unnamed.ScrollController", lift.getClass().getName());
		// The hero is put above the lift so it lands on it, and the two then move together to y
		// 80; walking off lets the lift go back to 144.
		phone.place(hero, 176, 120);
		awaitField(hero, "posY", 80);
		assertEquals(80, num(lift, "y"));
		assertEquals("stands on it", 0, num(hero, "phase"));
		phone.hold(LEFT, 800);
		awaitField(lift, "y", 144);
	}

	@Test
	public void e_damageZoneHurtsThenTheHeroBlinks() throws Exception {
		int health = num(hero, "health");
		phone.place(hero, 464, 159);
		awaitField(canvas, "segmentIndex", 1);
		assertEquals("unnamed.DamageZone", obstacle(1, 0).getClass().getName());
		awaitField(hero, "blinking", 1);
		// One point is lost per hit, and none while blinking.
		assertEquals("one point a hit, none while blinking", health - 1, num(hero, "health"));
	}

	@Test
	public void f_theSegmentLocksBehindTheHero() throws Exception {
		// 328 minus 8 is 320, the segment start, so the box's left edge is also 8 px from posX.
		phone.holdUntil(LEFT, hero, "posX", 328);
		phone.hold(LEFT, 500);
		assertEquals(1, num(canvas, "segmentIndex"));
		assertEquals("the box's left edge stops at the segment start 320", 328, num(hero, "posX"));
		assertEquals(320, num(front, "cameraX"));
	}

	@Test
	public void g_cloudCarriesTheHeroThenCrumblesAndTheFallKills() throws Exception {
		phone.place(hero, 840, 159);
		awaitField(canvas, "segmentIndex", 2);
		Object cloud = obstacle(2, 0);
		assertEquals("unnamed.CloudObstacle", cloud.getClass().getName());
		// Segment 2's cloud is over the pit; the hero lands on it at y 128.
		phone.place(hero, 768, 100);
		awaitField(hero, "posY", 128);
		assertEquals("stands on the cloud over the pit", 0, num(hero, "phase"));
		// Cloud state 2 is crumbling; the hero falls and dies (state 3, health 0), and the game
		// goes to game over (mode 5).
		awaitField(cloud, "state", 2);
		awaitField(hero, "state", 3);
		assertEquals(0, num(hero, "health"));
		awaitField(canvas, "mode", 5);
	}
}
