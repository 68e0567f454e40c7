package callera.sw.app;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.tasks.TaskManager;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.MessageDialog;

/**
 * What the menus do with the current game.
 */
public class CalleraApp
{
	private static final Logger log = Logger.getLogger(CalleraApp.class);
	private static final LanguagePack lang = LanguagePack.get();

	private final TaskManager taskManager = new TaskManager();

	public TaskManager getTaskManager()
	{
		return taskManager;
	}

	/**
	 * Puts the open editors' edits into their resources, then writes the game to its folder, the
	 * snippets and the sources of the open ones last.
	 */
	public void save()
	{
		Workspace workspace = SW.get().getWorkspace();
		for (CalleraDoc d : workspace.getDocuments())
		{
			if (d.isOpen())
			{
				d.getResourceEditor().getEditorComponent().save(false);
			}
		}
		try
		{
			Game game = Game.getGame();
			game.save();
			// Scenes and actor types whose event snippet is missing have no source to write.
			Set<CalleraDoc> docs = new LinkedHashSet<CalleraDoc>(workspace.getDocuments());
			docs.removeIf(d -> d.getResource() instanceof SceneModel && !game.getSnippetList().containsKey(((SceneModel) d.getResource()).getEventSnippetID())
					|| d.getResource() instanceof IActorType && !game.getSnippetList().containsKey(((IActorType) d.getResource()).getEventSnippetID()));
			if (!SnippetsWriter.write(docs, game))
			{
				throw new IOException(lang.get("app.error.snippets"));
			}
			for (CalleraDoc d : workspace.getDocuments())
			{
				d.markAsClean();
			}
			taskManager.showProgress(lang.get("app.saved", Game.getGame().getLocation().getPath()));
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			MessageDialog.showErrorDialog(lang.get("globals.error"), lang.get("app.error.save", e.getMessage()));
		}
	}

	public void saveAs()
	{
		JFileChooser chooser = new JFileChooser(Game.getGame().getLocation());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(SW.get()) == JFileChooser.APPROVE_OPTION)
		{
			saveAs(chooser.getSelectedFile());
		}
	}

	/**
	 * Copies the game's files to the folder, moves the game there and saves it.
	 */
	public void saveAs(File folder)
	{
		Game game = Game.getGame();
		try
		{
			if (game.getLocation().isDirectory() && !folder.getCanonicalFile().equals(game.getLocation().getCanonicalFile()))
			{
				FileUtils.copyDirectory(game.getLocation(), folder);
			}
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			MessageDialog.showErrorDialog(lang.get("globals.error"), lang.get("app.error.save", e.getMessage()));
			return;
		}
		game.setLocation(folder);
		save();
		SW.get().refreshTitle();
	}

	/**
	 * Saves, then writes the Haxe class of each design-mode snippet to .cache/behavior-hx.
	 */
	public void testGame()
	{
		save();
		List<ISnippet> design = new ArrayList<ISnippet>();
		for (ISnippet s : Game.getGame().getSnippetList().values())
		{
			if (s.isDesignMode())
			{
				design.add(s);
			}
		}
		SnippetsWriter.counter = 0;
		for (ISnippet s : design)
		{
			SnippetsWriter.counter++;
			SnippetsWriter.convert(s, design.size());
		}
		taskManager.showProgress(lang.get("test.game.done", String.valueOf(design.size())));
	}
}
