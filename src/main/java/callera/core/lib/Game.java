package callera.core.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.scene.SceneModel;

/**
 * A game: its resources, snippets, atlases, settings and attributes. One game is the current one.
 */
public class Game
{
	private static Game game;

	public static enum Scale
	{
		X1(1f, ""), X1_5(1.5f, "@1.5x"), X2(2f, "@2x"), X3(3f, "@3x"), X4(4f, "@4x");

		public final float value;
		private final String suffix;

		Scale(float value, String suffix)
		{
			this.value = value;
			this.suffix = suffix;
		}

		/**
		 * Appended to a resource's file name, before the extension.
		 */
		public String getSuffix()
		{
			return suffix;
		}
	}

	public static class ProjectScales
	{
		private EnumSet<Scale> enabled = EnumSet.of(Scale.X1);

		public EnumSet<Scale> getEnabledScales()
		{
			return enabled;
		}

		public void setEnabledScales(EnumSet<Scale> scales)
		{
			enabled = scales;
		}
	}

	/**
	 * Issues found in the game, kept in one list per key and category.
	 */
	public static class IssueRegistry
	{
		private final Map<String, List<Object>> issues = new HashMap<String, List<Object>>();

		public List<Object> get(String key, String category)
		{
			return issues.computeIfAbsent(key + "/" + category, k -> new ArrayList<Object>());
		}
	}

	public static class Attribute
	{
		public int id;
		public String name;
		public String type;
		public String value;

		public Attribute(int id, String name, String type, String value)
		{
			this.id = id;
			this.name = name;
			this.type = type;
			this.value = value;
		}
	}

	public final ProjectScales projectScales = new ProjectScales();

	private final File location;
	private String name;
	private int width = 640;
	private int height = 480;

	private final LinkedHashMap<Integer, Resource> resources = new LinkedHashMap<Integer, Resource>();
	private final HashMap<Integer, ISnippet> snippets = new HashMap<Integer, ISnippet>();
	private final TreeMap<Integer, Atlas> atlases = new TreeMap<Integer, Atlas>();
	private final LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
	private final List<Attribute> attributes = new ArrayList<Attribute>();
	private final IssueRegistry issues = new IssueRegistry();

	/**
	 * An empty game in the given folder.
	 */
	public Game(File location)
	{
		this.location = location;
		this.name = location.getName();
		atlases.put(0, new Atlas(0, "Default"));
	}

	public static Game getGame()
	{
		return game;
	}

	public static void setGame(Game g)
	{
		game = g;
	}

	public File getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * Snippets are kept in the snippet list, every other resource here.
	 */
	public void addResource(Resource r)
	{
		if (r instanceof ISnippet)
		{
			snippets.put(r.getID(), (ISnippet) r);
		}
		else
		{
			resources.put(r.getID(), r);
		}
	}

	public Collection<Resource> getResources()
	{
		return resources.values();
	}

	public <T> ArrayList<T> getResourcesOfType(Class<T> type)
	{
		ArrayList<T> list = new ArrayList<T>();
		for (Resource r : resources.values())
		{
			if (type.isInstance(r))
			{
				list.add(type.cast(r));
			}
		}
		return list;
	}

	public Collection<SceneModel> getScenes()
	{
		return getResourcesOfType(SceneModel.class);
	}

	public Collection<ISnippet> getSnippets()
	{
		return snippets.values();
	}

	public HashMap<Integer, ISnippet> getSnippetList()
	{
		return snippets;
	}

	public Atlas getAtlas(int id)
	{
		return atlases.get(id);
	}

	public TreeMap<Integer, Atlas> getAtlases()
	{
		return atlases;
	}

	public Map<String, String> getSettings()
	{
		return settings;
	}

	public List<Attribute> getAttributes()
	{
		return attributes;
	}

	public IssueRegistry getIssues()
	{
		return issues;
	}
}
