package callera.sw.util;

import com.jidesoft.swing.OverlayableUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import misc.gfx.PunchIconFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import callera.core.lib.io.IOHelper;
import callera.sw.util.gfx.ImageUtil;

/**
 * Loads resources, icons and dictionary files.
 * 
 * Resources are read through the context class loader, or from the local
 * res/ folder when local access is enabled.
 */
public final class Loader
{
	private Loader()
	{}

	private static final Logger log = Logger.getLogger(Loader.class);
	
	private static final String RES_GLOBAL_BLANK_PNG = "res/global/empty.png";
	private static final String RES_GLOBAL_WARNING_PNG = "res/global/warning.png";
	private static final String RES_GLOBAL_SMALL_WARNING_PNG = "res/global/smallwarning.png";
	private static final String RES_GLOBAL_SNIPPET_PNG = "res/global/snippet.png";
	
	/**
	 * When true, every lookup reads files under res/ in the working directory instead of the
	 * context class loader. The two sources are never tried together.
	 */
	private static boolean localAccess = false;
	
	/**
	 * Gets the url of a resource.
	 * @param url the resource path; with local access it is resolved relative to res/
	 * @throws IOException If the resource can't be found
	 */
	public static URL getResource(String url) throws IOException
	{
		URL res = null;
		
		// With local access, only the local file is used
		// Otherwise the resource is taken from the class loader
		if (localAccess)
		{
			File file = new File("res", url);
			if (file.exists())
			{
				res = file.toURI().toURL();
			}
		}
		else
		{
			res = Thread.currentThread().getContextClassLoader().getResource(url);
		}
		// Both branches report a missing resource as an IOException, never as a null result.
		if (res == null)
		{
			throw new IOException("Failed to load resource: " + url + ".");
		}
		return res;
	}
	
	/**
	 * The caller must close the returned stream. A missing resource throws IOException instead of
	 * returning null.
	 */
	public static InputStream getResourceAsStream(String url) throws IOException
	{
        InputStream is = null;

        if (localAccess)
        {
        	File file = new File("res", url);
        	if (file.exists())
            {
            	is = Files.newInputStream(file.toPath());
            }
        }
        else
        {
        	is = Thread.currentThread().getContextClassLoader().getResourceAsStream(url);
        }
        
        if (is == null)
        {
        	throw new IOException("Failed to load resource: " + url + ".");
        }
        
        return is;
    }
	
	public static byte[] getResourceAsByteArray(String url) throws IOException
    {
        try(InputStream is = getResourceAsStream(url))
        {
        	return IOUtils.toByteArray(is);
        }
    }
	
	public static String getResourceAsString(String url) throws IOException
    {
		try(InputStream is = getResourceAsStream(url))
		{
			return IOUtils.toString(is, "UTF-8");
		}
    }
	
	/**
	 * Keyed by the exact path string and shared by loadIcon and loadLocalIcon, so the same string
	 * in both returns whichever icon was cached first. HashMap is not synchronized, so access must
	 * stay on one thread.
	 */
	private static final HashMap<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();

	public static void clearIconCache()
	{
		iconCache.clear();
	}
	
	/**
	 * Loads an icon resource and caches it.
	 * @param url the resource path; with local access it is resolved relative to res/
	 * @return the icon, or an empty icon if it could not be found
	 */
	public static ImageIcon loadIcon(String url)
	{
		ImageIcon result = iconCache.get(url);
		
		if (result == null)
		{
			URL u = null;
			
			if (localAccess)
			{
				File file = new File("res", url);
				if (file.exists())
	            {
	                try
	                {
						u = file.toURI().toURL();
					}
	                catch (MalformedURLException ignored) {} //leaves u null, so an empty icon is returned
	            }
			}
			else
			{
				u = Thread.currentThread().getContextClassLoader().getResource(url);
			}
			// Failures are not cached. A missing icon is looked up and logged again on every call,
			// and the empty icon returned has no image.
			if (u == null)
			{
				log.error("Icon could not be found: " + url);
				return new ImageIcon();
			}
			else
			{
				ImageIcon icon = new ImageIcon(u);
				iconCache.put(url, icon);
				return icon;
			}
		}
		else
		{
			return result;
		}
	}

	/**
	 * Load an ImageIcon from a local file
	 * @param url absolute or relative to the working directory, e.g. res/myPic.png
	 * @return the cached or newly loaded icon
	 */
	public static ImageIcon loadLocalIcon(String url)
	{
		ImageIcon result = iconCache.get(url);
		
		if (result == null)
		{
			// No existence check is made here. The icon is cached whatever its load status.
			ImageIcon icon = new ImageIcon(url);
			iconCache.put(url, icon);
			return icon;
		}
		else
		{
			return result;
		}
	}
	
	public static ImageIcon loadPunchIcon( String url )
	{
		return PunchIconFactory.createPunchedIcon(
				loadIcon(url).getImage(), 2);
	}
	
	public static ImageIcon loadGameIcon( String url )
	{
		// Reads through IOHelper, not the localAccess lookup. An IOException falls back to the
		// snippet icon.
		try (InputStream is = IOHelper.getResourceAsStream(url))
		{
			return new ImageIcon(ImageIO.read(is));
		}
		catch (IOException e)
		{
			return Loader.loadIcon(RES_GLOBAL_SNIPPET_PNG); 
		} 
	}
	
	public static ImageIcon getWarningIcon()
	{
		return Loader.loadIcon(RES_GLOBAL_WARNING_PNG);
	}
	
	public static ImageIcon getSmallWarningIcon()
	{
		return Loader.loadIcon(RES_GLOBAL_SMALL_WARNING_PNG);
	}
	
	/**
	 * Fetches an empty icon
	 * @return the blank icon
	 */
	public static ImageIcon getBlankIcon()
	{
		return Loader.loadIcon(RES_GLOBAL_BLANK_PNG);
	}
	
	public static JLabel getWarningLabel( String msg )
	{
		JLabel attentionIcon = new JLabel( OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_error.png") );
		attentionIcon.setToolTipText( msg );
		return attentionIcon;
	}
	
	public static ImageIcon resizeIcon(ImageIcon icon, float scale)
	{
		BufferedImage newImage = ImageUtil.getBufferedImage(icon.getImage());
		// Sizes are truncated; for example, scale 0.5 on a 33x20 image gives 16x10.
		newImage = ImageUtil.downsize( newImage, (int)(newImage.getWidth()*scale), (int)(newImage.getHeight()*scale) );
		return new ImageIcon(newImage);
	}
	
	public static void readLocalDictionary( String url, Map<String, ? super String> dict)
	{
		readLocalDictionary(url, dict, null);
	}
	
	
	/**
	 * An IOException is logged, not thrown, and dict is left unchanged. A null encoding reads with
	 * the platform default charset.
	 */
	public static void readLocalDictionary( String url, Map<String, ? super String> dict, String encoding )
	{
		try
		{
			List<String> lines;
			if (encoding == null)
			{
				lines = FileUtils.readLines(new File(url));
			}
			else 
			{
				lines = FileUtils.readLines(new File(url), encoding);
			}
			
			putLinesInMap(lines, dict);
		}
			
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Only the first "=" splits, so "a=b=c" gives key "a" and value "b=c". Keys and values are not
	 * trimmed, and a later duplicate key overwrites an earlier one.
	 */
	public static void putLinesInMap(List<String> lines, Map< String, ? super String> map)
	{
		for(String line : lines)
		{
			if(line.startsWith("#"))
				continue;
			if(line.trim().isEmpty())
				continue;
			if(!line.contains("="))
			{
				log.warn("Bad line : '" + line);
				continue;
			}
			String[] s = line.split("=", 2);
			String key = s[0].intern();//interned to save memory
			//[eq] in a value stands for "="
			String value = s[1].replaceAll("\\[eq\\]", "=");
			map.put(key, value);
		}
	}
	
	public static void writeLocalDictionary( String url, Map<String, ? super String> dict) throws IOException
	{
		// The TreeSet sorts whole lines, so the output order is stable. A null value is written as
		// the text "null".
		Set<String> lines = new TreeSet<>();
		for(Map.Entry<String, ? super String> entry : dict.entrySet())
		{
			lines.add(entry.getKey() + "=" + entry.getValue());
		}
		
		FileUtils.writeLines(new File(url), lines);
	}

	//Overload for maps with arbitrary values; delegates to the generic version
	public static void writeLocalDictionary( String url, HashMap<String, Object> dict) throws IOException
	{
		// The raw cast selects the overload above. Without it, this call would match itself as the
		// more specific overload and recurse.
		writeLocalDictionary(url, (Map)dict);
	}
}
