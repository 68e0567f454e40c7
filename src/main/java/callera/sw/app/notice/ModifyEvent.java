package callera.sw.app.notice;

import callera.core.lib.Resource;

/**
 * A resource of the game has changed.
 */
public class ModifyEvent extends WorkspaceEvent
{
	public ModifyEvent(Resource r)
	{
		super(r);
	}
}
