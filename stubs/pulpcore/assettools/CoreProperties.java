package pulpcore.assettools;

import java.awt.Color;

import java.util.Properties;

/**
 * Stand-in for an outside asset tool's properties class: java.util.Properties with typed getters.
 * A missing or unreadable value gives the default. Colours are "#rrggbb" or "rrggbb"; lists are
 * comma-separated.
 */
@SuppressWarnings("serial")
public class CoreProperties extends Properties
{
	public float getFloatProperty(String key, float def)
	{
		try
		{
			return Float.parseFloat(getProperty(key, "").trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public int getIntProperty(String key, int def)
	{
		try
		{
			return Integer.parseInt(getProperty(key, "").trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public String[] getListProperty(String key, String def)
	{
		String[] list = getProperty(key, def).split(",");
		for (int i = 0; i < list.length; i++)
		{
			list[i] = list[i].trim();
		}
		return list;
	}

	public Color getColorProperty(String key, Color def)
	{
		String value = getProperty(key, "").trim();
		if (value.startsWith("#"))
		{
			value = value.substring(1);
		}
		try
		{
			return value.length() == 6 ? new Color(Integer.parseInt(value, 16)) : def;
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}
}
