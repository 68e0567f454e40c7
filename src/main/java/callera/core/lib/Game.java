/*
 * Holds one game loaded from a folder: its non-snippet resources by ID in insertion order, its
 * snippets in a separate map, atlases sorted by ID, settings, attributes and an issue registry.
 * loadGame builds a game from game.xml and makes it the current game through the static field
 * before resources.xml and the snippet list are read. save writes game.xml and resources.xml back.
 * Conversion between resources and XML elements goes through the static list of AbstractReader
 * objects registered with addReader, so readers must be added before loading or saving, and the
 * first matching reader in registration order wins.
 */
package callera.core.lib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.scene.SceneModel;
import callera.sw.util.FileHelper;
import callera.sw.util.Locations;
import callera.sw.util.Util;

/**
 * A game: its resources, snippets, atlases, settings and attributes. One game is the current one.
 */
public class Game
{
	private static final Logger log = Logger.getLogger(Game.class);

	/**
	 * The current game, set by loadGame or setGame and read through getGame, for example by
	 * ISoundClip.writeBytes.
	 */
	private static Game game;

	/**
	 * Shared by every game; the order of addReader calls decides which reader wins when several
	 * accept a tag or tag a resource.
	 */
	private static final List<AbstractReader> readers = new ArrayList<AbstractReader>();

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
		/**
		 * Starts as X1 only; an EnumSet iterates in Scale order, not in insertion order.
		 */
		private EnumSet<Scale> enabled = EnumSet.of(Scale.X1);

		public EnumSet<Scale> getEnabledScales()
		{
			return enabled;
		}

		/**
		 * From the scale values, e.g. "1,2"; unknown values are left out, and none gives X1.
		 */
		void parse(String values)
		{
			// "1, 2" splits into "1" and " 2", which after trimming match X1 and X2; an empty
			// string splits into one empty token that matches nothing, so X1 is restored below;
			// duplicates collapse in the set.
			enabled = EnumSet.noneOf(Scale.class);
			for (String v : values.split(","))
			{
				for (Scale s : Scale.values())
				{
					if (v.trim().equals(label(s)))
					{
						enabled.add(s);
					}
				}
			}
			if (enabled.isEmpty())
			{
				enabled.add(Scale.X1);
			}
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			for (Scale s : enabled)
			{
				// Labels are joined by commas in Scale order, so {X2, X1} gives "1,2", the form
				// parse reads back.
				sb.append(sb.length() == 0 ? "" : ",").append(label(s));
			}
			return sb.toString();
		}

		/**
		 * The scale's value as game.xml writes it: "1", "1.5", "2".
		 */
		private static String label(Scale s)
		{
			// 2f % 1 is 0, giving "2" rather than "2.0", while 1.5f keeps "1.5", so the labels
			// match what parse compares against.
			return s.value % 1 == 0 ? String.valueOf((int) s.value) : String.valueOf(s.value);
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
			// Key and category are joined by a slash; the list is created and stored on first
			// request, so callers add to it directly.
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

	/**
	 * parse assigns a new set, so a set obtained from getEnabledScales before loading no longer
	 * reflects the parsed scales.
	 */
	public final ProjectScales projectScales = new ProjectScales();

	private File location;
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
		// Atlas 0 exists in every new game, matching the atlas ID that GraphicResource reports by
		// default; an atlas element in game.xml whose id parses to 0 replaces it.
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

	/**
	 * Readers of resources.xml, one per element type.
	 */
	public static void addReader(AbstractReader reader)
	{
		readers.add(reader);
	}

	/**
	 * The tag of r's element in resources.xml, or null when no reader reads it back.
	 */
	public static String getTag(Resource r)
	{
		AbstractReader reader = getReader(r);
		return reader == null ? null : reader.getTag(r);
	}

	private static AbstractReader getReader(Resource r)
	{
		for (AbstractReader reader : readers)
		{
			if (reader.getTag(r) != null)
			{
				return reader;
			}
		}
		return null;
	}

	/**
	 * Reads game.xml, resources.xml and snippets/list.xml of the folder, a missing file meaning
	 * none, and makes the game the current one.
	 */
	public static Game loadGame(File folder) throws IOException
	{
		// Starting from a fresh Game keeps the folder-name default, the 640x480 size and atlas 0
		// when game.xml is absent.
		Game g = new Game(folder);
		File gameFile = new File(folder, "game.xml");
		if (gameFile.exists())
		{
			Element root = FileHelper.readXMLFromFile(gameFile.getPath()).getDocumentElement();
			// A game.xml without a name attribute gives an empty name, since DOM returns "" for a
			// missing attribute.
			g.name = root.getAttribute("name");
			g.width = Util.parseInt(root.getAttribute("width"), g.width);
			g.height = Util.parseInt(root.getAttribute("height"), g.height);
			g.projectScales.parse(root.getAttribute("scales"));
			for (Element e : FileHelper.childElements(root, null))
			{
				// Each child gets an id with 0 as the fallback, used only by atlas and attribute;
				// tags other than the three below are ignored.
				int id = Util.parseInt(e.getAttribute("id"), 0);
				switch (e.getTagName())
				{
				case "setting":
					// A repeated key overwrites the value but keeps its first position in the
					// LinkedHashMap.
					g.settings.put(e.getAttribute("key"), e.getAttribute("value"));
					break;
				case "atlas":
					g.atlases.put(id, new Atlas(id, e.getAttribute("name")));
					break;
				case "attribute":
					g.attributes.add(new Attribute(id, e.getAttribute("name"), e.getAttribute("type"), e.getAttribute("value")));
					break;
				}
			}
		}

		// Readers may look up the current game, e.g. for its atlases.
		setGame(g);
		File resourcesFile = new File(folder, "resources.xml");
		if (resourcesFile.exists())
		{
			for (Element e : FileHelper.childElements(FileHelper.readXMLFromFile(resourcesFile.getPath()).getDocumentElement(), null))
			{
				g.readResource(e);
			}
		}
		File snippetsFile = new File(folder, Locations.SNIPPETS_LIST);
		if (snippetsFile.exists())
		{
			for (Element e : FileHelper.childElements(FileHelper.readXMLFromFile(snippetsFile.getPath()).getDocumentElement(), null))
			{
				// Snippets go through addResource, which files them in the snippet map rather than
				// in resources.
				g.addResource(ISnippet.read(e));
			}
		}
		return g;
	}

	private void readResource(Element e)
	{
		for (AbstractReader reader : readers)
		{
			// The first reader in registration order that accepts the tag reads the element; the
			// readers after it are not asked.
			if (reader.accepts(e.getTagName()))
			{
				Reference ref = new Reference(Util.parseInt(e.getAttribute("id"), -1));
				// Each call gets a new, empty ID map, and the element's id becomes the resource's
				// Reference.
				addResource(reader.read(ref, e.getTagName(), e.getAttribute("name"), e, new HashMap<Integer, Integer>()));
				return;
			}
		}
		// An element that no reader accepts is logged and dropped, so it is absent from
		// resources.xml after the next save.
		log.warn("No reader for resources of type " + e.getTagName());
	}

	/**
	 * Writes game.xml and resources.xml into the game's folder.
	 */
	public void save() throws IOException
	{
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("game");
		root.setAttribute("name", name);
		root.setAttribute("width", String.valueOf(width));
		root.setAttribute("height", String.valueOf(height));
		root.setAttribute("scales", projectScales.toString());
		for (Map.Entry<String, String> setting : settings.entrySet())
		{
			Element e = child(root, "setting");
			e.setAttribute("key", setting.getKey());
			e.setAttribute("value", setting.getValue());
		}
		for (Atlas atlas : atlases.values())
		{
			Element e = child(root, "atlas");
			e.setAttribute("id", String.valueOf(atlas.getID()));
			e.setAttribute("name", atlas.getName());
		}
		for (Attribute a : attributes)
		{
			Element e = child(root, "attribute");
			e.setAttribute("id", String.valueOf(a.id));
			e.setAttribute("name", a.name);
			e.setAttribute("type", a.type);
			e.setAttribute("value", a.value);
		}
		doc.appendChild(root);
		FileHelper.writeXMLToFile(doc, new File(location, "game.xml"));

		doc = FileHelper.newDocument();
		root = doc.createElement("resources");
		// Resources are written in the order they were added; id, name and desc are set here, and
		// the reader adds the rest.
		for (Resource r : resources.values())
		{
			AbstractReader reader = getReader(r);
			if (reader == null)
			{
				log.warn("No type to write " + r.getName() + " as; left out.");
				continue;
			}
			Element e = child(root, reader.getTag(r));
			e.setAttribute("id", String.valueOf(r.getID()));
			e.setAttribute("name", r.getName());
			e.setAttribute("desc", r.getDescription());
			reader.write(r, e);
		}
		doc.appendChild(root);
		FileHelper.writeXMLToFile(doc, new File(location, "resources.xml"));
	}

	private static Element child(Element parent, String tag)
	{
		// The element is created in the parent's own document before it is appended, since DOM
		// rejects appending a node from another document.
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	public File getLocation()
	{
		return location;
	}

	/**
	 * Moves the game to another folder, as Save As does.
	 */
	public void setLocation(File location)
	{
		// Only changes where save writes; no files are copied or moved here.
		this.location = location;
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
		// Each kind has its own ID map: an ID already present in that map is replaced, and a
		// snippet may share an ID with another resource.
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
		// Builds a new list on each call, filtered in insertion order; snippets never appear
		// because they live in their own map.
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
