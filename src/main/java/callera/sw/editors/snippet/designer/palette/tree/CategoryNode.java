/*
 * Builds one palette category from an XML element: its name attribute, and its color attribute,
 * which is decoded once and used for every child's Definition.
 */
package callera.sw.editors.snippet.designer.palette.tree;

import java.awt.Color;

import org.w3c.dom.Element;

import callera.sw.editors.snippet.designer.Definition;
import callera.sw.util.FileHelper;

/**
 * A category of the palette: its blocks, all drawn in its colour.
 */
public class CategoryNode extends TreeBranch<Definition>
{
	private String name;

	public void readFromXML(Element e)
	{
		name = e.getAttribute("name");
		Color color = Color.decode(e.getAttribute("color"));
		for (Element n : FileHelper.childElements(e, null))
		{
			// Adding at the current size appends, so children keep their document order.
			addItem(getItems().size(), Definition.read(n, color));
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
