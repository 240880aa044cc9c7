package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Startup check for the game; this implementation always succeeds.
 */
public class LicenseCheck {
	/** Always returns true. */
	public static boolean isLicensed(MIDlet midlet) {
		// startGame stops the MIDlet whenever this returns false.
		return true;
	}
}
