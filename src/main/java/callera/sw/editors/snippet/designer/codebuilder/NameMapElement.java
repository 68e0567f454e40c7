/*
 * Writes a nameMap.set call for each snippet variable, pairing its display name with its field
 * name, each call indented two tabs.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;

/**
 * Maps each attribute's display name to its field.
 */
public class NameMapElement extends SpecialCodeElement
{
	@Override
	public void write(CodeBuilder builder, ISnippet s, StringBuilder out)
	{
		for (IVariable v : s.getVariables().values())
		{
			out.append("\t\tnameMap.set(\"").append(v.getDisplayName()).append("\", \"").append(v.getName()).append("\");\n");
		}
	}
}
