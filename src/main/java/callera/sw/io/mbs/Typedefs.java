/*
 * Registers, in one shared instance, the field order that MbsTypes uses for each snippet record
 * class: definitions, attributes, blocks and events.
 */
package callera.sw.io.mbs;

import mbs.io.MbsTypes;

import callera.sw.io.mbs.snippet.MbsAttributeDef;
import callera.sw.io.mbs.snippet.MbsBlock;
import callera.sw.io.mbs.snippet.MbsEvent;
import callera.sw.io.mbs.snippet.MbsSnippetDef;

/**
 * The record types of the game's MBS files and the order of their fields.
 */
public class Typedefs extends MbsTypes
{
	/**
	 * The private constructor makes this the only instance, with every definition in place once
	 * the class loads.
	 */
	public static final Typedefs instance = new Typedefs();

	private Typedefs()
	{
		// Each name matches a setter of its class, for example sceneID and setSceneID.
		define(MbsSnippetDef.class, "type", "id", "name", "description", "packageName", "classname", "drawOrder", "sceneID", "actorID",
				"attachedEvent", "design", "attributes", "blocks", "events");
		define(MbsAttributeDef.class, "type", "id", "order", "name", "fullname", "description", "dropdown", "defaultValue", "hidden");
		define(MbsBlock.class, "type", "id", "blockID");
		define(MbsEvent.class, "id", "order", "name", "displayName", "repeats", "enabled");
	}
}
