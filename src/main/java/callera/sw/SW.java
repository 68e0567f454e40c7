/*
 * Builds the editor's main frame and keeps its resource tree in step with the game and the
 * workspace. openGame loads a game, clears the workspace and the thumbnail cache, and rebuilds the
 * tree as one node per resource type with a leaf per resource; double-clicking a leaf opens it in
 * the workspace. Workspace events come back through resourceChanged, which adds the leaf of a
 * created resource or refreshes an existing one. main builds the frame, asks for a folder if none
 * is given, and shows the frame only once the game has loaded.
 */
package callera.sw;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.app.CalleraApp;
import callera.sw.app.Workspace;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.WorkspaceEvent;
import callera.sw.data.EditableFont;
import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.snippet.designer.dnd.BlockDragManager;
import callera.sw.editors.sound.SoundPage;
import callera.sw.io.read.FontReader;
import callera.sw.io.read.SceneReader;
import callera.sw.io.read.SoundReader;
import callera.sw.io.read.TilesetReader;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.dg.MessageDialog;

/**
 * The main window: the game's resources by type, the workspace's tabs and the status line.
 */
@SuppressWarnings("serial")
public class SW extends JFrame
{
	private static final Logger log = Logger.getLogger(SW.class);

	private static SW instance;

	/**
	 * Registers the readers with Game once, when the class is first loaded, so they are in place
	 * before any frame is built or any game is opened.
	 */
	static
	{
		Game.addReader(new SceneReader());
		Game.addReader(new FontReader());
		Game.addReader(new TilesetReader());
		Game.addReader(new ActorTypeReader());
		Game.addReader(new SoundReader());
	}

	private final LanguagePack lang;
	private final Fonts fonts;
	private final Workspace workspace;
	private final CalleraApp app;
	private GameSettingsDialog gameSettingsDialog;
	private final BlockDragManager blockDragManager;

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	/**
	 * Font thumbnails by resource, made by the renderer on first draw; an entry is dropped when
	 * its resource has an event, and the whole cache is dropped by openGame.
	 */
	private final Map<Resource, Icon> thumbnails = new HashMap<Resource, Icon>();

	public SW()
	{
		// Set first, so SW.get() already returns this frame while the objects below are being
		// built.
		instance = this;
		Session.init();
		lang = LanguagePack.get();
		fonts = new Fonts();
		workspace = new Workspace();
		app = new CalleraApp();
		blockDragManager = new BlockDragManager();
		setGlassPane(blockDragManager.getGlassPane());

		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// Only leaves hold a Resource; type nodes hold their label and the root holds the
				// game's name, so double-clicking them does nothing.
				if (e.getClickCount() == 2 && path != null && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Resource)
				{
					workspace.openResource((Resource) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject(), true);
				}
			}
		});
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus)
			{
				super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, focus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof EditableFont)
				{
					// Only fonts get an icon; the thumbnail is generated once and reused until its
					// cache entry is dropped.
					setIcon(thumbnails.computeIfAbsent((EditableFont) o, f -> new ImageIcon(((EditableFont) f).generateThumbnail())));
				}
				return this;
			}
		});
		// Every event passed to broadcastEvent reaches resourceChanged after the workspace has
		// handled it.
		workspace.addListener(this::resourceChanged);

		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setPreferredSize(new Dimension(220, 600));
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, workspace), BorderLayout.CENTER);
		add(app.getTaskManager().getStatusLine(), BorderLayout.SOUTH);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu(lang.get("menu.file"));
		file.add(menuItem("menu.file.save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), app::save));
		file.add(menuItem("menu.file.saveas", null, app::saveAs));
		file.add(menuItem("menu.file.importsound", null, () -> SoundPage.importNewSound(this)));
		bar.add(file);
		JMenu game = new JMenu(lang.get("menu.game"));
		game.add(menuItem("menu.game.settings", null, () -> GameSettingsDialog.showGameSettings(this, null)));
		game.add(menuItem("menu.game.test", null, app::testGame));
		bar.add(game);
		setJMenuBar(bar);

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1100, 750);
	}

	private JMenuItem menuItem(String key, KeyStroke accelerator, Runnable action)
	{
		JMenuItem item = new JMenuItem(lang.get(key));
		item.setAccelerator(accelerator);
		item.addActionListener(e -> action.run());
		return item;
	}

	public static SW get()
	{
		return instance;
	}

	public Fonts getFonts()
	{
		return fonts;
	}

	public Workspace getWorkspace()
	{
		return workspace;
	}

	public CalleraApp getApp()
	{
		return app;
	}

	public GameSettingsDialog getGameSettingsDialog()
	{
		if (gameSettingsDialog == null)
		{
			// The new dialog registers itself through setGameSettingsDialog.
			GameSettingsDialog.loadGameSettings();
		}
		return gameSettingsDialog;
	}

	public void setGameSettingsDialog(GameSettingsDialog dialog)
	{
		gameSettingsDialog = dialog;
	}

	public BlockDragManager getBlockDragManager()
	{
		return blockDragManager;
	}

	/**
	 * Loads the game in the folder, makes it the current one and lists its resources.
	 */
	public void openGame(File folder) throws IOException
	{
		// Loaded first, so if loading throws, the tree, workspace and dialog of the current game
		// are left as they were.
		Game game = Game.loadGame(folder);
		if (gameSettingsDialog != null)
		{
			gameSettingsDialog.dispose();
			gameSettingsDialog.reset();
		}
		workspace.clear();
		thumbnails.clear();
		root.removeAllChildren();
		root.setUserObject(game.getName());
		for (Resource r : game.getResources())
		{
			addToTree(r);
		}
		for (ISnippet s : game.getSnippets())
		{
			addToTree(s);
		}
		// removeAllChildren and setUserObject fire no model events, so reload is needed for the
		// tree to show the new contents.
		treeModel.reload();
		// getRowCount is read on each pass, so rows revealed by expanding an earlier row are
		// visited and expanded too.
		for (int i = 0; i < tree.getRowCount(); i++)
		{
			tree.expandRow(i);
		}
		refreshTitle();
	}

	public void refreshTitle()
	{
		// Needs a loaded game; called by openGame and again after saveAs moves the game to another
		// folder.
		setTitle(lang.get("app.title", Game.getGame().getName(), Game.getGame().getLocation().getPath()));
	}

	public JTree getResourceTree()
	{
		return tree;
	}

	/**
	 * A resource goes under the node of its type, named by the language key resources.TAG.
	 */
	private DefaultMutableTreeNode addToTree(Resource r)
	{
		// A snippet always files under the snippet label, whatever its tag.
		String type = lang.get("resources." + (r instanceof ISnippet ? "snippet" : Game.getTag(r)));
		DefaultMutableTreeNode typeNode = null;
		// Stops at the first child whose label equals type; a resource whose tag was already seen
		// joins that node, and a new tag appends a type node at the end.
		for (int i = 0; i < root.getChildCount() && typeNode == null; i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			typeNode = child.getUserObject().equals(type) ? child : null;
		}
		if (typeNode == null)
		{
			typeNode = new DefaultMutableTreeNode(type);
			treeModel.insertNodeInto(typeNode, root, root.getChildCount());
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(r);
		// Inserted through the model so an open tree shows the node at once; the new leaf goes
		// last under its type.
		treeModel.insertNodeInto(node, typeNode, typeNode.getChildCount());
		return node;
	}

	private DefaultMutableTreeNode findNode(Resource r)
	{
		// Resource nodes are never given children, so only leaves are walked, and the match is by
		// identity, not equals.
		for (DefaultMutableTreeNode n = root.getFirstLeaf(); n != null; n = n.getNextLeaf())
		{
			if (n.getUserObject() == r)
			{
				return n;
			}
		}
		return null;
	}

	private void resourceChanged(WorkspaceEvent event)
	{
		DefaultMutableTreeNode node = findNode(event.getResource());
		// A created resource not yet listed gets its leaf and is scrolled into view; a CreateEvent
		// for a listed one only refreshes it, so no duplicate leaf appears.
		if (node == null && event instanceof CreateEvent)
		{
			tree.scrollPathToVisible(new TreePath(addToTree(event.getResource()).getPath()));
		}
		else if (node != null)
		{
			// Dropping the cached thumbnail makes the renderer generate a new one when nodeChanged
			// redraws the row; an event for an unlisted resource that is not a creation is
			// ignored.
			thumbnails.remove(event.getResource());
			treeModel.nodeChanged(node);
		}
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() ->
		{
			SW sw = new SW();
			// The first argument, when given, is the game folder; otherwise a folder chooser asks,
			// and cancelling it quits with status 0.
			File folder = args.length > 0 ? new File(args[0]) : null;
			if (folder == null)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(sw) != JFileChooser.APPROVE_OPTION)
				{
					System.exit(0);
				}
				folder = chooser.getSelectedFile();
			}
			try
			{
				sw.openGame(folder);
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
				MessageDialog.showErrorDialog(sw.lang.get("globals.error"), sw.lang.get("app.error.load", folder.getPath(), e.getMessage()));
				// A game that fails to load ends the program with status 1 after the error dialog.
				System.exit(1);
			}
			sw.setVisible(true);
		});
	}
}
