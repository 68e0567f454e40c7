package callera.core.api;

/**
 * The ID of a resource within its game.
 */
public class Reference
{
	private final int id;

	public Reference(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}
}
