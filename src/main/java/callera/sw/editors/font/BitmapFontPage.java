package callera.sw.editors.font;

import java.awt.image.BufferedImage;

import callera.sw.data.EditableFont;
import callera.sw.util.gfx.ImageUtil;

/**
 * The page of a prerendered (bitmap) font.
 */
public final class BitmapFontPage
{
	private static final int THUMBNAIL_SIZE = 32;

	private BitmapFontPage()
	{}

	/**
	 * The font's image scaled down to fit THUMBNAIL_SIZE, keeping its proportions.
	 */
	public static BufferedImage generateThumbnail(EditableFont font)
	{
		BufferedImage img = font.getImage();
		float factor = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(img.getWidth(), img.getHeight()));
		return ImageUtil.downsize(img, Math.round(img.getWidth() * factor), Math.round(img.getHeight() * factor));
	}
}
