/*
 * Launches the game in-process under MicroEmulator's Headless runner and gives tests a handle to
 * it. Keys are sent on the emulator's event thread, waits poll game fields, and the game's objects
 * are read, written and called reflectively by field and method name through get, set, num and
 * call. The game loop runs on its own thread, so writes go between freeze and thaw, and checks
 * poll with await instead of reading once. A new Phone waits for a MIDlet other than the one
 * current before it started, so several can run in one JVM.
 */
package minolix;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The real MIDlet started in-process by MicroEmulator. Its classes come from the emulator's
 * loader, so the game's objects are read and driven by reflection.
 */
final class Phone {
	/**
	 * Key codes for the arrows, fire and soft keys. Digit keys are passed as their characters,
	 * which equal MIDP's KEY_NUM codes; for example, '5' is 53.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
	/**
	 * Values of the canvas's state field.
	 */
	static final int TITLE = 1, MENU = 2, GAME = 3;

	final MIDlet midlet;
	Object canvas;

	/**
	 * Options go first and the MIDlet class last; for example, ("--rms", "file") gives --rms,
	 * file, minolix.GameMain. Headless.main runs on a daemon thread, so it never holds the JVM
	 * open.
	 */
	Phone(String... options) throws Exception {
		final String[] args = new String[options.length + 1];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "minolix.GameMain";
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Thread start = new Thread(new Runnable() {
			public void run() {
				Headless.main(args);
			}
		});
		start.setDaemon(true);
		start.start();
		await(20000, new Check() {
			public boolean ok() {
				// Comparing with the MIDlet current before the start keeps a second Phone from
				// taking the first one's MIDlet.
				return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before;
			}
		});
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	/** Reads the MIDlet's own display without making one: Display.getDisplay racing its first call makes two. */
	Object current() {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Null until the MIDlet's display has been set up.
		return display == null ? null : display.getCurrent();
	}

	/** Waits for the running GameCanvas to be the current displayable. */
	Object canvas() throws Exception {
		await(20000, new Check() {
			public boolean ok() {
				Object c = current();
				return c != null && c.getClass().getName().equals("unnamed.GameCanvas");
			}
		});
		// Stored in the canvas field, which the other helpers act on.
		return canvas = current();
	}

	/** Waits for the main menu after the splash images and the title. */
	Object menu() throws Exception {
		canvas();
		awaitField(canvas, "state", MENU);
		awaitField(canvas, "mode", 0);
		return canvas;
	}

	/** Starts a new game from the main menu and waits for the play after the intro wipe. */
	Object newGame() throws Exception {
		menu();
		// The first FIRE opens entry 0 (mode 1), and the second starts the new game from there.
		press(FIRE);
		press(FIRE);
		awaitField(canvas, "state", GAME);
		awaitField(canvas, "mode", 2);
		return get(canvas, "hero");
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(long millis, Check check) throws Exception {
		// The check runs before each 20 ms sleep, so a condition already true returns at once;
		// exceptions thrown by the check propagate.
		for (long end = System.currentTimeMillis() + millis; !check.ok(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	static void awaitField(final Object o, final String name, final int value) throws Exception {
		try {
			await(15000, new Check() {
				public boolean ok() throws Exception {
					return num(o, name) == value;
				}
			});
		} catch (AssertionError e) {
			// Reports the last value seen, for example "mode stayed 4, expected 2".
			throw new AssertionError(name + " stayed " + num(o, name) + ", expected " + value);
		}
	}

	/** Runs r on the emulator's event thread and waits for it. */
	void onEvents(final Runnable r) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially queues r behind the emulator's pending events. The latch counts down in
		// finally, so the caller is released even if r throws.
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		// Throws AssertionError if r has not run within 10 s.
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("event thread stuck");
	}

	void key(final int code, final boolean down) throws Exception {
		onEvents(new Runnable() {
			public void run() {
				if (down)
					MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
				else
					MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
			}
		});
	}

	/** Holds a key for a while, long enough for the game loop to see it. */
	void hold(int code, long millis) throws Exception {
		key(code, true);
		Thread.sleep(millis);
		key(code, false);
		// The pause after release lets the game see the key go up before the next key goes down.
		Thread.sleep(150);
	}

	void press(int code) throws Exception {
		// About 300 ms per press in all: 150 held and 150 after.
		hold(code, 150);
	}

	/** Stops the game loop between two frames (it waits while the canvas is not visible). */
	void freeze() throws Exception {
		set(canvas, "visible", false);
		// Gives a frame already under way time to end before the caller writes fields.
		Thread.sleep(300);
	}

	void thaw() throws Exception {
		set(canvas, "visible", true);
	}

	/** Puts an actor somewhere between two frames. */
	void place(Object actor, int x, int y) throws Exception {
		// Zeroing vy as well keeps a fall speed from before the move from carrying over.
		freeze();
		set(actor, "posX", x);
		set(actor, "posY", y);
		set(actor, "vy", 0);
		thaw();
	}

	/** Loads level i the way a cleared level leads to the next one, and waits for the play. */
	Object level(int i) throws Exception {
		// Mode 0 makes the game load levelIndex as it does after a cleared level; the waits follow
		// the load (mode 1) into play (mode 2).
		freeze();
		set(canvas, "levelIndex", i);
		set(canvas, "mode", 0);
		thaw();
		awaitField(canvas, "mode", 1);
		awaitField(canvas, "mode", 2);
		return get(canvas, "hero");
	}

	/** Holds a key until a field of o takes a value. */
	void holdUntil(int code, Object o, String name, int value) throws Exception {
		key(code, true);
		// The key is released in finally, so a timeout does not leave it down for the next test.
		try {
			awaitField(o, name, value);
		} finally {
			key(code, false);
		}
	}

	/** A pixel of the emulated screen. */
	static int pixel(int x, int y) {
		BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
		// The alpha byte is cut off, so results compare with plain 0xRRGGBB values.
		return screen.getRGB(x, y) & 0xffffff;
	}

	static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = field(o.getClass(), name);
		Class t = f.getType();
		// An Integer for a byte or short field is narrowed, for example 1000 into a short; an
		// Integer for an int field, or a Boolean, goes through unchanged.
		if (value instanceof Integer && t != int.class) {
			int v = ((Integer) value).intValue();
			value = t == byte.class ? (Object) Byte.valueOf((byte) v) : (Object) Short.valueOf((short) v);
		}
		f.set(o, value);
	}

	/** A number field, or a boolean one as 0 or 1. */
	static int num(Object o, String name) throws Exception {
		Object v = get(o, name);
		// Any value that is not a Boolean must be a Number, or the cast throws ClassCastException.
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static int[] progress(Object canvas) throws Exception {
		// This is the game's own array, so writing an element changes the game's progress at once.
		return (int[]) get(canvas, "progress");
	}

	/** Calls a method by name; numbers are narrowed to the parameter's type. */
	static Object call(Object o, String name, Object... args) throws Exception {
		// Searches the class, then each superclass, and uses the first method with the right name
		// and argument count, whatever its other parameter types. Arguments for byte or short
		// parameters are narrowed in place.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					Class[] types = m.getParameterTypes();
					for (int i = 0; i < args.length; i++)
						if (types[i] == byte.class)
							args[i] = Byte.valueOf(((Number) args[i]).byteValue());
						else if (types[i] == short.class)
							args[i] = Short.valueOf(((Number) args[i]).shortValue());
					// Lets private and package-level methods be called.
					m.setAccessible(true);
					return m.invoke(o, args);
				}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class c, String name) throws Exception {
		// Walks up the superclasses, so fields declared in a parent class are found too.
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
