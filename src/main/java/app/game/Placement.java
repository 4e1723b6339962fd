/*
 * Pairs a Mover with a position, held in its own new Point built either from the mover's pos or
 * from a given point.
 */
package app.game;

public final class Placement
{
	public final Point position;
	public final Mover template;
	
	public Placement(Mover object)
	{
		this.template= object;
		this.position= new Point(template.position);
	}
	
	public Placement(Mover object, Point pt)
	{
		this.template= object;
		this.position= new Point(pt);
	}
}
