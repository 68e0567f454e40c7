/*
 * A controls page of six text fields, four directions and two actions, defaulting to arrow key
 * names, Z and X.
 */
package callera.sw.editors.game.controls;

import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class ControlsPage extends SettingsForm
{
	public ControlsPage()
	{
		super(new String[] { GameSettingsDialog.CONTROLS_PAGE, "controls.left=LEFT", "controls.right=RIGHT", "controls.up=UP", "controls.down=DOWN", "controls.action1=Z", "controls.action2=X" });
	}
}
