/*
 * Converts actor types between their resources.xml elements and IActorType objects. read builds
 * each animation with its frame grid, its image file and its polygons, and write puts back the
 * eventSnippetID, the grid and the polygons in the same attribute format. Game uses accepts to
 * pick this reader for loading and getTag to pick it for saving.
 */
package callera.core.lib.io.read;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.jbox2d.collision.PolygonDef;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IOHelper;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.snippet.designer.AttributeType;
import callera.sw.util.Util;

/**
 * Reads and writes actor types: their animations, each with its image resources/ID-INDEX.png,
 * and the animations' polygons, whose points are "x1,y1 x2,y2 ...".
 */
public class ActorTypeReader extends AbstractReader
{
	private static final Logger log = Logger.getLogger(ActorTypeReader.class);

	@Override
	public boolean accepts(String type)
	{
		return type.equals("actor");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		IActorType actor = new IActorType(name, e.getAttribute("desc"), r, Util.parseInt(e.getAttribute("eventSnippetID"), -1));
		// getElementsByTagName searches all descendants in document order, and the position i also
		// names the image file, so the third animation of actor 7 reads resources/7-2.png.
		NodeList anims = e.getElementsByTagName("animation");
		for (int i = 0; i < anims.getLength(); i++)
		{
			Element a = (Element) anims.item(i);
			// across and down take 1 as the parse fallback, giving a 1 by 1 grid; eventSnippetID
			// above takes -1.
			EditableAnimation anim = new EditableAnimation(a.getAttribute("name"), Util.parseInt(a.getAttribute("across"), 1),
					Util.parseInt(a.getAttribute("down"), 1), readImage("resources/" + r.getID() + "-" + i + ".png"));
			NodeList polys = a.getElementsByTagName("poly");
			for (int j = 0; j < polys.getLength(); j++)
			{
				Element p = (Element) polys.item(j);
				PolygonDef poly = new PolygonDef();
				// "0,0 10,0 10,5" gives three vertices; a token without exactly one comma is
				// skipped, and NumberUtils.toInt turns an unparsable number into 0.
				for (String xy : p.getAttribute("points").trim().split("\\s+"))
				{
					String[] c = xy.split(",");
					if (c.length == 2)
					{
						poly.vertices.add(new Point(NumberUtils.toInt(c[0]), NumberUtils.toInt(c[1])));
					}
				}
				// NumberUtils.toFloat falls back to a density of 1 when the attribute is missing
				// or not a number.
				anim.getShapes().add(new ShapeEntry(p.getAttribute("name"), NumberUtils.toFloat(p.getAttribute("density"), 1f),
						Boolean.parseBoolean(p.getAttribute("sensor")), poly));
			}
			actor.getAnimations().add(anim);
		}
		return actor;
	}

	private static BufferedImage readImage(String path)
	{
		// try-with-resources closes the stream; a missing or unreadable file is logged and yields
		// a null image instead of failing the load, and ImageIO.read also returns null when no
		// reader handles the format.
		try (InputStream in = IOHelper.getResourceAsStream(path))
		{
			return ImageIO.read(in);
		}
		catch (IOException e)
		{
			log.warn("No image " + path + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	public String getTag(Resource r)
	{
		return r instanceof IActorType ? "actor" : null;
	}

	@Override
	public void write(Resource r, Element e)
	{
		// r is an IActorType here because Game picks this reader for writing only after getTag has
		// returned a tag for r.
		IActorType actor = (IActorType) r;
		e.setAttribute("eventSnippetID", String.valueOf(actor.getEventSnippetID()));
		for (EditableAnimation anim : actor.getAnimations())
		{
			Element a = child(e, "animation");
			a.setAttribute("name", anim.getName());
			a.setAttribute("across", String.valueOf(anim.getFramesAcross()));
			a.setAttribute("down", String.valueOf(anim.getFramesDown()));
			for (ShapeEntry s : anim.getShapes())
			{
				Element p = child(a, "poly");
				p.setAttribute("name", s.getName());
				p.setAttribute("density", String.valueOf(s.getDensity()));
				p.setAttribute("sensor", String.valueOf(s.isSensor()));
				StringBuilder points = new StringBuilder();
				for (Point v : s.getShape().vertices)
				{
					// Vertices (0,0) and (10,5) become "0,0 10,5", the space-and-comma form that
					// read parses.
					points.append(points.length() == 0 ? "" : " ").append(v.x).append(',').append(v.y);
				}
				p.setAttribute("points", points.toString());
			}
		}
	}

	private static Element child(Element parent, String tag)
	{
		Element e = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(e);
		return e;
	}

	/**
	 * An entry of a LIST attribute's value.
	 */
	public static class ListElement
	{
		/**
		 * As built by IVariable.read, value is the raw string of the entry's value attribute.
		 */
		public AttributeType type;
		public Object value;

		public ListElement(AttributeType type, Object value)
		{
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * An entry of a MAP attribute's value.
	 */
	public static class MapElement
	{
		public AttributeType type;
		public String key;
		public Object value;

		public MapElement(AttributeType type, String key, Object value)
		{
			this.type = type;
			this.key = key;
			this.value = value;
		}
	}
}
