package callera.sw.app.doc;

import callera.core.lib.Resource;
import callera.sw.app.Workspace;

/**
 * A resource as the workspace holds it: its editor, once opened, and whether it is new or has
 * unsaved edits.
 */
public class CalleraDoc
{
	private final Workspace workspace;
	private final Resource resource;
	private ResourceEditor editor;
	private boolean isNew;
	private boolean dirty;

	public CalleraDoc(Workspace workspace, Resource resource, boolean isNew)
	{
		this.workspace = workspace;
		this.resource = resource;
		this.isNew = isNew;
	}

	public Resource getResource()
	{
		return resource;
	}

	public ResourceEditor getResourceEditor()
	{
		return editor;
	}

	public void setResourceEditor(ResourceEditor editor)
	{
		this.editor = editor;
	}

	public boolean isOpen()
	{
		return editor != null;
	}

	/**
	 * True until the resource's files are first written.
	 */
	public boolean isNew()
	{
		return isNew;
	}

	public void writtenToDisk()
	{
		isNew = false;
	}

	public void markAsDirty()
	{
		dirty = true;
		workspace.refreshTitle(this);
	}

	public void markAsClean()
	{
		dirty = false;
		workspace.refreshTitle(this);
	}

	public String getTitle()
	{
		return (dirty ? "*" : "") + resource.getName();
	}
}
