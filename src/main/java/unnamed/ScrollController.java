package unnamed;

import java.io.InputStream;

/**
 * Moving platform that moves toward a target height and carries the hero while the hero stands on
 * its top surface.
 *
 * <p>Without a rider the platform returns to its start height; with a rider it moves toward the
 * alternate target height.</p>
 */
public final class ScrollController extends Obstacle {
	/** True while the hero rides the platform. */
	private boolean ridden;

	/** Starting X coordinate in pixels. */
	private int startX;

	/** Primary target Y position in pixels. */
	private int targetY;

	/** Alternate target Y position in pixels. */
	private int altTargetY;

	/** Vertical movement amount per frame. */
	private int step;

	/**
	 * Creates a moving platform obstacle.
	 *
	 * @param level active game canvas
	 * @param startTileX start X tile
	 * @param startTileY start Y tile, also the primary target
	 * @param width unused
	 * @param altTileY alternate target Y tile
	 */
	public ScrollController(GameCanvas level, byte startTileX, byte startTileY, byte width, byte altTileY) {
		super(level);
		// Tile coordinates become pixels at 16 per tile; tile 5 gives x = 80.
		startX = startTileX * 16;
		targetY = startTileY * 16;
		altTargetY = altTileY * 16;
		x = startX;
		y = targetY;
		this.width = 32;
		this.height = 16;
		step = 0;
		ridden = false;
		initTiles();
	}

	/** Loads the moving-platform tile sprite if needed. */
	private void initTiles() {
		if (this.sprite == null) {
			sprite = new Sprite();
			sprite.image = stage.upCloudImage;
			InputStream is = Runtime.getRuntime().getClass().getResourceAsStream("/tiyun.dat");
			sprite.readAnimations(is);
		}
	}

	/** Computes the per-frame vertical movement toward the active target. */
	private boolean computeStep() {
		// Distance to the active target: the alternate height while ridden, otherwise the start
		// height.
		int d = ridden ? (altTargetY - this.y) : (targetY - this.y);
		// Moves at most 2 pixels per frame and lands exactly on the target; d = 7 gives 2, d = -1
		// gives -1.
		if (d == 0)
			step = 0;
		else if (Math.abs(d) <= 2)
			step = d;
		else if (d > 0)
			step = 2;
		else
			step = -2;
		return false;
	}

	/** Updates the platform and carries the hero when standing on its top surface. */
	public final void update() {
		// The platform moves before the rider test, so the test and the hero snap both use its new
		// height.
		computeStep();
		this.y += step;
		if (collidesWithPlayer()) {
			// Counts as landing only when the hero's previous Y (posY - vy) was at or above the
			// top and its current Y is below it. Overlap without that crossing keeps the current
			// riding state, and only losing contact clears it.
			if (stage.hero.posY - stage.hero.vy <= this.y && stage.hero.posY > this.y)
				ridden = true;
		} else
			ridden = false;
		if (ridden) {
			stage.hero.addFlag((byte) 4);
			stage.hero.posY = this.y;
			stage.hero.vy = 0;
		}
	}
}
