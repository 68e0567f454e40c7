/*
 * Holds a tile's image as given; empty tileset cells are null entries, not tiles.
 */
package callera.sw.data;

import java.awt.image.BufferedImage;

/**
 * One cell of a tileset.
 */
public class EditableTile
{
	private final BufferedImage image;

	public EditableTile(BufferedImage image)
	{
		this.image = image;
	}

	public BufferedImage getImage()
	{
		return image;
	}
}
