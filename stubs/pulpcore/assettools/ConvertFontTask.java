package pulpcore.assettools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Stand-in for an outside asset tool's font converter: renders a preview of a font definition
 * file (family, size, style and colour from the file) showing a sample of its characters. A family
 * that names a file beside the definition is loaded from that file.
 */
public class ConvertFontTask
{
	private static final String SAMPLE = "AaBbCc123";

	private final File fnt;

	public ConvertFontTask(String fntPath)
	{
		fnt = new File(fntPath);
	}

	public Image getFontPreviewImage()
	{
		CoreProperties props = new CoreProperties();
		try (InputStream in = new FileInputStream(fnt))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			// An unreadable definition is previewed with the defaults.
		}

		String style = props.getProperty("style", "plain").toLowerCase(Locale.ENGLISH);
		int awtStyle = (style.contains("bold") ? Font.BOLD : 0) | (style.contains("italic") ? Font.ITALIC : 0);
		float size = props.getFloatProperty("size", 16f);
		String family = props.getListProperty("family", "dialog")[0];
		Font font = new Font(family, awtStyle, Math.round(size));
		File custom = new File(fnt.getParentFile(), family);
		if (custom.isFile())
		{
			try
			{
				font = Font.createFont(Font.TRUETYPE_FONT, custom).deriveFont(awtStyle, size);
			}
			catch (IOException | FontFormatException e)
			{
				// Previewed in the default family.
			}
		}

		String sample = props.getProperty("alphabet", "");
		sample = sample.isEmpty() ? SAMPLE : sample.substring(0, Math.min(sample.length(), SAMPLE.length()));

		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics m = scratch.createGraphics().getFontMetrics(font);
		BufferedImage img = new BufferedImage(Math.max(1, m.stringWidth(sample)), Math.max(1, m.getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(props.getColorProperty("color", Color.BLACK));
		g.drawString(sample, 0, m.getAscent());
		g.dispose();
		return img;
	}
}
