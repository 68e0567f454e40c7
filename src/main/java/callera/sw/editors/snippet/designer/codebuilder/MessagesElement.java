package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;
import callera.sw.editors.snippet.designer.Definition;

/**
 * A function for each custom block that receives a message.
 */
public class MessagesElement extends SpecialCodeElement
{
	@Override
	public void write(CodeBuilder builder, ISnippet s, StringBuilder out)
	{
		for (Definition d : s.getCustomReceivers().values())
		{
			out.append("\tpublic function _customBlock_").append(d.customBlockID).append("():Void\n\t{\n\t}\n");
		}
	}
}
