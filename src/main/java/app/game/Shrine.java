/*
 * Holds a shrine's position and a kind parsed from its type name: "lava" is 1, "devil" 2, "angel"
 * 3 and anything else 0. activate acts only for kind 1, queueing a Beam at the shrine's position
 * into the level.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

public final class Shrine implements Persistable
{
	private int kind;
	private final Point position;
	
	public Shrine(Point position, String type)
	{
		kind= 0;
		
		if(type.equals("lava"))
			kind= 1;
		else if(type.equals("devil"))
			kind= 2;
		else if(type.equals("angel"))
			kind= 3;

		this.position= new Point(0, 0, 0);
		this.position.set(position);
	}
	
	public final void run()
	{
		switch(kind)
		{
		case 1:
			{
				Beam beam= new Beam(position, 230, 500, 3);
				HG.level.add(beam);
			}
			break;
		}
	}
	
	public final void load(DataInputStream in)
	{
	}
	
	public final void save(DataOutputStream out)
	{
	}
	
	public final void undo()
	{
	}
}
