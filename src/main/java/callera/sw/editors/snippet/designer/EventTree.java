package callera.sw.editors.snippet.designer;

import java.awt.Color;

import org.w3c.dom.Element;

import callera.sw.editors.snippet.designer.palette.tree.TreeBranch;
import callera.sw.util.FileHelper;

public class EventTree
{
	/**
	 * A list of events, each a definition of kind EVENT.
	 */
	public static class EventsNode extends TreeBranch<Definition>
	{
		/**
		 * Reads the event elements of the root, drawn in the root's colour.
		 */
		public void readFromXML(Element root)
		{
			Color color = Color.decode(root.getAttribute("color"));
			for (Element n : FileHelper.childElements(root, null))
			{
				addItem(getItems().size(), Definition.read(n, color));
			}
		}
	}
}
