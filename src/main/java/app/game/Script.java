/*
 * Ties a set of conditions to an action list on a target point. evaluate() runs the actions when
 * all conditions turn true, and pauses at each DelayAction until HG.time passes its deadline. For
 * repeatable scripts it undoes the actions when the result turns false again. Every instance joins
 * a static registry that findByName searches and clearAll empties.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.HG;

public final class Script 
{
	private static Vector instances = new Vector();
	private boolean repeatable = false;
	
	public static Script findByName( String name )
	{
		// Scans from the newest script, so with duplicate names the last one created wins; returns
		// null when none match.
		for( int i = instances.size() - 1; i >= 0; --i )
		{
			if( ( (Script) instances.elementAt( i ) ).name.equals( name ) )
				return (Script) instances.elementAt( i );
		}
		return null;
	}
	
	public static void clearAll()
	{
		instances.removeAllElements();
	}
	
	public Script( String id, Point target, boolean repeatable )
	{
		name = id;
		this.target = target;
		this.repeatable = repeatable;
		
		instances.addElement( this );
	}
	
	public final void addCondition( int type, String s )
	{
		Condition2 condition = ConditionFactory.create( type, s );
		conditions.addElement( condition );
	}
	
	public final void addAction( int type, Point target, String s )
	{
		Persistable action = ActionFactory.createAction( type, target, s );
		actions.addElement( action );
	}
	
	public final boolean evaluate()
	{
		// Non-repeatable scripts stop testing conditions once satisfied and only fall through to
		// resume pending delays below; repeatable ones return from this block unless satisfied with a
		// delay pending.
		if( !satisfied || repeatable )
		{
			boolean result = true;
			for( int i = 0, count = conditions.size(); i < count; ++i )
			{
				Condition2 condition = (Condition2) conditions.elementAt( i );
				if( !condition.test( target ) )
				{
					result = false;
					break;
				}
			}
			// Acts only on a change of result, so the actions run once per false-to-true
			// transition rather than on every call.
			if( result != satisfied )
			{
				if( result )
					runActions();
				else if( repeatable )
				{
					Sound.setTarget( target );
					for( int i = 0, count = actions.size(); i < count; ++i )
						( (Persistable) actions.elementAt( i ) ).undo();
				}
				else
					return result;
					
				satisfied = result;
			}
			if( !( result && waiting ) )
				return result;
		}
		// resume the action list once the pending delay has run out
		if( waiting )
		{
			if( HG.time > waitUntil )
			{
				++actionIndex;
				waiting = false;
				runActions();
			}
		}
		return satisfied;
	}
	
	private void runActions()
	{
		Sound.setTarget( target );
		// Resumes at actionIndex. E.g. with [A, Delay 500, B] at time 1000, A runs, waitUntil
		// becomes 1500 and actionIndex stays on the delay; evaluate steps past it once HG.time
		// exceeds 1500, and then B runs.
		for( int i = actionIndex, count = actions.size(); i < count; ++i )
		{
			Persistable action = (Persistable) actions.elementAt( i );
			if( action instanceof DelayAction )
			{
				waiting = true;
				waitUntil = HG.time + ( (DelayAction) action ).delay;
				actionIndex = i;
				return;
			}
			action.run();
		}
	}
	
	public final void save( DataOutputStream o ) throws IOException
	{
		o.writeBoolean( satisfied );
		// the actions of a script that has not run keep no state (a scene that never played is not rebuilt)
		if( satisfied )
		for( int i = actions.size() - 1; i >= 0; --i )
			( (Persistable) actions.elementAt( i ) ).save( o );
	}
	
	/**
	 * Must read a stream written by save, with the same actions in the same order, since each
	 * action reads its own state back in reverse order.
	 */
	public final void load( DataInputStream i ) throws IOException
	{
		satisfied = i.readBoolean();
		if( satisfied )
		for( int idx = actions.size() - 1; idx >= 0; --idx )
			( (Persistable) actions.elementAt( idx ) ).load( i );
	}
	
	/** True once the script has run all of its actions. */
	public final boolean isDone()
	{
		return satisfied && !waiting;
	}
	
	public final void pruneConditions()
	{
		// Runs only when at most one condition exists; removing a lone FlagCondition leaves the
		// list empty, which evaluate treats as satisfied.
		if( conditions.size() > 1 ) return;
		
		for( int i = conditions.size() - 1; i >= 0; --i )
		{
			if( conditions.elementAt( i ) instanceof FlagCondition )
				conditions.removeElementAt( i );
		}
	}

	public final Point target;

	private final Vector conditions = new Vector();
	private final Vector actions = new Vector();

	private String name;
	private boolean satisfied = false;
	private boolean waiting = false;
	private int actionIndex = 0;
	private int waitUntil = 0;
}
