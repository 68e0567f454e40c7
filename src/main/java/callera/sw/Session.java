/*
 * Holds the preferences as a string map in one shared session: instance creates it on first use,
 * and init replaces it by rereading the file, dropping stores not yet saved. store changes only
 * the map; save writes the whole map back.
 */
package callera.sw;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.gfx.ImageUtil;

/**
 * The preferences, kept in prefs.txt of the home folder.
 */
public final class Session
{
	private static final Logger log = Logger.getLogger(Session.class);

	public static final String BLOCK_FONT = "block.font";
	public static final String RESIZE_METHOD = "resize.method";

	private static Session instance;

	private final HashMap<String, String> prefs = new HashMap<String, String>();

	private Session()
	{
		// A missing file leaves the map empty.
		if (new File(Locations.getPreferencesLocation()).exists())
		{
			Loader.readLocalDictionary(Locations.getPreferencesLocation(), prefs);
		}
	}

	/**
	 * Reads the preferences file again into a new session.
	 */
	public static synchronized Session init()
	{
		instance = new Session();
		return instance;
	}

	public static synchronized Session instance()
	{
		return instance == null ? init() : instance;
	}

	/**
	 * An unset key gives "".
	 */
	public String fetchString(String key)
	{
		return prefs.getOrDefault(key, "");
	}

	public void store(String key, String value)
	{
		prefs.put(key, value);
	}

	public void save()
	{
		try
		{
			// Makes the home folder first so the write has somewhere to go; a failed write is only
			// logged.
			new File(Locations.getHomeLocation()).mkdirs();
			Loader.writeLocalDictionary(Locations.getPreferencesLocation(), prefs);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * By default bicubic.
	 */
	public ImageUtil.ResizeMethod getResizeMethod()
	{
		try
		{
			// An unset key gives "", which, like any name that is not a constant, makes valueOf
			// throw.
			return ImageUtil.ResizeMethod.valueOf(fetchString(RESIZE_METHOD));
		}
		catch (IllegalArgumentException e)
		{
			return ImageUtil.ResizeMethod.BICUBIC;
		}
	}
}
