package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;

/**
 * A placeholder of a template, written from the snippet and its design.
 */
public abstract class SpecialCodeElement extends CodeElement
{
	/**
	 * Appends whole lines, each ending with a line break.
	 */
	public abstract void write(CodeBuilder builder, ISnippet s, StringBuilder out);
}
