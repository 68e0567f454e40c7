package callera.sw.editors.scene;

import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;
import callera.sw.editors.snippet.SnippetDesignTab;

/**
 * The events of a scene: a designer on its event snippet.
 */
@SuppressWarnings("serial")
public class SceneTab extends SnippetDesignTab
{
	public SceneTab(SceneModel scene)
	{
		super(Game.getGame().getSnippetList().get(scene.getEventSnippetID()), scene);
	}
}
