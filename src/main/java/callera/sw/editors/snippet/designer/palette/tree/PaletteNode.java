/*
 * Builds one shared palette tree of categories from XML. loadPalette creates primaryTree only
 * once, reading the base palette file when it exists on disk and the bundled palette resource
 * otherwise, and the static initializer calls it when the class is first loaded. readFromXML turns
 * each "category" element into a CategoryNode and appends them in document order.
 */
package callera.sw.editors.snippet.designer.palette.tree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.sw.util.FileHelper;
import callera.sw.util.Loader;
import callera.sw.util.Locations;

public class PaletteNode extends TreeBranch<CategoryNode>
{
	private static final Logger log = Logger.getLogger(PaletteNode.class);
	
	public static PaletteNode primaryTree;
	
	/*===========================================================================*/
	
	private PaletteNode()
	{
		
	}
	
	public void readFromXML(Element e)
	{
		int categoryIndex = 0;
		// getElementsByTagName matches every descendant with that tag, not only direct children,
		// so nested category elements are read as top-level categories too.
		NodeList nl = e.getElementsByTagName("category");
		
		for(int i = 0; i < nl.getLength(); i++)
		{
			CategoryNode category = new CategoryNode();
			category.readFromXML((Element) nl.item(i));
			
			addItem(categoryIndex++, category);
		}
	}
	
	/*===========================================================================*/
	
	public static void loadPalette()
	{
		// Later calls do nothing once the tree exists, even if the earlier read failed and left it
		// empty.
		if(primaryTree == null)
		{
			primaryTree = new PaletteNode();
			
			if(new File(Locations.getBasePaletteLocation()).exists())
			{
				try
				{
					primaryTree.readFromXML
					(
						FileHelper.readXMLFromFile
						(
							Locations.getBasePaletteLocation()
						)
						.getDocumentElement()
					);
				}
				catch(IOException e)
				{
					// On a read error the tree stays created but empty, and the guard above stops
					// any retry.
					log.error(e.getMessage(), e);
				}
			}
			
			else
			{
				try (InputStream is = Loader.getResourceAsStream("res/snippet/palette.xml"))
				{
					primaryTree.readFromXML(FileHelper.readXMLFromStream(is).getDocumentElement());
				}
				catch(IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}
		}
	}
	
	static
	{
		PaletteNode.loadPalette();
	}
}
