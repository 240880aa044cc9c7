/*
 * Checks progress across two emulator runs that share the "minolix" record store: exit saves it,
 * and the next start reads it back.
 */
package minolix;

import static minolix.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 8: exit saves progress in the "minolix" record store; the next start reads it back. */
public class ExitTest {
	@Test
	public void exitSavesProgressAndTheNextStartReadsIt() throws Exception {
		// This is the file the emulator's file-backed store writes; deleting it first keeps data
		// from an earlier run from passing the test.
		File store = new File(System.getProperty("user.home"), ".microemulator/suite-null/minolix.rs");
		store.delete();
		Phone phone = new Phone("--rms", "file");
		Object canvas = phone.menu();
		phone.press(DOWN);
		phone.press(FIRE);
		// RIGHT sets progress[1] to 1; after DOWN, LEFT sets progress[2] to 0.
		phone.press(RIGHT);
		phone.press(DOWN);
		phone.press(LEFT);
		phone.press(FIRE);
		// Written directly so that exit has an unlocked chapter to save.
		progress(canvas)[0] = 1;
		phone.press(UP);
		phone.press(FIRE);
		Thread thread = (Thread) get(canvas, "thread");
		// Joining the game thread shows exit ended the game before the file is checked.
		thread.join(5000);
		assertFalse("the game ended", thread.isAlive());
		assertTrue(store.exists());

		Phone next = new Phone("--rms", "file");
		canvas = next.menu();
		assertArrayEquals(new int[] { 1, 1, 0 }, progress(canvas));
		next.press(FIRE);
		next.press(DOWN);
		next.press(FIRE);
		next.press(DOWN);
		// With chapter 1 unlocked, DOWN moves the level-select cursor to 1; with none unlocked, it
		// stays at 0.
		assertTrue("the saved chapter is listed", num(canvas, "cursor") == 1);
	}
}
