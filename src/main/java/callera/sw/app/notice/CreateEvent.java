package callera.sw.app.notice;

import callera.core.lib.Resource;

/**
 * A new resource joins the game.
 */
public class CreateEvent extends WorkspaceEvent
{
	public CreateEvent(Resource r)
	{
		super(r);
	}
}
