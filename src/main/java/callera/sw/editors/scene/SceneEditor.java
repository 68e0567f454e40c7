/*
 * Opens a scene's event designer, a SceneTab, in a resource editor.
 */
package callera.sw.editors.scene;

import callera.core.lib.scene.SceneModel;
import callera.sw.app.doc.ResourceEditor;

public class SceneEditor extends ResourceEditor
{
	public SceneEditor(SceneModel scene)
	{
		super(new SceneTab(scene));
	}
}
