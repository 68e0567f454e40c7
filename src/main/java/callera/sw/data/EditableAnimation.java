package callera.sw.data;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.util.gfx.ImageUtil;

/**
 * An animation of an actor type: an image of frames in a grid, read row by row, and the
 * collision shapes of its frames.
 */
public class EditableAnimation
{
	private final String name;
	private final int across;
	private final int down;
	private final BufferedImage image;
	private final List<ShapeEntry> shapes = new ArrayList<ShapeEntry>();

	/**
	 * @param image all frames; null gives a blank image
	 */
	public EditableAnimation(String name, int across, int down, BufferedImage image)
	{
		this.name = name;
		this.across = Math.max(1, across);
		this.down = Math.max(1, down);
		this.image = ImageUtil.getBufferedImage(image);
	}

	public String getName()
	{
		return name;
	}

	public int getFramesAcross()
	{
		return across;
	}

	public int getFramesDown()
	{
		return down;
	}

	/**
	 * Frame 0.
	 */
	public BufferedImage getCurrentImage()
	{
		return image.getSubimage(0, 0, Math.max(1, image.getWidth() / across), Math.max(1, image.getHeight() / down));
	}

	public List<ShapeEntry> getShapes()
	{
		return shapes;
	}
}
