/*
 * A single-view settings page with one text field, extensions, whose default is empty.
 */
package callera.sw.editors.game.advanced;

import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class ExtensionsPage extends SettingsForm
{
	public ExtensionsPage()
	{
		super(new String[] { GameSettingsDialog.EXTENSIONS_PAGE, "extensions=" });
	}
}
