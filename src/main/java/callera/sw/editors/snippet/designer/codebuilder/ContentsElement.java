/*
 * Writes one public var declaration for each of the snippet's variables, in the order
 * getVariables().values() returns them, using the Haxe type that haxeType picks for the variable's
 * type.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;

/**
 * The attribute declarations.
 */
public class ContentsElement extends SpecialCodeElement
{
	@Override
	public void write(CodeBuilder builder, ISnippet s, StringBuilder out)
	{
		for (IVariable v : s.getVariables().values())
		{
			out.append("\tpublic var ").append(v.getName()).append(':').append(haxeType(v)).append(";\n");
		}
	}

	private static String haxeType(IVariable v)
	{
		switch (v.getType())
		{
			case NUMBER:
				return "Float";
			case BOOLEAN:
				return "Bool";
			case LIST:
				return "Array<Dynamic>";
			case MAP:
				return "Map<String, Dynamic>";
			// Any type not matched above is declared a String.
			default:
				return "String";
		}
	}
}
