/*
 * Models one snippet, parsed from an element of the snippet list by the static read method. read
 * fills the scalar attributes and then three LinkedHashMaps keyed by ID: attribute variables,
 * custom block definitions and events, each iterating in document order. The attached-event flag
 * and the type together decide which attached-event query answers true.
 */
package callera.core.engine.snippet;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Resource;
import callera.sw.editors.snippet.designer.AttributeType;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.util.FileHelper;
import callera.sw.util.Util;

/**
 * A snippet (behaviour) of the game.
 */
public class ISnippet extends Resource
{
	public static enum SnippetType
	{
		ACTOR, SCENE
	}

	/**
	 * These defaults hold until read overwrites them; while classname is still empty, isArbitrary
	 * returns true.
	 */
	private SnippetType type = SnippetType.ACTOR;
	private String classname = "";
	private String packageName = "";
	private int drawOrder;
	private int sceneID = -1;
	private int actorID = -1;
	private boolean attachedEvent;
	private boolean designMode;
	private final LinkedHashMap<Integer, IVariable> variables = new LinkedHashMap<Integer, IVariable>();
	private final LinkedHashMap<Integer, Definition> customReceivers = new LinkedHashMap<Integer, Definition>();
	private final LinkedHashMap<Integer, BehaviorEvent> events = new LinkedHashMap<Integer, BehaviorEvent>();

	public ISnippet(String name, String desc, Reference r)
	{
		super(name, desc, r);
	}

	/**
	 * The snippet of a snippet element of snippets/list.xml, as SnippetsWriter.writeSnippet writes it.
	 */
	public static ISnippet read(Element e)
	{
		// The ID comes from the id attribute with -1 as the parse fallback; DOM returns an empty
		// string for a missing attribute, so a missing name or desc becomes "".
		ISnippet s = new ISnippet(e.getAttribute("name"), e.getAttribute("desc"), new Reference(Util.parseInt(e.getAttribute("id"), -1)));
		// Upper-casing with Locale.ENGLISH turns "scene" into SCENE whatever the default locale
		// is; an empty or unknown type makes valueOf throw IllegalArgumentException.
		s.type = SnippetType.valueOf(e.getAttribute("type").toUpperCase(Locale.ENGLISH));
		s.packageName = e.getAttribute("package");
		s.classname = e.getAttribute("class");
		// shared and onlineID are Resource's public fields; parseBoolean is true only for "true"
		// in any case, so a missing flag reads as false.
		s.shared = Boolean.parseBoolean(e.getAttribute("shared"));
		s.onlineID = Util.parseInt(e.getAttribute("oid"), -1);
		s.drawOrder = Util.parseInt(e.getAttribute("drawOrder"), 0);
		s.sceneID = Util.parseInt(e.getAttribute("sceneid"), -1);
		s.actorID = Util.parseInt(e.getAttribute("actorid"), -1);
		s.attachedEvent = Boolean.parseBoolean(e.getAttribute("attachedevent"));
		s.designMode = Boolean.parseBoolean(e.getAttribute("design"));
		for (Element c : FileHelper.childElements(e, null))
		{
			// A child whose tag names an attribute type becomes a variable; blocks and events
			// elements hold lists of children; any other tag is skipped.
			AttributeType t = AttributeType.forTag(c.getTagName());
			if (t != null)
			{
				IVariable v = IVariable.read(t, c);
				// A repeated ID replaces the earlier variable but keeps its first place in the
				// map's order.
				s.variables.put(v.getID(), v);
			}
			else if (c.getTagName().equals("blocks"))
			{
				for (Element b : FileHelper.childElements(c, null))
				{
					// Each child of blocks gives a Definition from its tag name, its id and its
					// blockID, keyed by its ID.
					Definition d = new Definition(b.getTagName(), Util.parseInt(b.getAttribute("id"), -1), Util.parseInt(b.getAttribute("blockID"), -1));
					s.customReceivers.put(d.ID, d);
				}
			}
			else if (c.getTagName().equals("events"))
			{
				for (Element v : FileHelper.childElements(c, null))
				{
					BehaviorEvent be = new BehaviorEvent(Util.parseInt(v.getAttribute("id"), -1), Util.parseInt(v.getAttribute("order"), 0), v.getAttribute("name"),
							v.getAttribute("displayName"), Boolean.parseBoolean(v.getAttribute("repeats")), Boolean.parseBoolean(v.getAttribute("enabled")));
					s.events.put(be.getID(), be);
				}
			}
		}
		return s;
	}

	public SnippetType getType()
	{
		return type;
	}

	/**
	 * scripts.NAME, or for arbitrary code the class's own name.
	 */
	public String getClassname()
	{
		return classname;
	}

	public void setClassname(String classname)
	{
		this.classname = classname;
	}

	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * Code that is not a behaviour script, kept under code/ rather than snippets/.
	 */
	public boolean isArbitrary()
	{
		// "scripts.Walk" counts as a behaviour script; "Walk" or an empty classname counts as
		// arbitrary.
		return !classname.startsWith("scripts.");
	}

	public boolean isDrawable()
	{
		// The default 0 and any negative order mean not drawable.
		return drawOrder > 0;
	}

	public int getDrawOrder()
	{
		return drawOrder;
	}

	public boolean isAttachedEvent()
	{
		return attachedEvent;
	}

	/**
	 * The events of the scene of getSceneID().
	 */
	public boolean isAttachedSceneEvent()
	{
		// True only for an attached event whose type is SCENE; isAttachedActorEvent is the same
		// test for ACTOR.
		return attachedEvent && type == SnippetType.SCENE;
	}

	public int getSceneID()
	{
		return sceneID;
	}

	public boolean isAttachedActorEvent()
	{
		return attachedEvent && type == SnippetType.ACTOR;
	}

	public int getActorID()
	{
		return actorID;
	}

	public boolean isDesignMode()
	{
		return designMode;
	}

	public String getNiceName()
	{
		// A snippet named Walk with class scripts.Walk gives "Walk (scripts.Walk)".
		return getName() + " (" + classname + ")";
	}

	public LinkedHashMap<Integer, IVariable> getVariables()
	{
		return variables;
	}

	public LinkedHashMap<Integer, Definition> getCustomReceivers()
	{
		return customReceivers;
	}

	public LinkedHashMap<Integer, BehaviorEvent> getEvents()
	{
		return events;
	}
}
