/*
 * Converts tilesets between their XML element and an EditableTileset. read cuts the image file
 * into across by down tiles of tileWidth by tileHeight, row by row, then nulls each slot that a
 * tile element marks empty. write stores the grid sizes, adds a tile element for each null slot,
 * and writes the image only when mustWrite is true.
 */
package callera.sw.io.read;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.gfx.ImageUtil;

/**
 * Tilesets: the grid in resources.xml, the image in resources/ID.png.
 */
public final class TilesetReader extends AbstractReader
{
	@Override
	public boolean accepts(String type)
	{
		return type.equals("tileset");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		// The defaults given to Util.parseInt make a missing size a 1 by 1 grid of 32 by 32 tiles.
		int across = Util.parseInt(e.getAttribute("across"), 1);
		int down = Util.parseInt(e.getAttribute("down"), 1);
		int tw = Util.parseInt(e.getAttribute("tileWidth"), 32);
		int th = Util.parseInt(e.getAttribute("tileHeight"), 32);
		// The grid's pixel size is passed with the file: 4 across of width 32 gives 128.
		BufferedImage img = ImageUtil.readRasterImageWithFallback(imageFile(r.getID()), across * tw, down * th);
		ArrayList<EditableTile> tiles = new ArrayList<EditableTile>();
		for (int i = 0; i < across * down; i++)
		{
			// Tile i comes from column i % across and row i / across: with 4 across and 32 by 32
			// tiles, tile 5 is cut at x 32, y 32.
			tiles.add(new EditableTile(img.getSubimage(i % across * tw, i / across * th, tw, th)));
		}
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList empty = e.getElementsByTagName("tile");
		for (int i = 0; i < empty.getLength(); i++)
		{
			Element t = (Element) empty.item(i);
			if (Boolean.parseBoolean(t.getAttribute("empty")))
			{
				// The default given to Util.parseInt for index is 0.
				tiles.set(Util.parseInt(t.getAttribute("index"), 0), null);
			}
		}
		return new EditableTileset(name, e.getAttribute("desc"), r, across, down, tw, th, tiles);
	}

	private static File imageFile(int id)
	{
		return new File(Locations.getResourceLocation(Game.getGame(), String.valueOf(id), ".png", false, false));
	}

	@Override
	public String getTag(Resource r)
	{
		return r instanceof EditableTileset ? "tileset" : null;
	}

	@Override
	public void write(Resource r, Element e) throws IOException
	{
		EditableTileset t = (EditableTileset) r;
		e.setAttribute("across", String.valueOf(t.getFramesAcross()));
		e.setAttribute("down", String.valueOf(t.getFramesDown()));
		e.setAttribute("tileWidth", String.valueOf(t.getTileWidth()));
		e.setAttribute("tileHeight", String.valueOf(t.getTileHeight()));
		// Only empty slots are written as elements; the tile images go into the image file.
		for (int i = 0; i < t.getTiles().size(); i++)
		{
			if (t.getTiles().get(i) == null)
			{
				Element tile = e.getOwnerDocument().createElement("tile");
				tile.setAttribute("index", String.valueOf(i));
				tile.setAttribute("empty", "true");
				e.appendChild(tile);
			}
		}
		// When mustWrite is false, saving leaves the image file untouched.
		if (t.mustWrite())
		{
			t.writeImage(imageFile(r.getID()));
		}
	}
}
