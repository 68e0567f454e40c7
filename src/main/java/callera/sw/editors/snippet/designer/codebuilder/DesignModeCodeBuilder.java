/*
 * Gives CodeBuilder the root of the design. If the workspace has an open designer for this same
 * snippet object, its current blocks are written out and parsed again. Otherwise a design is
 * generated with one group per snippet event, each holding only that event's block, so every event
 * is written with an empty body.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.sw.SW;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.util.FileHelper;
import callera.sw.util.UI;

/**
 * Builds from the blocks of the snippet's open designer. A snippet with no open designer gets an
 * empty body for each of its events.
 */
public class DesignModeCodeBuilder extends CodeBuilder
{
	@Override
	protected Element readDesign(ISnippet s) throws IOException
	{
		// Matches by identity, and the first designer found is used.
		SnippetDesigner designer = UI.findComponents(SW.get().getWorkspace(), SnippetDesigner.class).stream().filter(d -> d.getSnippet() == s).findFirst().orElse(null);
		if (designer != null)
		{
			return FileHelper.readXMLFromStream(new ByteArrayInputStream(designer.writeDesign().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		}
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("design");
		for (BehaviorEvent e : s.getEvents().values())
		{
			Element block = doc.createElement("block");
			block.setAttribute("tag", e.getName());
			// appendChild returns the group it appended, so the event block goes inside that new
			// group.
			root.appendChild(doc.createElement("group")).appendChild(block);
		}
		return root;
	}
}
