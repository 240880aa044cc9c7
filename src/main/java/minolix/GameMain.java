package minolix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.LicenseCheck;
import unnamed.SplashCanvas;

/**
 * MIDlet entry point.
 *
 * <p>The splash screen is shown first, the license check runs once, and the game canvas is created
 * with a 176x208 viewport.</p>
 */
public class GameMain extends MIDlet {
	/** Once a successful license check has happened there is no need to ask again. */
	private static boolean licensed = false;

	/** Main gameplay canvas. */
	private GameCanvas game;

	/** Releases the game canvas and leaves the application. */
	public final void exit() {
		// Drops the canvas reference, clears the display, then reports the MIDlet destroyed.
		game = null;
		destroyApp(false);
		this.notifyDestroyed();
	}

	/**
	 * MIDP life-cycle entry point; starts the splash screen with a 50 ms frame interval and a
	 * 3000 ms duration.
	 */
	public void startApp() throws MIDletStateChangeException {
		SplashCanvas splashCanvas = new SplashCanvas(this);
		// Runs for 3000 ms at one frame every 50 ms, about 60 frames.
		splashCanvas.setFrameInterval(50);
		splashCanvas.setDuration(3000L);
		splashCanvas.startThread();
	}

	/** Does nothing on pause. */
	public final void pauseApp() {
	}

	/** MIDP destroy hook. Detaches the current displayable. */
	public final void destroyApp(boolean unconditional) {
		// In MIDP, setCurrent(null) asks to move the application to the background.
		Display.getDisplay(this).setCurrent(null);
	}

	/**
	 * Shows the displayable supplied by {@link SplashCanvas}, or starts the game if there is none.
	 */
	public final void showScreen() throws MIDletStateChangeException {
		Display.getDisplay(this);
		Displayable displayable = SplashCanvas.getOtherDisplayable();
		// With no pending displayable, the game canvas is shown and its thread started;
		// createCanvas must have run first.
		if (displayable == null) {
			Display display = Display.getDisplay(this);
			display.setCurrent(game);
			game.startThread();
		} else {
			Display display = Display.getDisplay(this);
			display.setCurrent(displayable);
		}
	}

	/** Creates the gameplay canvas with a 176x208 viewport. */
	public void createCanvas() {
		game = new GameCanvas(this, 176, 208);
	}

	/**
	 * Starts the game after the license check succeeds; if it fails, the MIDlet stops itself.
	 */
	public void startGame() throws MIDletStateChangeException {
		// The static flag skips the check once it has succeeded, even if startGame is called
		// again.
		if (!licensed) {
			if (!LicenseCheck.isLicensed(this)) {
				// On failure the MIDlet ends without showing any screen.
				this.notifyDestroyed();
				return;
			}
			licensed = true;
		}
		showScreen();
	}
}
