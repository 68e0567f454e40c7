package callera.sw.app.notice;

import callera.core.lib.Resource;

/**
 * A change to a resource, announced through Workspace.broadcastEvent.
 */
public abstract class WorkspaceEvent
{
	private final Resource resource;

	protected WorkspaceEvent(Resource resource)
	{
		this.resource = resource;
	}

	public Resource getResource()
	{
		return resource;
	}
}
