/*
 * Writes the code of each event group in the design where the template puts this element, through
 * the builder's writeEvents.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;

public class EventsElement extends SpecialCodeElement
{
	@Override
	public void write(CodeBuilder builder, ISnippet s, StringBuilder out)
	{
		builder.writeEvents(s, out);
	}
}
