/*
 * Opens an actor type in a resource editor whose content is an ActorTab on it.
 */
package callera.sw.editors.actor;

import callera.core.engine.actor.IActorType;
import callera.sw.app.doc.ResourceEditor;

public class ActorEditor extends ResourceEditor
{
	public ActorEditor(IActorType actor)
	{
		super(new ActorTab(actor));
	}
}
