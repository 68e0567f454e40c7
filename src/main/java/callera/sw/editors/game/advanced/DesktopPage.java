/*
 * A two-tab settings page, Windows then Mac, each with a text field for the executable or bundle
 * and a fullscreen check box.
 */
package callera.sw.editors.game.advanced;

import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class DesktopPage extends SettingsForm
{
	public DesktopPage()
	{
		super(new String[] { "settings.tab.windows", "windows.executable=", "windows.fullscreen=false" },
				new String[] { "settings.tab.mac", "mac.bundle=", "mac.fullscreen=false" });
	}

	public void switchToWindows()
	{
		// The index is the view's place in the order passed to super.
		switchTo(0);
	}

	public void switchToMac()
	{
		switchTo(1);
	}
}
