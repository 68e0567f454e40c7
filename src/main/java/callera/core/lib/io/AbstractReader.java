package callera.core.lib.io;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * Reads the resources of one type from their elements in resources.xml, and writes them back.
 */
public abstract class AbstractReader
{
	public abstract boolean accepts(String type);

	/**
	 * @param map old IDs to new ones, for readers whose elements refer to other resources
	 */
	public abstract Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map);

	/**
	 * The tag of r's element when this reader reads it back, else null.
	 */
	public String getTag(Resource r)
	{
		return null;
	}

	/**
	 * Adds to r's element what read takes from it beyond id, name and desc, which the game
	 * writes.
	 */
	public void write(Resource r, Element e) throws IOException
	{
	}
}
