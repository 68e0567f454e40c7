package callera.core.lib.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import callera.sw.util.Locations;

/**
 * Opens files of the current game's folder.
 */
public final class IOHelper
{
	private IOHelper()
	{}

	/**
	 * @param path relative to the game folder, e.g. resources/3.png
	 */
	public static InputStream getResourceAsStream(String path) throws IOException
	{
		return new FileInputStream(Locations.getCurrentGameLocation() + path);
	}
}
