package callera.sw.app.doc;

import javax.swing.JPanel;

/**
 * The panel of an editor, shown in the document's tab.
 */
@SuppressWarnings("serial")
public abstract class AbstractEditorComponent extends JPanel
{
	/**
	 * Puts the edits into the resource.
	 * @param closing whether the document is being closed
	 */
	public abstract void save(boolean closing);
}
