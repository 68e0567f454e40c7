/*
 * A five-tab mobile page: version and build, Android keystore and alias, iOS certificate and
 * profile, touch check boxes, and joystick visibility and size. Each switchTo method picks its tab
 * by that order, from 0 to 4.
 */
package callera.sw.editors.game.mobile;

import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class MobilePage extends SettingsForm
{
	public MobilePage()
	{
		super(new String[] { "settings.tab.versions", "mobile.version=1.0", "mobile.build=1" },
				new String[] { "settings.tab.certs", "android.keystore=", "android.alias=" },
				new String[] { "settings.tab.certs2", "ios.certificate=", "ios.profile=" },
				new String[] { "settings.tab.touch", "touch.multitouch=true", "touch.gestures=false" },
				new String[] { "settings.tab.joystick", "joystick.show=false", "joystick.size=64" });
	}

	public void switchToVersion()
	{
		switchTo(0);
	}

	public void switchToCerts()
	{
		switchTo(1);
	}

	public void switchToCerts2()
	{
		switchTo(2);
	}

	public void switchToTouch()
	{
		switchTo(3);
	}

	public void switchToJoystick()
	{
		switchTo(4);
	}
}
