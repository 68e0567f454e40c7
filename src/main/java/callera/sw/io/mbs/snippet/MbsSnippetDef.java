/*
 * Holds one snippet record and makes its three child lists. Records come from
 * new_MbsSnippetDef_list, whose factory gives each one the same MbsWriter. createAttributes passes
 * that writer on to every attribute, while blocks and events are made without one. Each create
 * method replaces the list it held and allocates the given number of entries.
 */
package callera.sw.io.mbs.snippet;

import mbs.io.MbsList;
import mbs.io.MbsWriter;

/**
 * A snippet's record in snippets/list.mbs.
 */
public class MbsSnippetDef
{
	private final MbsWriter mbs;
	private String type;
	private int id;
	private String name;
	private String description;
	private String packageName;
	private String classname;
	private int drawOrder;
	/**
	 * sceneID and actorID start at -1, not 0, and keep it when their setters are never called.
	 */
	private int sceneID = -1;
	private int actorID = -1;
	private boolean attachedEvent;
	private boolean design;
	private MbsList<MbsAttributeDef> attributes;
	private MbsList<MbsBlock> blocks;
	private MbsList<MbsEvent> events;

	/**
	 * Private, so records are made only through the list factory below.
	 */
	private MbsSnippetDef(MbsWriter mbs)
	{
		this.mbs = mbs;
	}

	public static MbsList<MbsSnippetDef> new_MbsSnippetDef_list(MbsWriter mbs)
	{
		// The lambda captures mbs, so every record this list makes shares the one writer.
		return new MbsList<MbsSnippetDef>(() -> new MbsSnippetDef(mbs));
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public void setClassname(String classname)
	{
		this.classname = classname;
	}

	public void setDrawOrder(int drawOrder)
	{
		this.drawOrder = drawOrder;
	}

	public void setSceneID(int sceneID)
	{
		this.sceneID = sceneID;
	}

	public void setActorID(int actorID)
	{
		this.actorID = actorID;
	}

	public void setAttachedEvent(boolean attachedEvent)
	{
		this.attachedEvent = attachedEvent;
	}

	public void setDesign(boolean design)
	{
		this.design = design;
	}

	public MbsList<MbsAttributeDef> createAttributes(int size)
	{
		// A second call replaces the list kept in attributes; the earlier list is no longer
		// referenced by this record.
		attributes = new MbsList<MbsAttributeDef>(() -> new MbsAttributeDef(mbs));
		attributes.allocateNew(size);
		return attributes;
	}

	public MbsList<MbsBlock> createBlocks(int size)
	{
		// MbsBlock and MbsEvent take no writer, so their lists use plain constructor references.
		blocks = new MbsList<MbsBlock>(MbsBlock::new);
		blocks.allocateNew(size);
		return blocks;
	}

	public MbsList<MbsEvent> createEvents(int size)
	{
		events = new MbsList<MbsEvent>(MbsEvent::new);
		events.allocateNew(size);
		return events;
	}
}
