package callera.sw.data;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * A tileset: its image cut into tiles, in row-major order, null for an empty cell.
 */
public class EditableTileset extends Resource
{
	private static final Logger log = Logger.getLogger(EditableTileset.class);

	private final int framesAcross;
	private final int framesDown;
	private final int tileWidth;
	private final int tileHeight;
	private final ArrayList<EditableTile> tiles;
	private boolean mustWrite;

	public EditableTileset(String name, String desc, Reference r, int framesAcross, int framesDown, int tileWidth, int tileHeight, ArrayList<EditableTile> tiles)
	{
		super(name, desc, r);
		this.framesAcross = framesAcross;
		this.framesDown = framesDown;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tiles = tiles;
	}

	public ArrayList<EditableTile> getTiles()
	{
		return tiles;
	}

	public int getFramesAcross()
	{
		return framesAcross;
	}

	public int getFramesDown()
	{
		return framesDown;
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	/**
	 * Moves the tiles of region from (in tiles) to region to, of the same size. The tiles that
	 * were in to and not in from take the cells that from leaves free, in row-major order, so
	 * regions apart swap and an overlapping straight shift rotates the tiles.
	 */
	public void swapTiles(Rectangle from, Rectangle to)
	{
		ArrayList<EditableTile> old = new ArrayList<EditableTile>(tiles);
		List<Integer> vacated = new ArrayList<Integer>();
		List<Integer> displaced = new ArrayList<Integer>();
		for (int y = 0; y < from.height; y++)
		{
			for (int x = 0; x < from.width; x++)
			{
				int src = (from.y + y) * framesAcross + from.x + x;
				int dst = (to.y + y) * framesAcross + to.x + x;
				tiles.set(dst, old.get(src));
				if (!to.contains(from.x + x, from.y + y))
				{
					vacated.add(src);
				}
				if (!from.contains(to.x + x, to.y + y))
				{
					displaced.add(dst);
				}
			}
		}
		for (int i = 0; i < vacated.size(); i++)
		{
			tiles.set(vacated.get(i), old.get(displaced.get(i)));
		}
		log.debug("Moved tiles " + from + " to " + to);
	}

	/**
	 * The image is written again from the tiles at the next save.
	 */
	public void markAsMustWrite()
	{
		mustWrite = true;
	}

	public boolean mustWrite()
	{
		return mustWrite;
	}

	/**
	 * Writes the tiles as one PNG image, empty cells transparent.
	 */
	public void writeImage(File f) throws IOException
	{
		BufferedImage img = new BufferedImage(framesAcross * tileWidth, framesDown * tileHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < tiles.size(); i++)
		{
			if (tiles.get(i) != null)
			{
				g.drawImage(tiles.get(i).getImage(), i % framesAcross * tileWidth, i / framesAcross * tileHeight, null);
			}
		}
		g.dispose();
		ImageIO.write(img, "png", f);
		mustWrite = false;
	}
}
