package callera.core.engine.actor;

import java.util.ArrayList;
import java.util.List;

import callera.core.api.Reference;
import callera.core.lib.Resource;
import callera.sw.data.EditableAnimation;

/**
 * A type of actor: its animations and, by eventSnippetID, the snippet of its events.
 */
public class IActorType extends Resource
{
	private final int eventSnippetID;
	private final List<EditableAnimation> animations = new ArrayList<EditableAnimation>();

	public IActorType(String name, String desc, Reference r, int eventSnippetID)
	{
		super(name, desc, r);
		this.eventSnippetID = eventSnippetID;
	}

	public int getEventSnippetID()
	{
		return eventSnippetID;
	}

	public List<EditableAnimation> getAnimations()
	{
		return animations;
	}
}
