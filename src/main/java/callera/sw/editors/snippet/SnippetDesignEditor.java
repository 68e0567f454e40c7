/*
 * Opens a snippet's designer in a resource editor, with the snippet as its own owner for dirty
 * marking.
 */
package callera.sw.editors.snippet;

import callera.core.engine.snippet.ISnippet;
import callera.sw.app.doc.ResourceEditor;

public class SnippetDesignEditor extends ResourceEditor
{
	public SnippetDesignEditor(ISnippet snippet)
	{
		super(new SnippetDesignTab(snippet, snippet));
	}
}
