package callera.sw.loc;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

import callera.sw.util.Loader;

/**
 * The user-facing texts, read from res/lang/en.txt.
 */
public final class LanguagePack
{
	private static final Logger log = Logger.getLogger(LanguagePack.class);

	private static LanguagePack instance;

	private final HashMap<String, String> texts = new HashMap<String, String>();

	private LanguagePack()
	{
		try
		{
			Loader.putLinesInMap(Arrays.asList(Loader.getResourceAsString("res/lang/en.txt").split("\r?\n")), texts);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public static synchronized LanguagePack get()
	{
		if (instance == null)
		{
			instance = new LanguagePack();
		}
		return instance;
	}

	/**
	 * A missing key gives the key itself.
	 */
	public String get(String key)
	{
		String text = texts.get(key);
		if (text == null)
		{
			log.warn("Missing language key: " + key);
			return key;
		}
		return text;
	}

	/**
	 * The text with its %s slots filled by the arguments.
	 */
	public String get(String key, String... args)
	{
		return String.format(get(key), (Object[]) args);
	}
}
