package callera.core.engine.shapes;

import org.jbox2d.collision.PolygonDef;

/**
 * A named collision shape of an animation with its physics: density and whether it is a sensor.
 */
public class ShapeEntry
{
	private final String name;
	private float density;
	private boolean sensor;
	private final PolygonDef shape;

	public ShapeEntry(String name, float density, boolean sensor, PolygonDef shape)
	{
		this.name = name;
		this.density = density;
		this.sensor = sensor;
		this.shape = shape;
	}

	/**
	 * A copy with its own polygon.
	 */
	public ShapeEntry copy()
	{
		PolygonDef poly = new PolygonDef();
		poly.set(shape);
		return new ShapeEntry(name, density, sensor, poly);
	}

	public PolygonDef getShape()
	{
		return shape;
	}

	public String getName()
	{
		return name;
	}

	public float getDensity()
	{
		return density;
	}

	public void setDensity(float density)
	{
		this.density = density;
	}

	public boolean isSensor()
	{
		return sensor;
	}

	public void setSensor(boolean sensor)
	{
		this.sensor = sensor;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
