package callera.sw.editors.snippet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.event.UndoableEditListener;

import org.apache.log4j.Logger;

import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Resource;
import callera.sw.SW;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.notice.ModifyEvent;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.editors.snippet.designer.block.Block;
import callera.sw.editors.snippet.designer.block.Group;
import callera.sw.io.write.resource.SnippetsWriter;

/**
 * A designer on a design-mode snippet, read from its .design source. Blocks joining or leaving
 * the edit area and typing in their fields mark the owner's document dirty.
 */
@SuppressWarnings("serial")
public class SnippetDesignTab extends AbstractEditorComponent
{
	private static final Logger log = Logger.getLogger(SnippetDesignTab.class);

	private final SnippetDesigner designer;
	private final Resource owner;
	private final UndoableEditListener typed = e -> edited();

	/**
	 * @param owner the snippet itself, or the scene or actor type whose events it holds
	 */
	public SnippetDesignTab(ISnippet snippet, Resource owner)
	{
		setLayout(new BorderLayout());
		this.owner = owner;
		designer = new SnippetDesigner(snippet);
		try
		{
			designer.readDesign(SnippetsWriter.writeSourceToString(snippet));
		}
		catch (IOException e)
		{
			log.debug("No design for " + snippet.getName() + " yet: " + e.getMessage());
		}
		add(designer, BorderLayout.CENTER);

		for (Component c : designer.getEditArea().getComponents())
		{
			listen(c);
		}
		designer.getEditArea().addContainerListener(new ContainerListener()
		{
			@Override
			public void componentAdded(ContainerEvent e)
			{
				listen(e.getChild());
				edited();
			}

			@Override
			public void componentRemoved(ContainerEvent e)
			{
				edited();
			}
		});
	}

	private void listen(Component c)
	{
		if (c instanceof Block)
		{
			for (JTextField f : ((Block) c).getFields().values())
			{
				f.getDocument().removeUndoableEditListener(typed);
				f.getDocument().addUndoableEditListener(typed);
			}
		}
	}

	private void edited()
	{
		SW.get().getWorkspace().broadcastEvent(new ModifyEvent(owner));
	}

	public SnippetDesigner getSnippetDesigner()
	{
		return designer;
	}

	/**
	 * The design's XML, the snippet's .design source.
	 */
	public String getSource()
	{
		return designer.writeDesign();
	}

	/**
	 * Makes the snippet's events those of the design: one for each group that starts with an event
	 * block, numbered in the groups' order.
	 */
	public void saveSnippet()
	{
		ISnippet s = designer.getSnippet();
		s.getEvents().clear();
		for (Group g : designer.getEditArea().getGroups())
		{
			Definition d = g.get(0).getDefinition();
			if (d.kind == Definition.Kind.EVENT)
			{
				int id = s.getEvents().size();
				s.getEvents().put(id, new BehaviorEvent(id, id, d.tag, d.toString(), false, true));
			}
		}
	}

	@Override
	public void save(boolean closing)
	{
		saveSnippet();
	}
}
