/*
 * Writes the class header line: "class" with the snippet's class name minus its "scripts." prefix,
 * then " extends" with the last dot-separated part of each CLASS context (e.g. a.b.Base gives
 * Base), then a line break.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;
import callera.sw.editors.snippet.designer.Context;

public class ClassNameElement extends SpecialCodeElement
{
	@Override
	public void write(CodeBuilder builder, ISnippet s, StringBuilder out)
	{
		out.append("class ").append(CodeBuilder.getSimpleClassname(s));
		for (Context c : builder.getTemplate(s).classContext)
		{
			if (c.kind == Context.Kind.CLASS)
			{
				out.append(" extends ").append(c.value.substring(c.value.lastIndexOf('.') + 1));
			}
		}
		out.append('\n');
	}
}
