package misc.gfx;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Stand-in for an outside graphics library: draws an icon as if punched into the surface, a
 * light copy of its shape below and right of a darkened copy.
 */
public final class PunchIconFactory
{
	private PunchIconFactory()
	{}

	public static ImageIcon createPunchedIcon(Image img, int depth)
	{
		img = new ImageIcon(img).getImage();
		int w = Math.max(1, img.getWidth(null));
		int h = Math.max(1, img.getHeight(null));

		BufferedImage out = new BufferedImage(w + depth, h + depth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(silhouette(img, w, h, new Color(255, 255, 255, 90)), depth, depth, null);
		g.drawImage(silhouette(img, w, h, new Color(0, 0, 0, 160)), 0, 0, null);
		g.dispose();
		return new ImageIcon(out);
	}

	private static BufferedImage silhouette(Image img, int w, int h, Color c)
	{
		BufferedImage s = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = s.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.setComposite(AlphaComposite.SrcIn);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return s;
	}
}
