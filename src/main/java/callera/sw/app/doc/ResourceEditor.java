package callera.sw.app.doc;

/**
 * The editor of a document, holding its editor component.
 */
public class ResourceEditor
{
	private final AbstractEditorComponent component;

	public ResourceEditor(AbstractEditorComponent component)
	{
		this.component = component;
	}

	public AbstractEditorComponent getEditorComponent()
	{
		return component;
	}
}
