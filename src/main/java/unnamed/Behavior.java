/*
 * A one-method callback into which an enemy's update action is plugged.
 */
package unnamed;

/** What an enemy does each update; Enemy.update calls act while the enemy is alive. */
public interface Behavior {
	void act();
}
