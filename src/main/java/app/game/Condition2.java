/*
 * Predicate a Script tests against its target point before running actions.
 */
package app.game;

public interface Condition2
{
	public boolean test( Point target );
}
