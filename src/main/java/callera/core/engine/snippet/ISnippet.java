package callera.core.engine.snippet;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * A snippet (behaviour) of the game.
 */
public class ISnippet extends Resource
{
	public ISnippet(String name, String desc, Reference r)
	{
		super(name, desc, r);
	}
}
