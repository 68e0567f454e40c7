package callera.sw.data;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import pulpcore.assettools.ConvertFontTask;
import pulpcore.assettools.CoreProperties;

import callera.core.api.Reference;
import callera.core.lib.AbstractResource;
import callera.core.lib.Atlas;
import callera.core.lib.Game;
import callera.core.lib.GraphicResource;
import callera.core.lib.Resource;
import callera.core.lib.io.IOHelper;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.editors.font.BitmapFontPage;
import callera.sw.util.Locations;
import callera.sw.util.gfx.ImageUtil;

/**
 * A font created in Callera using the font editor, as opposed to existing on the
 * filesystem already.
 */
public final class EditableFont extends Resource implements GraphicResource
{
	private static final Logger log = Logger.getLogger(EditableFont.class);

	/**
	 * The ID of the atlas in which the font data is stored.
	 */
	private int atlasID;
	private long[] atlasMemory;

	/**
	 * The text which describes how to create the font; can be used elsewhere
	 * in the UI, beyond just being loaded like other properties.
	 */
	private String text;

	//things that could be saved in the configuration.

	public static final String PATTERN_NUMBERS = "0-9";
	public static final String PATTERN_LETTERS = "A-z";
	public static final String PATTERN_ALL = "all";
	public static final String PATTERN_SIMPLE = "simple";
	public static final String PATTERN_CUSTOM = "custom";

	public static enum Charset
	{
		/** All latin characters available, including extended character set. */
		ALL,
		/** All lower ascii characters, no accented or international characters. */
		CHARS,
		/** Only 0-9. */
		DIGITS,
		/** Only a few chars available. */
		SIMPLE,
		/** User has entered customized alphabet. */
		CUSTOM
	};

	public static enum Style
	{
		NORMAL, BOLD, ITALIC, BOTH
	};

	public static enum Face
	{
		SERIF, SANS, MONO, CUSTOM
	}

	public static enum SpaceType
	{
		NORMAL, MONO, MONODIGITS
	}

	private Charset set;
	private Style style;
	private Face face;

	private Font font;
	private File file;

	private int size;

	private Color color;
	private Color gradientColor;
	private int gradientOffset;
	private boolean smoothing;

	private Color strokeColor;
	private int strokeSize;

	private Color shadowColor;
	private int shadowBlur;
	private int shadowX;
	private int shadowY;

	private boolean readable;

	/**
	 * A value that tells Callera whether the font data needs to be written from scratch when saving.
	 */
	private boolean mustWriteToCache;

	/**
	 * A value that tells Callera whether the .sep XML file for the font needs to be written from
	 * scratch when saving. (i.e. has any type of data in the configuration changed that would alter
	 * the file)
	 */
	private boolean mustWriteToDisk;

	/**
	 * A value that tells Callera whether the the XML/text data for this font needs to be syncronized
	 * from its disk file to Callera's memory store (to prevent blanks being written out or letters
	 * being overwritten). Also tells us not to rewrite the Hiero .fnt file if no attributes were changed.
	 */
	private boolean mustWriteXMLToDisk;

	/**
	 * A string containing all of the characters requested for export. Only known after creation.
	 */
	private String alphabet;

	/**
	 * A string describing the offsets of the other characters in the image. Only known after created.
	 */
	private String offsets;

	private int height;

	/**
	 * As with other properties, only known after image has been created or formatted into asset module.
	 * Has to do with the maximum height of any row in the image, not the image itself.
	 */
	private int rowHeight;

	private String customAlphabet;

	/**
	 * Whether the font is stored as a prerendered .png image alongside its .fnt file.
	 */
	private boolean isPrerendered;

	private BufferedImage image;
	private EnumMap<Game.Scale, BufferedImage> images;
	private EnumMap<Game.Scale, String> configs;

	/**
	 * Stores the font file
	 */
	private String xml;

	private boolean imagesLoaded = false;
	private boolean scaledImagesLoaded = false;

    /**
     * Creates a new font (yet not persisted).
     */
	public EditableFont(String text, String name, String desc, boolean shared, int onlineID, int atlasID, Reference r)
	{
		super(name, desc, r);

		this.text = text;

		//Parsed the text that was just used to define settings
		set = Charset.ALL;
		parseText();

		this.shared = shared;
		this.onlineID = onlineID;
		this.atlasID = atlasID;
		// Assigned directly rather than through setImage, so imagesLoaded stays false and a
		// prerendered font still loads its PNG over this placeholder in loadImages.
		image = new BufferedImage(120,90,BufferedImage.TYPE_INT_ARGB);
	}

	public String getAlphabet()
	{
		return alphabet;
	}

	public void setAlphabet(String alphabet)
	{
		this.alphabet = alphabet;
	}

	public String getCustomAlphabet()
	{
		return customAlphabet;
	}

	/**
	 * Sorts by character value and drops duplicates and characters the current font cannot draw,
	 * so "cbaab" becomes "abc". Needs font to be set; parseText leaves it null when a custom font
	 * fails to load.
	 */
	public String sortPurgeDuplicatesAndNonDisplayables(String alphabet)
	{
		Set<Integer> characters = new TreeSet<Integer>();

		for (int i = 0; i < alphabet.length(); i++)
		{
			char ch = alphabet.charAt(i);
			characters.add((int) ch);
		}

		StringBuilder legalChars = new StringBuilder();

		for (int i : characters)
		{
			if (font.canDisplay(i))
				legalChars.append(Character.toChars(i)[0]);
		}

		return legalChars.toString();
	}

	public void setCustomAlphabet(String alphabet)
	{
		customAlphabet = sortPurgeDuplicatesAndNonDisplayables(alphabet);
	}

	public String getOffsets()
	{
		return offsets;
	}

	public void setOffsets(String offsets)
	{
		this.offsets = offsets;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getRowHeight()
	{
		return rowHeight;
	}

	public void setRowHeight(int height)
	{
		rowHeight = height;
	}

	private void parseText()
	{
		CoreProperties props = new CoreProperties();

		try
		{
			props.load(new ByteArrayInputStream(text.getBytes()));
		}

		catch(IOException e)
		{
			log.error(e.getMessage(), e);
			return;
		}

		customAlphabet = props.getProperty("alphabet");

		// A missing or empty "chars" value means ALL, and any unrecognised value is treated as
		// CUSTOM.
		String sets = props.getProperty("chars", "");
		if (sets.equals(PATTERN_NUMBERS))
			set = Charset.DIGITS;
		else if(sets.equals(PATTERN_LETTERS))
			set = Charset.CHARS;
		else if(sets.equals(PATTERN_ALL) || sets.isEmpty())
			set = Charset.ALL;
		else if(sets.equals(PATTERN_SIMPLE))
			set = Charset.SIMPLE;
		else
			set = Charset.CUSTOM;

		// Fractional sizes are truncated: 16.7 becomes 16.
		size = (int) props.getFloatProperty("size", 16f);

		// Only the first family in the list is used.
		String f = props.getListProperty("family", "dialog")[0];

		//Hard-code to a string name for the Sans serif font, because:
		//-We know it's available (again, no dependency on Font.SANS_SERIF).
		//-Will recognize the ingame value correctly (only one way in which a resource name
		// maps to an asset name) -- I am not sure if SANS_SERIF.toString() would be
		// "sansserif", or "dialog.plain", or what...
		if(f.equalsIgnoreCase("Serif"))
		{
			face = Face.SERIF;
			font = SW.get().getFonts().getNeutonFont();
		}

		else if(f.equalsIgnoreCase("SansSerif"))
		{
			face = Face.SANS;
			font = SW.get().getFonts().getVeraFont();
		}

		else if(f.equalsIgnoreCase("Monospaced"))
		{
			face = Face.MONO;
			font = SW.get().getFonts().getVeraMonoFont();
		}

		else if(f.equalsIgnoreCase("Dialog"))
		{
			// Dialog, the default family, is treated as the sans face.
			face = Face.SANS;
			font = SW.get().getFonts().getVeraFont();
		}

		else
		{
			face = Face.CUSTOM;

			// A custom family names a font file under resources. If it cannot be read, font is
			// left unchanged and the error is only logged.
			String url = "resources/" + f;

			file = new File(Locations.getResourceLocation(Game.getGame(), f, "", false, false));

			try (InputStream is = IOHelper.getResourceAsStream(url))
			{
				font = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont((float) size);
			}

			catch(IOException | FontFormatException e)
			{
				log.error("Could not load font: " + f, e);
			}
		}

		style = Style.NORMAL;

		// Lower-casing with a fixed English locale keeps "ITALIC" matching under locales with
		// other case rules, such as Turkish. Matching is by substring, so "bold italic" and
		// "bolditalic" both give BOTH.
		String styleString = props.getProperty("style", "plain").toLowerCase(Locale.ENGLISH);
		if (styleString.contains("bold") && styleString.contains("italic"))
		{
			style = Style.BOTH;
		}
		else
		{
			if (styleString.contains("bold"))
				style = Style.BOLD;
			else if (styleString.contains("italic"))
				style = Style.ITALIC;
		}

		strokeColor = props.getColorProperty("stroke.color", null);
		color = props.getColorProperty("color", Color.BLACK);
		gradientColor = props.getColorProperty("gradient.color", null);
		gradientOffset = (int) props.getFloatProperty("gradient.offset", 0f);

		strokeSize = (int) props.getFloatProperty("stroke.size", 0f);

		shadowX = (int) props.getFloatProperty("shadow.x", 0f);
		shadowY = (int) props.getFloatProperty("shadow.y", 0f);
		shadowColor = props.getColorProperty("shadow.color", null);
		shadowBlur = props.getIntProperty("shadow.blur", 0);

		// Only the exact string "true" enables smoothing, and a missing key enables it.
		smoothing = props.getProperty("antialias", "true").equals("true");
	}

	public EditableFont copy()
	{
		// The new font re-parses text, so size, colors, style and charset come from text, not from
		// values changed here through setters.
		EditableFont f = new EditableFont(text, getName(), getDescription(), shared, onlineID, atlasID, getReferenceCopy());
		f.setReference(getReferenceCopy());
		f.setName(getName());
		f.setAlphabet(getAlphabet());
		f.setOffsets(getOffsets());
		f.setPrerendered(isPrerendered());
		f.setXML(getXML());
		f.setImage(ImageUtil.copyBufferedImage(getImage()));
		f.setReadable(isReadable());

		if(isPrerendered())
		{
			EnumMap<Game.Scale, BufferedImage> tempImgs = new EnumMap<Game.Scale, BufferedImage>(Game.Scale.class);

			for (Game.Scale scale : Game.getGame().projectScales.getEnabledScales())
			{
				// Scaled images derive from the copied 1x image. The same map is passed each time,
				// so it ends up holding every enabled scale.
				BufferedImage scaledImage = ImageUtil.rescaleImage(f.getImage(), scale, Game.Scale.X1, Session.instance().getResizeMethod());
				tempImgs.put(scale, scaledImage);
				f.setScaledImages(tempImgs);
			}
		}

		return f;
	}

	@Override
	public void setTo(AbstractResource r)
	{
		// Only the reference, name and shared flag are taken over; font settings and images stay
		// as they are.
		EditableFont f = (EditableFont) r;
		this.setReference(f.getReferenceCopy());
		setName(f.getName());

		shared = f.shared;
	}

	public BufferedImage generateThumbnail()
	{
		BufferedImage img = null;

		if(isPrerendered)
		{
			// Images are loaded just for the thumbnail and unloaded again only if they were not
			// loaded before, leaving the caller's state unchanged.
			boolean unload = !imagesLoaded;
			if(!imagesLoaded)
				loadImages();
			img = BitmapFontPage.generateThumbnail(this);
			if(unload)
				unloadImages();
		}

		else
		{
			String src = Locations.getResourceLocation(Game.getGame(), this, ".fnt", false, false);
			img = ImageUtil.getBufferedImage(new ConvertFontTask(src).getFontPreviewImage());
		}

		return img;
	}

	public Charset getSet()
	{
		return set;
	}

	public void setSet(Charset set)
	{
		this.set = set;
	}

	public Style getStyle()
	{
		return style;
	}

	public void setStyle(Style style)
	{
		this.style = style;
	}

	public Face getFace()
	{
		return face;
	}

	public void setFace(Face face)
	{
		this.face = face;
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public void setFontFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getGradientColor()
	{
		return gradientColor;
	}

	public void setGradientColor(Color gradientColor)
	{
		this.gradientColor = gradientColor;
	}

	public int getGradientOffset()
	{
		return gradientOffset;
	}

	public void setGradientOffset(int gradientOffset)
	{
		this.gradientOffset = gradientOffset;
	}

	public boolean isSmoothing()
	{
		return smoothing;
	}

	public void setSmoothing(boolean smoothing)
	{
		this.smoothing = smoothing;
	}

	public Color getStrokeColor()
	{
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor)
	{
		this.strokeColor = strokeColor;
	}

	public int getStrokeSize()
	{
		return strokeSize;
	}

	public void setStrokeSize(int strokeSize)
	{
		this.strokeSize = strokeSize;
	}

	public Color getShadowColor()
	{
		return shadowColor;
	}

	public void setShadowColor(Color shadowColor)
	{
		this.shadowColor = shadowColor;
	}

	public int getShadowBlur()
	{
		return shadowBlur;
	}

	public void setShadowBlur(int shadowBlur)
	{
		this.shadowBlur = shadowBlur;
	}

	public int getShadowX()
	{
		return shadowX;
	}

	public void setShadowX(int shadowX)
	{
		this.shadowX = shadowX;
	}

	public int getShadowY()
	{
		return shadowY;
	}

	public void setShadowY(int shadowY)
	{
		this.shadowY = shadowY;
	}

	public boolean isReadable()
	{
		return readable;
	}

	public void setReadable(boolean value)
	{
		readable = value;
	}

    public String toHiero(float scale)
    {
    	//Output text is similar to AngelCode and Hiero configs, named as specified by
    	//the Slick renderer.
    	//The one exception is the pad, since this comes from a feature in Hiero that
    	//we have to calculate.
    	//The general settings are converted directly, and the effects are added based
    	//on what effects have been enabled by the user.

		log.debug("Converting font at scale: " + scale);

    	String out = "";
    	// Sizes are truncated after scaling: size 15 at scale 1.5 gives 22.
    	out += "font.size=" + (int)(scale * getSize()) + "\n";
    	out += "font.bold=" + (getStyle() == EditableFont.Style.BOLD || getStyle() == EditableFont.Style.BOTH) + "\n";
    	out += "font.italic=" + (getStyle() == EditableFont.Style.ITALIC || getStyle() == EditableFont.Style.BOTH) + "\n";

    	//Padding leaves room for the stroke, shadow offset and blur.
    	int strokeVal = (int)(getStrokeSize() * scale);
    	int shadowXVal = (int)(getShadowX() * scale);
    	int shadowYVal = (int)(getShadowY() * scale);

		int blurRightVal = (int)(getShadowBlur() * scale);
		int blurLeftVal = (int)(getShadowBlur() * scale * .8);
		int blurTopVal = (int)(getShadowBlur() * scale * .8);
		int blurBottomVal = (int)(getShadowBlur() * scale);

    	// Padding example at scale 2 with stroke 1, shadow offset (2, 3) and blur 5: top 2+8+2=12,
    	// right 2+4+10=16, bottom 2+6+10=18, left 2+8=10. Left and top take 80% of the blur, and
    	// top adds one pixel per whole unit of scale.
    	out += "pad.top=" + (strokeVal + blurTopVal + (int)scale) + "\n";
	    out += "pad.right=" + (strokeVal + shadowXVal + blurRightVal) + "\n";
    	out += "pad.bottom=" + (strokeVal + shadowYVal + blurBottomVal) + "\n";
    	out += "pad.left=" + (strokeVal + blurLeftVal) + "\n";

    	out += "pad.advance.x=1\n";

    	int pageSize = 1024;
    	// The page only grows above scale 1: scale 2 gives 2048, while scale 0.5 keeps 1024.
    	int scaledPageSize = (int)(pageSize * scale);

    	//Look at the asset config, and scale up only if > 1.0
    	if(scale > 1.0)
    	{
    		out += "glyph.page.width=" + scaledPageSize + "\n";
    		out += "glyph.page.height=" + scaledPageSize + "\n";
    	}

    	else
    	{
    		out += "glyph.page.width=" + pageSize + "\n";
    		out += "glyph.page.height=" + pageSize + "\n";
    	}

    	//Add on shadow effect
    	if(getShadowBlur() > 0 || getShadowX() > 0 || getShadowY() > 0)
    	{
    		out += "effect.class=org.newdawn.slick.font.effects.ShadowEffect\n";
    		out += "effect.Color=" + toHex(getShadowColor()) + "\n";
    		out += "effect.Opacity=1.0\n";
    		out += "effect.X distance=" + (int)(scale * getShadowX()) + "\n";
    		out += "effect.Y distance=" + (int)(scale * getShadowY()) + "\n";
    		out += "effect.Blur kernel size=" + (int)(scale * getShadowBlur()) + "\n";
    		// Passes use the raw blur value, unscaled, unlike the kernel size above.
    		out += "effect.Blur passes=" + getShadowBlur() + "\n";
    	}

    	//Add on gradient or flat color
    	if(getGradientColor() == null)
    	{
			out += "effect.class=org.newdawn.slick.font.effects.ColorEffect\n";
			out += "effect.Color=" + toHex(getColor()) + "\n";
    	}

    	else
    	{
    		out += "effect.class=org.newdawn.slick.font.effects.GradientEffect\n";
    		out += "effect.Top color=" + toHex(getColor()) + "\n";
    		out += "effect.Bottom color=" + toHex(getGradientColor()) + "\n";
    		out += "effect.Offset=" + (int)(scale * getGradientOffset()) + "\n";
    		out += "effect.Scale=1.0\n";
    		out += "effect.Cyclic=false\n";
    	}

    	// An outline needs both a positive size and a color.
    	if(strokeSize > 0 && getStrokeColor() != null)
    	{
    		out += "effect.class=org.newdawn.slick.font.effects.OutlineEffect\n";
    		out += "effect.Color=" + toHex(getStrokeColor()) + "\n";
    		out += "effect.Width=" + (int)(scale * getStrokeSize()) + "\n";
    		out += "effect.Join=2\n";
    	}

    	return out;
    }

    private static String toHex(Color c)
    {
    	if(c == null)
    	{
    		return "000000";
    	}

		// Alpha is masked off and the result padded to six digits: pure blue gives "ff", which
		// becomes "0000ff". A null color gives black.
		String s = Integer.toHexString(c.getRGB() & 0x00ffffff);

		//Prepend zeros if necessary if it's under 6 characters long.
		while(s.length() < 6)
		{
			s = "0" + s;
		}

		if(s.equals("0"))
		{
			return "000000";
		}

    	return s;
    }

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getAtlasID()
	{
		return atlasID;
	}

	public void setAtlasID(int ID)
	{
		atlasID = ID;
	}

	public long[] getMemoryUsage(boolean onDisk)
	{
		// In-memory usage stays cached until memoryUsageUpdated clears it; on-disk usage is
		// recomputed on every call.
		if(!onDisk && atlasMemory != null)
			return atlasMemory;

		if(onDisk)
			return Atlas.loadMemory(this.getID(), new int[]{-1}, onDisk, !isPrerendered);

		else
		{
			if(isPrerendered)
			{
				long l = 0;

				// This counts four bytes per pixel. When the image is not loaded, only the PNG's
				// dimensions are read from disk.
				if(imagesLoaded)
					l = image.getWidth() * image.getHeight() * 4;

				else
				{
					String rLoc = Locations.getCurrentGameLocation() + "resources" + File.separator;
					File animFile = new File(rLoc + getID() + ".png");
					Dimension d = ImageUtil.readPNGImageSize(animFile);
					l = d.width * d.height * 4;
				}

				atlasMemory = new long[Game.Scale.values().length];

				int i = 0;

				for (Game.Scale scale : Game.Scale.values())
					atlasMemory[i++] = (long) (l * scale.value * scale.value);

				return atlasMemory;
			}

			atlasMemory = Atlas.loadMemory(this.getID(), new int[]{-1}, onDisk, !isPrerendered);
			return atlasMemory;
		}
	}

	@Override
	public void memoryUsageUpdated()
	{
		// The cached figures are dropped first so the next in-memory getMemoryUsage call
		// recomputes them, and then the atlas is told.
		atlasMemory = null;
		Game.getGame().getAtlas(getAtlasID()).memoryUsageUpdated();
	}

	public boolean isPrerendered()
	{
		return isPrerendered;
	}

	public void setPrerendered(boolean isPrerendered)
	{
		this.isPrerendered = isPrerendered;
	}

	public BufferedImage getImage()
	{
		// Only prerendered fonts load anything here, so other fonts may get null after
		// unloadImages.
		if(image == null)
		{
			loadImages();
		}

		return image;
	}

	public void setImage(BufferedImage img)
	{
		image = img;

		// A null image does not clear imagesLoaded; unloadImages does that.
		if (img != null)
			imagesLoaded = true;
	}

	public void setScaledConfigs(EnumMap<Game.Scale, String> configs)
	{
		this.configs = configs;
	}

	public EnumMap<Game.Scale, String> getScaledConfigs()
	{
		return configs;
	}

	public void setScaledImages(EnumMap<Game.Scale, BufferedImage> images)
	{
		this.images = images;
	}

	public EnumMap<Game.Scale, BufferedImage> getScaledImages()
	{
		return images;
	}

	public String getXML()
	{
		return xml;
	}

	public void setXML(String s)
	{
		xml = s;
	}

	public void unload()
	{
		if (configs != null)
		{
			configs.clear();
			configs = null;
		}

		// Images are not released here; unloadImages handles them separately.
		font = null;
		xml = null;

		super.unload();
	}

	/**
	 * If any changes occur anywhere in the editor, this method is called.
	 */
	public void markAsMustWrite() // image, xml data, config, memory...
	{
		// Any edit dirties all three targets, whereas markAsMustWriteXML dirties only the XML.
		mustWriteToDisk = true;
		mustWriteXMLToDisk = true;
		mustWriteToCache = true;
	}

	public void markAsMustWriteXML()
	{
		mustWriteXMLToDisk = true;
	}

	/**
	 * Called explicitly after the config/XML is written out to disk.
	 */
	public void markDiskAsClean()
	{
		mustWriteToDisk = false;
	}

	public boolean mustWriteToDisk()
	{
		return mustWriteToDisk;
	}

	public void markDiskXMLAsClean()
	{
		mustWriteXMLToDisk = false;
	}

	public boolean mustWriteXMLToDisk()
	{
		return mustWriteXMLToDisk;
	}

	public void markCacheAsClean()
	{
		mustWriteToCache = false;
	}

	public boolean mustWriteToCache()
	{
		return mustWriteToCache;
	}

	@Override
	public void loadImages()
	{
		if(isPrerendered && !imagesLoaded)
		{
			File f = new File(Locations.getResourceLocation(Game.getGame(), this, ".png", false, false));
			image = ImageUtil.readRasterImageWithFallback(f, 32, 32);
			imagesLoaded = true;
		}
	}

	@Override
	public void loadScaledImages() {}

	@Override
	public void unloadImages()
	{
		image = null;
		imagesLoaded = false;
	}

	@Override
	public void unloadScaledImages() {}

	@Override
	public boolean areImagesLoaded()
	{
		// Fonts that are not prerendered have no images, so they always count as loaded.
		return !isPrerendered || imagesLoaded;
	}

	@Override
	public boolean areScaledImagesLoaded()
	{
		return !isPrerendered || scaledImagesLoaded;
	}

	@Override
	public void ensureScaledImagesExist(EnumSet<Game.Scale> targetScales)
	{
		if (isPrerendered)
		{
			String sourceFileWithoutExtension = "resources" + File.separator + getID();
			// The 1x file is the source from which missing scales are made.
			ImageUtil.rescaleSourceIfMissing(sourceFileWithoutExtension, Game.Scale.X1, targetScales);
		}
	}

	@Override
	public List<File> listFiles()
	{
		ArrayList<File> files = new ArrayList<>();

		final String root = Locations.getCurrentGameLocation() + "resources" + File.separator;

		// Prerendered fonts keep a PNG and a .fnt per enabled scale; other fonts keep only a .fnt.
		if (isPrerendered)
		{
			for (Game.Scale scale : Game.getGame().projectScales.getEnabledScales())
			{
				files.add(new File(root + getID() + scale.getSuffix() + ".png"));
				files.add(new File(root + getID() + scale.getSuffix() + ".fnt"));
			}
		}

		else
		{
			for (Game.Scale scale : Game.getGame().projectScales.getEnabledScales())
				files.add(new File(root + getID() + scale.getSuffix() + ".fnt"));
		}

		return files;
	}
}
