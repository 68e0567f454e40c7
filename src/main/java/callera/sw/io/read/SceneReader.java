/*
 * Maps scene resources to and from their XML element: read builds a SceneModel from the desc and
 * eventSnippetID attributes, and write stores only the event snippet ID.
 */
package callera.sw.io.read;

import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.scene.SceneModel;
import callera.sw.util.Util;

public final class SceneReader extends AbstractReader
{
	@Override
	public boolean accepts(String type)
	{
		return type.equals("scene");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		// The default given to Util.parseInt for eventSnippetID is -1.
		return new SceneModel(name, e.getAttribute("desc"), r, Util.parseInt(e.getAttribute("eventSnippetID"), -1));
	}

	@Override
	public String getTag(Resource r)
	{
		// Any resource that is not a SceneModel gets null.
		return r instanceof SceneModel ? "scene" : null;
	}

	@Override
	public void write(Resource r, Element e)
	{
		e.setAttribute("eventSnippetID", String.valueOf(((SceneModel) r).getEventSnippetID()));
	}
}
