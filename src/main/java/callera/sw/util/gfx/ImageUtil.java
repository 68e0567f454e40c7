package callera.sw.util.gfx;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import callera.core.lib.Game;
import callera.sw.Session;
import callera.sw.util.Locations;

public final class ImageUtil
{
	private ImageUtil()
	{}

	private static final Logger log = Logger.getLogger(ImageUtil.class);

	public static enum ResizeMethod
	{
		NEAREST_NEIGHBOR(RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR),
		BILINEAR(RenderingHints.VALUE_INTERPOLATION_BILINEAR),
		BICUBIC(RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		private final Object hint;

		ResizeMethod(Object hint)
		{
			this.hint = hint;
		}
	}

	/**
	 * The image as an ARGB BufferedImage; a missing (null) image gives a 1x1 transparent one.
	 */
	public static BufferedImage getBufferedImage(Image img)
	{
		if (img == null)
		{
			return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
		if (img instanceof BufferedImage)
		{
			return (BufferedImage) img;
		}
		// ImageIcon waits until a toolkit image has loaded, so its size is known.
		img = new ImageIcon(img).getImage();
		BufferedImage b = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return b;
	}

	public static BufferedImage downsize(BufferedImage img, int width, int height)
	{
		return resize(img, width, height, ResizeMethod.BICUBIC);
	}

	private static BufferedImage resize(BufferedImage img, int width, int height, ResizeMethod method)
	{
		BufferedImage b = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, method.hint);
		g.drawImage(img, 0, 0, b.getWidth(), b.getHeight(), null);
		g.dispose();
		return b;
	}

	public static BufferedImage readRasterImage(File f) throws IOException
	{
		BufferedImage img = ImageIO.read(f);
		if (img == null)
		{
			throw new IOException("Not an image: " + f);
		}
		return img;
	}

	/**
	 * A blank image of the given size when the file can't be read.
	 */
	public static BufferedImage readRasterImageWithFallback(File f, int width, int height)
	{
		try
		{
			return readRasterImage(f);
		}
		catch (IOException e)
		{
			log.warn(e.getMessage());
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
	}

	public static BufferedImage copyBufferedImage(BufferedImage img)
	{
		if (img == null)
		{
			return null;
		}
		BufferedImage b = new BufferedImage(img.getColorModel(), img.copyData(null), img.isAlphaPremultiplied(), null);
		return b;
	}

	/**
	 * Scales an image made for one game scale to another, e.g. X1 to X2 doubles its size.
	 */
	public static BufferedImage rescaleImage(BufferedImage img, Game.Scale to, Game.Scale from, ResizeMethod method)
	{
		float factor = to.value / from.value;
		return resize(img, Math.round(img.getWidth() * factor), Math.round(img.getHeight() * factor), method);
	}

	/**
	 * Reads only the PNG's header; an unreadable file gives 0x0.
	 */
	public static Dimension readPNGImageSize(File f)
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(f))
		{
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers != null && readers.hasNext())
			{
				ImageReader reader = readers.next();
				try
				{
					reader.setInput(in);
					return new Dimension(reader.getWidth(0), reader.getHeight(0));
				}
				finally
				{
					reader.dispose();
				}
			}
		}
		catch (IOException e)
		{
			log.warn(f + ": " + e.getMessage());
		}
		return new Dimension(0, 0);
	}

	/**
	 * Makes PATH+SUFFIX.png for each target scale that has no file yet, from the source scale's
	 * image. The path is relative to the current game's folder.
	 */
	public static void rescaleSourceIfMissing(String pathWithoutExt, Game.Scale source, EnumSet<Game.Scale> targets)
	{
		String base = Locations.getCurrentGameLocation() + pathWithoutExt;
		BufferedImage src = null;

		for (Game.Scale target : targets)
		{
			File out = new File(base + target.getSuffix() + ".png");
			if (out.exists())
			{
				continue;
			}
			try
			{
				if (src == null)
				{
					src = readRasterImage(new File(base + source.getSuffix() + ".png"));
				}
				ImageIO.write(rescaleImage(src, target, source, Session.instance().getResizeMethod()), "png", out);
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
				return;
			}
		}
	}
}
