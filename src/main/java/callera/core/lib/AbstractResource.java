package callera.core.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every resource of a game.
 */
public abstract class AbstractResource
{
	/**
	 * Takes over the identity of another resource of the same kind.
	 */
	public abstract void setTo(AbstractResource r);

	/**
	 * Tells the resource that its memory figures must be computed again.
	 */
	public void memoryUsageUpdated()
	{
	}

	/**
	 * The files of the game folder that belong to this resource.
	 */
	public List<File> listFiles()
	{
		return new ArrayList<File>();
	}

	/**
	 * Frees what the resource holds in memory.
	 */
	public void unload()
	{
	}
}
