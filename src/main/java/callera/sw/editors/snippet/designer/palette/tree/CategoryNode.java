package callera.sw.editors.snippet.designer.palette.tree;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import callera.sw.editors.snippet.designer.Definition;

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
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
			{
				addItem(getItems().size(), Definition.read((Element) n, color));
			}
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
