/*
 * Writes an import line for each context that is not CLASS; the text after the first colon is
 * used, so "engine:a.Engine" imports a.Engine, and a value with no colon is imported whole.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;
import callera.sw.editors.snippet.designer.Context;

public class LibraryImportsElement extends SpecialCodeElement
{
	@Override
	public void write(CodeBuilder builder, ISnippet s, StringBuilder out)
	{
		for (Context c : builder.getTemplate(s).classContext)
		{
			if (c.kind != Context.Kind.CLASS)
			{
				out.append("import ").append(c.value.substring(c.value.indexOf(':') + 1)).append(";\n");
			}
		}
	}
}
