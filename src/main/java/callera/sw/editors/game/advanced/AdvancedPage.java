/*
 * A web settings page with a fullscreen check box and a background text field, under the WEB_PAGE
 * title.
 */
package callera.sw.editors.game.advanced;

import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class AdvancedPage extends SettingsForm
{
	public AdvancedPage()
	{
		super(new String[] { GameSettingsDialog.WEB_PAGE, "web.fullscreen=false", "web.background=#000000" });
	}
}
