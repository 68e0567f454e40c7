package callera.core.lib.scene;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * A scene of the game; its events are the snippet named by eventSnippetID.
 */
public class SceneModel extends Resource
{
	private final int eventSnippetID;

	public SceneModel(String name, String desc, Reference r, int eventSnippetID)
	{
		super(name, desc, r);
		this.eventSnippetID = eventSnippetID;
	}

	public int getEventSnippetID()
	{
		return eventSnippetID;
	}
}
