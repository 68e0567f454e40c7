package org.jbox2d.collision;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the polygon definition of the old JBox2D 2.0 API, which no registry serves: only
 * its vertex list and set(PolygonDef). The vertices are pixel points of the animation's frame.
 */
public class PolygonDef
{
	public final List<Point> vertices = new ArrayList<Point>();

	/**
	 * Takes copies of the other's vertices.
	 */
	public void set(PolygonDef other)
	{
		vertices.clear();
		for (Point p : other.vertices)
		{
			vertices.add(new Point(p));
		}
	}
}
