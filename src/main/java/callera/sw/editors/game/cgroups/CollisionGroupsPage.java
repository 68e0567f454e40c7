/*
 * One text field, collision.groups, whose default names Actors and Tiles, separated by a comma.
 */
package callera.sw.editors.game.cgroups;

import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.SettingsForm;

@SuppressWarnings("serial")
public class CollisionGroupsPage extends SettingsForm
{
	public CollisionGroupsPage()
	{
		super(new String[] { GameSettingsDialog.GROUPS_PAGE, "collision.groups=Actors,Tiles" });
	}
}
