/*
 * Creates the application's shared fonts once and returns them through getters. The constructor
 * chooses each font from installed families, bundled TrueType resources read through Loader, the
 * session's block-font setting or the operating system. Static helpers load a resource font with a
 * named fallback, and restyle every Swing UI default font plus an existing component tree at
 * runtime. Construction reads Session.BLOCK_FONT, so Session.instance() must be usable by then.
 */
package callera.sw.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import callera.sw.Session;

/**
 * Centralizes font creation/access.
 * Some fonts are loaded from resources.
 */
 //Note: Font is immutable, so once created, fonts can be shared safely.
public final class Fonts
{
	private final Font nevisFont;
	private final Font blockFont; //Font for entire block
	private final Font blockFieldFont; //Font used only for TextFields in blocks. 
	private final Font unicodeFont;
	
	private final Font toolbarFont;
	private final Font boldFont;
	private final Font smallBoldFont;
	private final Font titleBoldFont;
	private final Font buttonFont;
	private final Font monospaceFont;
	
	private final Font neutonFont;
	private final Font veraFont; 
	private final Font veraMonoFont; 
	
	public static Font createFontFromResource(String url) throws IOException, FontFormatException
	{
		// Loader throws IOException when the resource is missing, and try-with-resources closes
		// the stream once the font has been read.
		try(InputStream is = Loader.getResourceAsStream(url))
		{
			// Font.createFont yields a 1-point plain font, so callers derive the size they need.
			return Font.createFont(Font.TRUETYPE_FONT, is);
		}
	}
	
	public static Font createFontFromResource(String url, int fontSize, String fallbackFontName)
	{
		try
		{
			// For example, a fontSize of 10 turns the 1-point resource font into a 10-point one.
			return createFontFromResource(url).deriveFont((float) fontSize);
		}
		catch (IOException | FontFormatException e)
		{
			// A missing resource or unreadable font data falls back to the named font, plain, at
			// the requested size, so these failures never reach the caller.
			return new Font(fallbackFontName, Font.PLAIN, fontSize);
		}
	}
	
	/**Sets all UI default fonts and the fonts of the given container's components.
	 * @param selFont the font name to use
	 * @param fontSize small=10, medium=11, large=12; negative keeps each default's size
	 * @param c include any component that you want changed at runtime e.g. the current project that is viewed. 
	 */
	public static void setUIDefaultFonts(String selFont, int fontSize, Container c)
	{
		UIDefaults uiDefaults = UIManager.getDefaults();
		for (Enumeration<Object> e = uiDefaults.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			// Keys are matched by suffix without regard to case, so "Label.font" is selected
			// because it becomes "LABEL.FONT".
			if (key.toString().toUpperCase(Locale.ENGLISH).endsWith("FONT"))
			{
				Font fnt = (Font) uiDefaults.get(key);
				// A negative fontSize keeps each entry's own size: with -1, a 12-point default
				// stays 12 and only the family changes.
				int size = (fontSize < 0 ? fnt.getSize() : fontSize);
				Font newFont = new Font(selFont, fnt.getStyle(), size);
				uiDefaults.put(key, newFont);
			}
		}
		// Components that already exist keep the fonts they were given, so the supplied
		// container's tree is updated directly.
		setFontRecursive(selFont, fontSize, c);
	}
	
	private static void setFontRecursive(String fontName, int fontSize, final Container c)
	{
		final Component[] children = c.getComponents();
		if (children != null && children.length > 0)
		{
			for (int i = 0; i < children.length; i++)
			{
				final Font fnt = children[i].getFont();
				// A child with a null font is skipped together with its whole subtree, because the
				// recursion sits inside this check.
				if (fnt != null)
				{
					final int size = (fontSize < 0 ? fnt.getSize() : fontSize);
					children[i].setFont(new Font(fontName, fnt.getStyle(), size));
					if (children[i] instanceof Container)
					{
						// Each nested container is handled with the same name and size rule, so
						// the change reaches every level of the tree.
						setFontRecursive(fontName, fontSize, (Container) children[i]);
					}
				}
			}
		}
	}

	public Fonts()
	{
		GraphicsEnvironment ge;
		
		ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		List<String> fontFamilies = Arrays.asList(ge.getAvailableFontFamilyNames());
			
		// Block text fields try Arial Unicode MS, then Arial Unicode, then installed DejaVu Sans
		// Mono, then the bundled DejaVuSansMono.ttf, then Monospaced, all at 10 points.
		if (fontFamilies.contains("Arial Unicode MS"))
		{
			blockFieldFont = new Font("Arial Unicode MS", Font.PLAIN, 10);
		}
		else if (fontFamilies.contains("Arial Unicode"))
		{
			blockFieldFont = new Font("Arial Unicode", Font.PLAIN, 10);
		}
		else
		{
			if (fontFamilies.contains("DejaVu Sans Mono"))
			{
				blockFieldFont = new Font("DejaVu Sans Mono", Font.PLAIN, 10);
			}
			else
			{
				blockFieldFont = createFontFromResource("res/fonts/DejaVuSansMono.ttf", 10, "Monospaced");
			}
		}
		
		// Same order as the block field font, except it uses the proportional DejaVu Sans and the
		// bundled DejaVuSans.ttf, with SansSerif as the last choice.
		if (fontFamilies.contains("Arial Unicode MS"))
		{
			unicodeFont = new Font("Arial Unicode MS", Font.PLAIN, 10);
		}
		else if (fontFamilies.contains("Arial Unicode"))
		{
			unicodeFont = new Font("Arial Unicode", Font.PLAIN, 10);
		}
		else
		{
			if (fontFamilies.contains("DejaVu Sans"))
			{
				unicodeFont = new Font("DejaVu Sans", Font.PLAIN, 10);
			}
			else
			{
				unicodeFont = createFontFromResource("res/fonts/DejaVuSans.ttf", 10, "SansSerif");
			}
		}
		this.nevisFont = createFontFromResource("res/fonts/nevis.ttf", 10, "SansSerif");
		String customBlockFont = Session.instance().fetchString(Session.BLOCK_FONT);
		// An empty setting selects the bundled unicode.ttf. Otherwise Font.decode parses the
		// "name-style-size" form, so "Arial-BOLD-12" gives bold 12-point Arial.
		if (!customBlockFont.isEmpty())
		{
			this.blockFont = Font.decode(customBlockFont);
		}
		else
		{
			this.blockFont = createFontFromResource("res/fonts/unicode.ttf", 10, "SansSerif");
		}
				
		// Family depends on the operating system. Sizes are the same everywhere: toolbar 11 plain,
		// bold 11, small bold 10, title bold 14, button bold 11.
		if (Util.isWindows())
		{
			this.toolbarFont = new Font("Tahoma", Font.PLAIN, 11);
			this.boldFont = new Font("Tahoma", Font.BOLD, 11);
			this.smallBoldFont = new Font("Tahoma", Font.BOLD, 10);
			this.titleBoldFont = new Font("Tahoma", Font.BOLD, 14);
			this.buttonFont = new Font("Arial", Font.BOLD, 11);
		}
		else if (Util.isMacOSX())
		{
			this.toolbarFont = new Font("Lucida Grande", Font.PLAIN, 11);
			this.boldFont = new Font("Lucida Grande", Font.BOLD, 11);
			this.smallBoldFont = new Font("Lucida Grande", Font.BOLD, 10);
			this.titleBoldFont = new Font("Lucida Grande", Font.BOLD, 14);
			this.buttonFont = new Font("Lucida Grande", Font.BOLD, 11);
		}
		else
		{
			this.toolbarFont = new Font("DejaVu Sans", Font.PLAIN, 11);
			this.boldFont = new Font("DejaVu Sans", Font.BOLD, 11);
			this.smallBoldFont = new Font("DejaVu Sans", Font.BOLD, 10);
			this.titleBoldFont = new Font("DejaVu Sans", Font.BOLD, 14);
			this.buttonFont = new Font("DejaVu Sans", Font.BOLD, 11);
		}
		
		// Courier New is requested on every system. Java substitutes its Dialog font where that
		// family is absent.
		this.monospaceFont = new Font("Courier New", Font.PLAIN, 12);
		this.neutonFont = createFontFromResource("res/fonts/Neuton.ttf", 10, "Serif");
		this.veraFont = createFontFromResource("res/fonts/Vera.ttf", 10, "SansSerif");
		this.veraMonoFont = createFontFromResource("res/fonts/VeraMono.ttf", 10, "Monospaced");
	}
	
	public Font getNormalFont()
	{
		// Derived from the current Button.font on each call, so it follows later setUIDefaultFonts
		// changes and is always bold at 11 points.
		return UIManager.getFont("Button.font").deriveFont(Font.BOLD, 11f);
	}
	
	public Font getPlainFont()
	{
		// Returned as stored in UIManager, so its family and size reflect the latest
		// setUIDefaultFonts call.
		return UIManager.getFont("Label.font");
	}
	
	public Font getNevisFont()
	{
		return nevisFont;
	}
	
	public Font getBlockFont()
	{
		return blockFont;
	}
	
	public Font getBlockFieldFont()
	{
		return blockFieldFont;
	}
	
	public Font getUnicodeFont()
	{
		return unicodeFont;
	}
	
	public Font getToolbarFont()
	{
		return toolbarFont;
	}
	
	public Font getBoldFont()
	{
		return boldFont;
	}
	
	public Font getSmallBoldFont()
	{
		return smallBoldFont;
	}
	
	public Font getTitleBoldFont()
	{
		return titleBoldFont;
	}
	
	public Font getButtonFont()
	{
		return buttonFont;
	}
	
	public Font getMonospaceFont()
	{
		return monospaceFont;
	}
	
	public Font getNeutonFont()
	{
		return neutonFont;
	}
	
	public Font getVeraFont()
	{
		return veraFont;
	}
	
	public Font getVeraMonoFont()
	{
		return veraMonoFont;
	}
}
