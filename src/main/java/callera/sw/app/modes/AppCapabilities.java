/*
 * Reads each flag from the current Session on every call, so a stored change counts at the next
 * call. Only the exact string "false" turns a part off; unset, "False" or "no" keep it on.
 */
package callera.sw.app.modes;

import callera.sw.Session;

/**
 * What parts of the program are offered; each flag is a Session preference, "false" turning it
 * off.
 */
public class AppCapabilities
{
	private static final AppCapabilities instance = new AppCapabilities();

	public static AppCapabilities get()
	{
		return instance;
	}

	private boolean enabled(String key)
	{
		return !"false".equals(Session.instance().fetchString("capability." + key));
	}

	public boolean webSettingsEnabled()
	{
		return enabled("web");
	}

	public boolean allMobileEnabled()
	{
		return enabled("mobile");
	}

	public boolean desktopSettingsEnabled()
	{
		return enabled("desktop");
	}

	public boolean preloaderEnabled()
	{
		return enabled("preloader");
	}

	public boolean controlsEnabled()
	{
		return enabled("controls");
	}

	public boolean atlasesEnabled()
	{
		return enabled("atlases");
	}

	public boolean engineExtensionsEnabled()
	{
		return enabled("extensions");
	}
}
