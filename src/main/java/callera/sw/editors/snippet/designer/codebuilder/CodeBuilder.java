package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;
import callera.sw.app.issues.IssueList;

/**
 * Writes a design-mode snippet's Haxe class, and reports the issues it finds on the way.
 */
public abstract class CodeBuilder
{
	public IssueList issues = new IssueList();

	/**
	 * One TextElement a line of the template.
	 */
	public static CodeElementList split(String template)
	{
		CodeElementList list = new CodeElementList();
		for (String line : template.split("\r?\n", -1))
		{
			list.add(new TextElement(line));
		}
		return list;
	}

	public abstract String writeToString(ISnippet s);

	public abstract boolean wasSuccess();
}
