/*
 * Builds the designer panel: a palette tree of the primary palette's categories and definitions on
 * the left, the edit area on the right, and a bar whose button pops up a menu of the registered
 * events, each of which adds that event's group to the edit area. readDesign and writeDesign
 * convert between the edit area's groups and the design XML: writeGroup recurses into each
 * wrapper's child group, and readGroup does the same in reverse, looking up each block's tag
 * through findDefinition. findDefinition and the constructor both read static lists: the event
 * register, created once on first use, and PaletteNode.primaryTree. The palette tree starts drags
 * of new blocks through BlockDragManager, and the edit area accepts any dropped block.
 */
package callera.sw.editors.snippet.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.snippet.ISnippet;
import callera.sw.editors.snippet.designer.block.Block;
import callera.sw.editors.snippet.designer.block.Group;
import callera.sw.editors.snippet.designer.dnd.BlockDragManager;
import callera.sw.editors.snippet.designer.dnd.BlockDragSource;
import callera.sw.editors.snippet.designer.palette.tree.CategoryNode;
import callera.sw.editors.snippet.designer.palette.tree.PaletteNode;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileHelper;
import callera.sw.util.UI;
import callera.sw.util.Util;

/**
 * The designer of a design-mode snippet: the palette, the Add Event menu and the edit area. The
 * design's XML (the .design source) is a group element per group, with its place, holding block
 * elements (tag) with field elements (name, value) and, in a wrapper, the group inside.
 */
@SuppressWarnings("serial")
public class SnippetDesigner extends JPanel
{
	private static final Logger log = Logger.getLogger(SnippetDesigner.class);

	/**
	 * Shared by every designer; it is assigned only inside getEventRegister, under the class lock.
	 */
	private static EventListingRegister eventRegister;

	private final ISnippet snippet;
	/**
	 * Holds the design's groups; readDesign fills it and writeDesign reads it, so the XML always
	 * reflects what is on screen.
	 */
	private final EditArea editArea = new EditArea();

	public SnippetDesigner(ISnippet snippet)
	{
		super(new BorderLayout());
		this.snippet = snippet;

		// The root is hidden, so each category shows as a top-level row with leaf rows under it;
		// the leaves' user objects are Definitions, which is how mouseDragged tells a block row
		// from a category row.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		for (CategoryNode category : PaletteNode.primaryTree.getItems())
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(category);
			for (Definition d : category.getItems())
			{
				node.add(new DefaultMutableTreeNode(d));
			}
			root.add(node);
		}

		JPopupMenu events = new JPopupMenu();
		for (Definition d : getEventRegister().getCalleraBehaviorEvents().getItems())
		{
			// Each item's listener captures its own d, so it adds that event; the item's text is
			// the spec with slots shown as [name].
			events.add(d.toString()).addActionListener(e -> editArea.addEvent(d));
		}
		JButton addEvent = new JButton(LanguagePack.get().get("designer.addevent"));
		// The menu opens just below the button.
		addEvent.addActionListener(e -> events.show(addEvent, 0, addEvent.getHeight()));
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.setBackground(Theme.APP_COLOR);
		bar.add(addEvent);

		add(bar, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, UI.createScrollPane(new PaletteTree(root)), UI.createScrollPane(editArea)), BorderLayout.CENTER);
	}

	/**
	 * The palette's categories and blocks; dragging a block's row drags a new block of it.
	 */
	private static class PaletteTree extends JTree implements BlockDragSource
	{
		/**
		 * Path of the row under the last press, or null when the press missed every row; it is
		 * cleared once a drag starts, so one press starts at most one drag.
		 */
		private TreePath pressed;

		PaletteTree(DefaultMutableTreeNode root)
		{
			super(root);
			setRootVisible(false);
			// getRowCount grows as each category expands, so the loop also reaches the categories
			// that were pushed further down; expanding a leaf row does nothing.
			for (int i = 0; i < getRowCount(); i++)
			{
				expandRow(i);
			}
			MouseAdapter drag = new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					pressed = getPathForLocation(e.getX(), e.getY());
				}

				@Override
				public void mouseDragged(MouseEvent e)
				{
					// A category row holds a CategoryNode, so only a press on a block row can
					// start a drag.
					Object item = pressed == null ? null : ((DefaultMutableTreeNode) pressed.getLastPathComponent()).getUserObject();
					if (item instanceof Definition && BlockDragManager.shouldBeginDrag(e) && !BlockDragManager.get().isDragging())
					{
						pressed = null;
						// A new Block is made for each drag, so the palette's definition is shared
						// but its blocks never are; (8, 8) is the point by which the new block is
						// held.
						BlockDragManager.get().beginDrag(PaletteTree.this, new Block((Definition) item), 8, 8);
					}
				}
			};
			addMouseListener(drag);
			addMouseMotionListener(drag);
		}

		/**
		 * The palette keeps nothing of the dragged block, so a cancelled drag has nothing to
		 * restore.
		 */
		@Override
		public void dragCancelled(Block block)
		{
		}
	}

	/**
	 * The events of the Add Event menu, read once.
	 */
	public static synchronized EventListingRegister getEventRegister()
	{
		// Being synchronized, concurrent first calls still create only one register.
		if (eventRegister == null)
		{
			eventRegister = new EventListingRegister();
		}
		return eventRegister;
	}

	/**
	 * The palette block or event with the tag, or null.
	 */
	public static Definition findDefinition(String tag)
	{
		// Events come before palette blocks, so if a tag appears in both, the event is returned;
		// the list is rebuilt on every call.
		List<Definition> all = new ArrayList<Definition>(getEventRegister().getCalleraBehaviorEvents().getItems());
		for (CategoryNode c : PaletteNode.primaryTree.getItems())
		{
			all.addAll(c.getItems());
		}
		for (Definition d : all)
		{
			if (d.tag.equals(tag))
			{
				return d;
			}
		}
		return null;
	}

	public ISnippet getSnippet()
	{
		return snippet;
	}

	public EditArea getEditArea()
	{
		return editArea;
	}

	/**
	 * Replaces the design with that of the XML; blocks of unknown tags are left out.
	 */
	public void readDesign(String xml) throws IOException
	{
		// Parsing happens before anything is cleared, so if it throws, the current design stays on
		// screen.
		Element root = FileHelper.readXMLFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// Both the components and the group list are emptied; relayout then adds the new blocks
		// back as children when it places them.
		editArea.removeAll();
		editArea.getGroups().clear();
		for (Element e : FileHelper.childElements(root, "group"))
		{
			Group g = readGroup(e, new Group());
			// 0 is passed as the fallback when x or y is missing or cannot be parsed.
			g.x = Util.parseInt(e.getAttribute("x"), 0);
			g.y = Util.parseInt(e.getAttribute("y"), 0);
			editArea.getGroups().add(g);
		}
		editArea.relayout();
	}

	private Group readGroup(Element e, Group g)
	{
		for (Element be : FileHelper.childElements(e, "block"))
		{
			Definition d = findDefinition(be.getAttribute("tag"));
			if (d == null)
			{
				// The skipped block's fields and inner group go with it, and the blocks after it
				// close up.
				log.warn("No block " + be.getAttribute("tag") + "; left out.");
				continue;
			}
			Block b = new Block(d);
			for (Element f : FileHelper.childElements(be, "field"))
			{
				// Fields that the block's spec lacks are ignored; slots missing from the XML keep
				// the default text the Block constructor gave them.
				if (b.getFields().containsKey(f.getAttribute("name")))
				{
					b.getFields().get(f.getAttribute("name")).setText(f.getAttribute("value"));
				}
			}
			for (Element child : FileHelper.childElements(be, "group"))
			{
				// Group elements under a non-wrapper are ignored; several under a wrapper are all
				// appended, in order, to its one child group.
				if (b.isWrapper())
				{
					readGroup(child, b.getChildGroup());
				}
			}
			// Appending through Group.add also sets the block's parent group, which pickUp and
			// blockDropped rely on.
			g.add(g.getNumBlocks(), b);
		}
		return g;
	}

	public String writeDesign()
	{
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("design");
		doc.appendChild(root);
		for (Group g : editArea.getGroups())
		{
			Element e = writeGroup(doc, g);
			// Only top-level groups get a place; the groups inside wrappers are laid out from
			// their wrapper.
			e.setAttribute("x", String.valueOf(g.x));
			e.setAttribute("y", String.valueOf(g.y));
			root.appendChild(e);
		}
		StringWriter out = new StringWriter();
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Indenting only changes whitespace between elements.
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (TransformerException e)
		{
			// When the transform fails, the error is logged and whatever was already written,
			// possibly nothing, is returned.
			log.error(e.getMessage(), e);
		}
		return out.toString();
	}

	private Element writeGroup(Document doc, Group g)
	{
		Element e = doc.createElement("group");
		for (int i = 0; i < g.getNumBlocks(); i++)
		{
			Block b = g.get(i);
			Element be = doc.createElement("block");
			be.setAttribute("tag", b.getDefinition().tag);
			// The fields map is a LinkedHashMap, so fields are written in the order of the spec's
			// slots.
			for (Map.Entry<String, JTextField> f : b.getFields().entrySet())
			{
				Element fe = doc.createElement("field");
				fe.setAttribute("name", f.getKey());
				fe.setAttribute("value", f.getValue().getText());
				be.appendChild(fe);
			}
			if (b.isWrapper())
			{
				// The child group has no x or y attributes; readGroup reads it back into the
				// wrapper's own child group.
				be.appendChild(writeGroup(doc, b.getChildGroup()));
			}
			e.appendChild(be);
		}
		return e;
	}
}
