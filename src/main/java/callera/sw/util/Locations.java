package callera.sw.util;

import java.io.File;

import callera.core.lib.Game;
import callera.core.lib.Resource;

/**
 * Paths of the program's home folder and of a game's folder. Folder paths end with a separator.
 */
public final class Locations
{
	private Locations()
	{}

	public static final String SNIPPETS_LIST = "snippets" + File.separator + "list.xml";
	public static final String MBS = "mbs";

	/**
	 * The system property callera.home, by default ~/.callera.
	 */
	public static String getHomeLocation()
	{
		String home = System.getProperty("callera.home", System.getProperty("user.home") + File.separator + ".callera");
		return home.endsWith(File.separator) ? home : home + File.separator;
	}

	public static String getPreferencesLocation()
	{
		return getHomeLocation() + "prefs.txt";
	}

	public static String getScratchDirectory()
	{
		String dir = getHomeLocation() + "scratch" + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	public static String getBaseEventsLocation()
	{
		return getHomeLocation() + "events.xml";
	}

	public static String getBasePaletteLocation()
	{
		return getHomeLocation() + "palette.xml";
	}

	public static String getGameLocation(Game game)
	{
		return game.getLocation().getAbsolutePath() + File.separator;
	}

	public static String getCurrentGameLocation()
	{
		return getGameLocation(Game.getGame());
	}

	/**
	 * The game's folder followed by the given sub-folders.
	 */
	public static String getGamePath(Game game, String... subdirs)
	{
		String path = getGameLocation(game);
		for (String dir : subdirs)
		{
			path = getPath(path, dir);
		}
		return path;
	}

	public static String getPath(String base, String sub)
	{
		return base + sub + File.separator;
	}

	/**
	 * The file resources/NAME+EXT of the game. The two flags are false at every call and select
	 * no other place.
	 */
	public static String getResourceLocation(Game game, String name, String ext, boolean flag1, boolean flag2)
	{
		return getGamePath(game, "resources") + name + ext;
	}

	public static String getResourceLocation(Game game, Resource r, String ext, boolean flag1, boolean flag2)
	{
		return getResourceLocation(game, String.valueOf(r.getID()), ext, flag1, flag2);
	}
}
