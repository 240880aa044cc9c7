/*
 * Times the launch: the splash canvas must show first, and the game canvas, with its thread
 * running, must not arrive before about 2.5 s.
 */
package minolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenGameCanvasWithItsThreadRunning() throws Exception {
		long start = System.currentTimeMillis();
		final Phone phone = new Phone();
		// Waits only for any displayable, then checks that it is the splash.
		Phone.await(5000, new Phone.Check() {
			public boolean ok() {
				return phone.current() != null;
			}
		});
		assertEquals("unnamed.SplashCanvas", phone.current().getClass().getName());
		Object canvas = phone.canvas();
		assertTrue("the splash wipes for about 3 s", System.currentTimeMillis() - start >= 2500);
		assertTrue(((Thread) Phone.get(canvas, "thread")).isAlive());
	}
}
