/*
 * Opens a snippet in a resource editor whose content is a SnippetCodeTab on it.
 */
package callera.sw.editors.snippet.code;

import callera.core.engine.snippet.ISnippet;
import callera.sw.app.doc.ResourceEditor;

public class SnippetCodeEditor extends ResourceEditor
{
	public SnippetCodeEditor(ISnippet snippet)
	{
		super(new SnippetCodeTab(snippet));
	}
}
