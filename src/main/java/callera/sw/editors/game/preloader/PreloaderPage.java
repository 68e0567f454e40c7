/*
 * One view of two text fields, preloader bar and background colours, defaulting to #FFFFFF and
 * #000000.
 */
package callera.sw.editors.game.preloader;

import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class PreloaderPage extends SettingsForm
{
	public PreloaderPage()
	{
		super(new String[] { GameSettingsDialog.PRELOADER_PAGE, "preloader.bar=#FFFFFF", "preloader.background=#000000" });
	}
}
