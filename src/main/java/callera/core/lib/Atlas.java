package callera.core.lib;

import java.awt.Dimension;
import java.io.File;

import org.apache.log4j.Logger;

import callera.sw.util.Locations;
import callera.sw.util.gfx.ImageUtil;

/**
 * A group of graphic resources that the game loads together.
 */
public class Atlas
{
	private static final Logger log = Logger.getLogger(Atlas.class);

	private final int id;
	private final String name;

	public Atlas(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Memory of a resource's images, one figure per Game.Scale: bytes on disk, or four bytes a
	 * pixel in memory.
	 * @param ids frame indices of the images, resources/ID-FRAME.png; -1 is the image resources/ID.png
	 * @param withConfig also count the .fnt file next to each image (on disk only)
	 */
	public static long[] loadMemory(int resourceID, int[] ids, boolean onDisk, boolean withConfig)
	{
		long[] memory = new long[Game.Scale.values().length];
		String root = Locations.getCurrentGameLocation() + "resources" + File.separator;

		for (Game.Scale scale : Game.Scale.values())
		{
			for (int frame : ids)
			{
				String base = root + resourceID + (frame < 0 ? "" : "-" + frame) + scale.getSuffix();
				File png = new File(base + ".png");

				if (onDisk)
				{
					memory[scale.ordinal()] += png.length() + (withConfig ? new File(base + ".fnt").length() : 0);
				}
				else if (png.exists())
				{
					Dimension d = ImageUtil.readPNGImageSize(png);
					memory[scale.ordinal()] += (long) d.width * d.height * 4;
				}
			}
		}

		return memory;
	}

	/**
	 * Called when a resource of this atlas changes its memory figures.
	 */
	public void memoryUsageUpdated()
	{
		log.debug("Memory usage of atlas " + id + " changed.");
	}
}
