package callera.sw.app;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.doc.ResourceEditor;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.ModifyEvent;
import callera.sw.app.notice.WorkspaceEvent;
import callera.sw.data.EditableTileset;
import callera.sw.editors.tileset.TilesetPage;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.snippet.SnippetDesignEditor;
import callera.sw.editors.snippet.code.SnippetCodeEditor;
import callera.sw.editors.sound.SoundTab;

/**
 * The documents of the game, their editors shown as tabs.
 */
@SuppressWarnings("serial")
public class Workspace extends JTabbedPane
{
	private static final Logger log = Logger.getLogger(Workspace.class);

	private final Set<CalleraDoc> documents = new LinkedHashSet<CalleraDoc>();
	private final List<Consumer<WorkspaceEvent>> listeners = new ArrayList<Consumer<WorkspaceEvent>>();

	public Set<CalleraDoc> getDocuments()
	{
		return documents;
	}

	/**
	 * Drops every document, as when another game is opened.
	 */
	public void clear()
	{
		removeAll();
		documents.clear();
	}

	public void addListener(Consumer<WorkspaceEvent> listener)
	{
		listeners.add(listener);
	}

	/**
	 * A created resource joins the game with a new document; a modified one's document becomes
	 * dirty. Then every listener hears of it.
	 */
	public void broadcastEvent(WorkspaceEvent event)
	{
		Resource r = event.getResource();
		if (event instanceof CreateEvent)
		{
			Game.getGame().addResource(r);
			if (getDocumentForResource(r) == null)
			{
				documents.add(new CalleraDoc(this, r, true));
			}
		}
		else if (event instanceof ModifyEvent && getDocumentForResource(r) != null)
		{
			getDocumentForResource(r).markAsDirty();
		}
		for (Consumer<WorkspaceEvent> listener : listeners)
		{
			listener.accept(event);
		}
	}

	/**
	 * The resource's document; for an event snippet, that of its scene or actor type when it has one.
	 */
	public CalleraDoc getDocumentForResource(Resource r)
	{
		Resource owner = getEventOwner(r);
		for (CalleraDoc d : documents)
		{
			if (d.getResource() == r || owner != null && d.getResource() == owner)
			{
				return d;
			}
		}
		return null;
	}

	public boolean isResourceOpen(Resource r)
	{
		CalleraDoc d = getDocumentForResource(r);
		return d != null && d.isOpen();
	}

	/**
	 * Opens the resource's editor in a tab, or selects its tab when open already.
	 * @param focus whether the tab is selected
	 */
	public void openResource(Resource r, boolean focus)
	{
		Resource owner = getEventOwner(r);
		if (owner != null)
		{
			openResource(owner, focus);
			AbstractEditorComponent tab = getDocumentForResource(owner).getResourceEditor().getEditorComponent();
			if (tab instanceof ActorTab)
			{
				((ActorTab) tab).showEvents();
			}
			return;
		}
		CalleraDoc doc = getDocumentForResource(r);
		if (doc == null)
		{
			doc = new CalleraDoc(this, r, false);
			documents.add(doc);
		}
		if (!doc.isOpen())
		{
			doc.setResourceEditor(createEditor(r));
			if (!doc.isOpen())
			{
				log.debug("No editor for " + r.getName());
				return;
			}
		}
		AbstractEditorComponent tab = doc.getResourceEditor().getEditorComponent();
		if (indexOfComponent(tab) < 0)
		{
			addTab(doc.getTitle(), tab);
		}
		if (focus)
		{
			setSelectedComponent(tab);
		}
	}

	/**
	 * The scene or actor type whose events the snippet is, edited on its Events page; else null.
	 */
	private Resource getEventOwner(Resource r)
	{
		if (r instanceof ISnippet)
		{
			for (Resource o : Game.getGame().getResources())
			{
				if (o instanceof SceneModel && ((SceneModel) o).getEventSnippetID() == r.getID()
						|| o instanceof IActorType && ((IActorType) o).getEventSnippetID() == r.getID())
				{
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Makes the editor of a new document without showing it, so its source can be written.
	 */
	public void preloadSnippet(CalleraDoc doc, ISnippet snippet)
	{
		if (!doc.isOpen())
		{
			doc.setResourceEditor(createEditor(doc.getResource()));
		}
	}

	/**
	 * The editor for a resource by its type; null for a type that has none and for a scene without
	 * its event snippet.
	 */
	private ResourceEditor createEditor(Resource r)
	{
		if (r instanceof EditableTileset)
		{
			return new ResourceEditor(new TilesetPage((EditableTileset) r));
		}
		if (r instanceof IActorType)
		{
			return new ActorEditor((IActorType) r);
		}
		if (r instanceof ISoundClip)
		{
			return new ResourceEditor(new SoundTab((ISoundClip) r));
		}
		if (r instanceof SceneModel && Game.getGame().getSnippetList().containsKey(((SceneModel) r).getEventSnippetID()))
		{
			return new SceneEditor((SceneModel) r);
		}
		if (r instanceof ISnippet)
		{
			return ((ISnippet) r).isDesignMode() ? new SnippetDesignEditor((ISnippet) r) : new SnippetCodeEditor((ISnippet) r);
		}
		return null;
	}

	public void refreshTitle(CalleraDoc doc)
	{
		if (doc.isOpen() && indexOfComponent(doc.getResourceEditor().getEditorComponent()) >= 0)
		{
			setTitleAt(indexOfComponent(doc.getResourceEditor().getEditorComponent()), doc.getTitle());
		}
	}
}
