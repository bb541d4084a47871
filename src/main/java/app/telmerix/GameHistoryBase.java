/*
 * Adds no members, so subclasses get BaseScreenActivity's behaviour unchanged.
 */
package app.telmerix;

public abstract class GameHistoryBase extends BaseScreenActivity {
}
