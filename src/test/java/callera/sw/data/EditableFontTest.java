/*
 * Tests fonts in a game folder: a prerendered font with its own image, and a custom font whose
 * face comes from a TrueType file in resources. One SW opens the game once for all tests, and
 * font(id) finds a font among the current game's resources by id. The tests check tree thumbnails,
 * the XML attributes after save and reload, settings parsed from the .fnt files, and the Hiero
 * text made at a scale. They also check copies, memory figures and the lists of files.
 */
package callera.sw.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.Game;
import callera.sw.SW;

class EditableFontTest
{
	/**
	 * A system TrueType font, copied into resources as dv.ttf for font 2.
	 */
	static final File TTF = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	@TempDir
	static Path dir;
	static SW sw;
	static File game;

	@BeforeAll
	static void openGame() throws Exception
	{
		// When the font file is absent, the assumption skips the whole class instead of failing
		// it.
		Assumptions.assumeTrue(TTF.isFile());
		System.setProperty("callera.home", dir.resolve("home").toString());
		game = dir.resolve("game").toFile();
		File res = new File(game, "resources");
		res.mkdirs();
		Files.writeString(new File(game, "game.xml").toPath(), "<game name=\"F\" width=\"9\" height=\"9\" scales=\"1,2\"><atlas id=\"0\" name=\"Main\"/></game>");
		// Font 1 is prerendered with an alphabet and offsets; font 2 has atlasID -3, which is
		// expected to read back as 0.
		Files.writeString(new File(game, "resources.xml").toPath(), "<resources>"
				+ "<font id=\"1\" name=\"Pixel\" desc=\"\" prerendered=\"true\" atlasID=\"5\" alphabet=\"AB\" offsets=\"0,8\" height=\"8\" rowHeight=\"9\" readable=\"true\" shared=\"true\" oid=\"12\"/>"
				+ "<font id=\"2\" name=\"Custom\" desc=\"\" atlasID=\"-3\"/></resources>");
		// Font 1: Serif, bold italic, digits, a size of 16.7 that reads as 16, red, and a gradient
		// color written without a leading #.
		Files.writeString(new File(res, "1.fnt").toPath(), "family=Serif\nsize=16.7\nstyle=Bold Italic\nchars=0-9\ncolor=#ff0000\ngradient.color=0000ff\n");
		// Font 2: the family names the dv.ttf file, so its face is CUSTOM, and chars xyz make a
		// custom set; stroke and shadow feed the outline and shadow effects of the Hiero text.
		Files.writeString(new File(res, "2.fnt").toPath(), "family=dv.ttf\nsize=21\nstyle=italic\nchars=xyz\nstroke.size=2\nstroke.color=00ff00\nshadow.x=2\nshadow.y=3\nshadow.blur=5\n");
		// A blank 20x10 image serves as font 1's page; its width is checked after reload and
		// doubled in the X2 copy.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB), "png", new File(res, "1.png"));
		Files.copy(TTF.toPath(), new File(res, "dv.ttf").toPath());
		sw = new SW();
		sw.openGame(game);
	}

	static EditableFont font(int id)
	{
		// Reads Game.getGame on each call, so after loadGame the result comes from whichever game
		// is current.
		return (EditableFont) Game.getGame().getResources().stream().filter(r -> r.getID() == id).findFirst().get();
	}

	@Test
	void fontsAreListedWithThumbnailsAndSavedBack() throws Exception
	{
		JTree tree = sw.getResourceTree();
		TreeNode fonts = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertEquals("Fonts", fonts.toString());
		assertEquals(2, fonts.getChildCount());
		for (int i = 0; i < 2; i++)
		{
			// Renders tree row i + 1 and expects an icon wider than 1 pixel as each font's
			// thumbnail.
			JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, fonts.getChildAt(i), false, false, true, i + 1, false);
			assertTrue(label.getIcon().getIconWidth() > 1);
		}

		Game.getGame().save();
		// Reloads from disk so the getters below see what save wrote.
		Game.loadGame(game);
		EditableFont pixel = font(1);
		// The online ID 12 comes from the oid attribute; atlasID 5 is expected back as 0.
		assertEquals(List.of("AB", "0,8", 8, 9, true, true, 12, 0, true), List.of(pixel.getAlphabet(), pixel.getOffsets(), pixel.getHeight(),
				pixel.getRowHeight(), pixel.isReadable(), pixel.isShared(), pixel.getOnlineID(), pixel.getAtlasID(), pixel.isPrerendered()));
		assertEquals(20, pixel.getImage().getWidth());
		assertEquals(0, font(2).getAtlasID());
		assertFalse(font(2).isPrerendered());
	}

	@Test
	void settingsAndHieroConfig()
	{
		EditableFont pixel = font(1);
		assertEquals(List.of(EditableFont.Face.SERIF, EditableFont.Style.BOTH, EditableFont.Charset.DIGITS, 16, Color.RED, Color.BLUE),
				List.of(pixel.getFace(), pixel.getStyle(), pixel.getSet(), pixel.getSize(), pixel.getColor(), pixel.getGradientColor()));
		EditableFont custom = font(2);
		assertEquals(List.of(EditableFont.Face.CUSTOM, EditableFont.Style.ITALIC, EditableFont.Charset.CUSTOM, 21f),
				List.of(custom.getFace(), custom.getStyle(), custom.getSet(), custom.getFont().getSize2D()));

		// At scale 2, size 21 doubles to 42 and stroke size 2 to outline width 4, while shadow
		// blur 5 stays 5 passes; the pad and page width values are those this scale gives.
		String big = custom.toHiero(2f);
		for (String line : new String[] {"font.size=42", "font.italic=true", "pad.top=14", "pad.right=18", "glyph.page.width=2048",
				"ShadowEffect", "effect.Blur passes=5", "ColorEffect", "OutlineEffect\neffect.Color=00ff00\neffect.Width=4"})
		{
			assertTrue(big.contains(line), line);
		}
		// At scale 0.5, size 16 halves to 8 and the page width is 1024; font 1 has no stroke or
		// shadow, so only the gradient from red to blue appears.
		String small = pixel.toHiero(0.5f);
		assertTrue(small.contains("font.size=8\nfont.bold=true"));
		assertTrue(small.contains("glyph.page.width=1024"));
		assertTrue(small.contains("GradientEffect\neffect.Top color=ff0000\neffect.Bottom color=0000ff"));
		assertFalse(small.contains("ShadowEffect") || small.contains("OutlineEffect"));
	}

	@Test
	void copyMemoryAndFiles()
	{
		EditableFont pixel = font(1);
		EditableFont copy = pixel.copy();
		assertEquals("AB", copy.getAlphabet());
		// The copy has its own image object, and its X2 image is 40 wide, twice the 20 pixel
		// source.
		assertNotSame(pixel.getImage(), copy.getImage());
		assertEquals(40, copy.getScaledImages().get(Game.Scale.X2).getWidth());
		// One figure per scale: 800 is 20x10 pixels at 4 bytes each, and the others are 800 times
		// 2.25, 4, 9 and 16, the squares of 1.5, 2, 3 and 4.
		assertArrayEquals(new long[] {800, 1800, 3200, 7200, 12800}, pixel.getMemoryUsage(false));

		String res = game.getPath() + File.separator + "resources" + File.separator;
		// The prerendered font lists its png and fnt at 1x and @2x; font 2 is not prerendered and
		// lists only fnt files. The @2x names follow from scales 1 and 2.
		assertEquals(List.of(new File(res + "1.png"), new File(res + "1.fnt"), new File(res + "1@2x.png"), new File(res + "1@2x.fnt")), pixel.listFiles());
		assertEquals(List.of(new File(res + "2.fnt"), new File(res + "2@2x.fnt")), font(2).listFiles());
	}
}
