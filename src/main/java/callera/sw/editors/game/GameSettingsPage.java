package callera.sw.editors.game;

/**
 * A page of the game settings dialog.
 */
public interface GameSettingsPage
{
	/**
	 * Puts the page's edits into the game.
	 */
	void save();

	/**
	 * Drops the edits not saved; the dialog calls it before it lets go of the page.
	 */
	void reset();

	/**
	 * Called each time the dialog shows the page.
	 */
	void refresh(GameSettingsDialog dialog);
}
