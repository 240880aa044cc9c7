package minolix;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The real MIDlet started in-process by MicroEmulator; its classes come from the emulator's loader. */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

	final MIDlet midlet;

	Phone() throws Exception {
		Thread start = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "minolix.GameMain" });
			}
		});
		start.setDaemon(true);
		start.start();
		MIDlet m = null;
		for (long end = System.currentTimeMillis() + 20000; m == null && System.currentTimeMillis() < end; Thread.sleep(50))
			m = MIDletBridge.getCurrentMIDlet();
		if (m == null)
			throw new AssertionError("the MIDlet did not start");
		midlet = m;
	}

	Object current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The running GameCanvas, once it is the current displayable. */
	Object canvas() throws Exception {
		final Object[] c = new Object[1];
		await(20000, new Check() {
			public boolean ok() {
				c[0] = current();
				return c[0] != null && c[0].getClass().getName().equals("unnamed.GameCanvas");
			}
		});
		return c[0];
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(long millis, Check check) throws Exception {
		for (long end = System.currentTimeMillis() + millis; !check.ok(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	/** Runs r on the emulator's event thread and waits for it. */
	void onEvents(final Runnable r) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("event thread stuck");
	}

	/** Presses and, after a few frames of the game loop, releases a key. */
	void press(final int code) throws Exception {
		onEvents(new Runnable() {
			public void run() {
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
			}
		});
		Thread.sleep(250);
		onEvents(new Runnable() {
			public void run() {
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
			}
		});
		Thread.sleep(250);
	}

	static Object get(Object o, String name) throws Exception {
		Field f = field(o.getClass(), name);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	static int num(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	private static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
