package callera.sw.editors.actor;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.actor.collision.ShapePane;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;

/**
 * The pages of an actor type's editor: Collision, a ShapePane per animation, and Events, a
 * designer on its event snippet when it has one.
 */
@SuppressWarnings("serial")
public class ActorTab extends AbstractEditorComponent
{
	private final JTabbedPane pages = new JTabbedPane();
	private SnippetDesignTab events;

	public ActorTab(IActorType actor)
	{
		setLayout(new BorderLayout());
		JPanel collision = new JPanel();
		collision.setLayout(new BoxLayout(collision, BoxLayout.Y_AXIS));
		collision.setBackground(Theme.APP_COLOR);
		for (EditableAnimation anim : actor.getAnimations())
		{
			collision.add(new ShapePane(anim));
		}
		collision.add(Box.createVerticalGlue());
		pages.addTab(LanguagePack.get().get("actor.collision"), new JScrollPane(collision));
		ISnippet snippet = Game.getGame().getSnippetList().get(actor.getEventSnippetID());
		if (snippet != null)
		{
			events = new SnippetDesignTab(snippet, actor);
			pages.addTab(LanguagePack.get().get("actor.events"), events);
		}
		add(pages, BorderLayout.CENTER);
	}

	/**
	 * The shape editors write into the actor type as they go, so there is nothing left to put in.
	 */
	@Override
	public void save(boolean closing)
	{
	}

	public void saveSnippet()
	{
		events.saveSnippet();
	}

	public void showEvents()
	{
		pages.setSelectedComponent(events);
	}

	public String getSource()
	{
		return events.getSource();
	}

	public SnippetDesigner getSnippetDesigner()
	{
		return events.getSnippetDesigner();
	}
}
