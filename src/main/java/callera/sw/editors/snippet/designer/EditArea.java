package callera.sw.editors.snippet.designer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.sw.editors.snippet.designer.block.Block;
import callera.sw.editors.snippet.designer.block.Group;
import callera.sw.editors.snippet.designer.dnd.BlockDragManager;
import callera.sw.editors.snippet.designer.dnd.BlockDragSource;
import callera.sw.editors.snippet.designer.dnd.BlockDropListener;
import callera.sw.lnf.Theme;

/**
 * The groups of blocks of a design, each at its place; groups that start with an event block are
 * the events. A block dropped under a block joins that group there, elsewhere it starts a group.
 */
@SuppressWarnings("serial")
public class EditArea extends JPanel implements BlockDragSource, BlockDropListener
{
	/**
	 * A wrapper's brace is as wide as the blocks inside it are indented.
	 */
	private static final int BRACE = 14;
	private static final int CAP = 10;
	/**
	 * How near a dropped block's top-left corner must be to the place under a block to join there.
	 */
	private static final int SNAP = 24;

	/**
	 * The place under a block: a block dropped there joins the group at the index.
	 */
	private record Slot(Group group, int index, int x, int y)
	{
	}

	private final List<Group> groups = new ArrayList<Group>();
	private final List<Slot> slots = new ArrayList<Slot>();
	private int right, bottom;

	public EditArea()
	{
		super(null);
		setBackground(Theme.EDITOR_BG_COLOR);
	}

	public List<Group> getGroups()
	{
		return groups;
	}

	/**
	 * Adds a group of the event's block below the other groups.
	 */
	public void addEvent(Definition event)
	{
		Group g = new Group();
		g.add(0, new Block(event));
		g.x = 20;
		g.y = bottom + 20;
		groups.add(g);
		relayout();
	}

	/**
	 * Places the blocks of every group, with the braces and caps of wrappers, and notes the slots.
	 */
	public void relayout()
	{
		slots.clear();
		right = 0;
		bottom = 0;
		for (Group g : groups)
		{
			bottom = Math.max(bottom, layout(g, g.x, g.y));
		}
		setPreferredSize(new Dimension(right + 200, bottom + 200));
		revalidate();
		repaint();
	}

	/**
	 * Places g's blocks from (x, y) down; returns the y under the last.
	 */
	private int layout(Group g, int x, int y)
	{
		for (int i = 0; i < g.getNumBlocks(); i++)
		{
			Block b = g.get(i);
			place(b, x, y, b.getPreferredSize().width, b.getPreferredSize().height);
			y += b.getHeight();
			if (b.isWrapper())
			{
				slots.add(new Slot(b.getChildGroup(), 0, x + BRACE, y));
				int top = y;
				y = Math.max(layout(b.getChildGroup(), x + BRACE, y), y + CAP);
				place(b.getBrace(), x, top, BRACE, y - top);
				place(b.getBottomCap(), x, y, b.getWidth(), CAP);
				y += CAP;
			}
			slots.add(new Slot(g, i + 1, x, y));
		}
		return y;
	}

	private void place(Component c, int x, int y, int width, int height)
	{
		if (c.getParent() != this)
		{
			add(c);
		}
		c.setBounds(x, y, width, height);
		right = Math.max(right, x + width);
	}

	/**
	 * Starts dragging b with the blocks under it in its group.
	 * @param anchor the point of b that was pressed
	 */
	public void pickUp(Block b, Point anchor)
	{
		Group g = b.getParentGroup();
		int index = g.indexOf(b);
		if (index > 0 || !groups.remove(g))
		{
			g.split(index);
		}
		BlockDragManager.get().beginDrag(this, b, anchor.x, anchor.y);
		relayout();
	}

	/**
	 * The dragged blocks left the area when picked up, so a cancelled drag deletes them.
	 */
	@Override
	public void dragCancelled(Block block)
	{
		repaint();
	}

	@Override
	public boolean canAcceptBlock(BlockDragSource source, Block block, int x, int y)
	{
		return true;
	}

	@Override
	public void blockDropped(BlockDragSource source, Block block, int x, int y)
	{
		Group dropped = block.getParentGroup();
		if (dropped == null)
		{
			dropped = new Group();
			dropped.add(0, block);
		}
		Point anchor = BlockDragManager.get().getDragAnchor();
		Point corner = new Point(Math.max(0, x - anchor.x), Math.max(0, y - anchor.y));
		Slot join = null;
		for (Slot s : slots)
		{
			if (block.getDefinition().kind != Definition.Kind.EVENT && corner.distance(s.x, s.y) < (join == null ? SNAP : corner.distance(join.x, join.y)))
			{
				join = s;
			}
		}
		if (join == null)
		{
			dropped.x = corner.x;
			dropped.y = corner.y;
			groups.add(dropped);
		}
		else
		{
			join.group.insert(join.index, dropped);
		}
		relayout();
	}

	/**
	 * The visible part of the area, in c's coordinates.
	 */
	public Rectangle getScrollArea(Component c)
	{
		return SwingUtilities.convertRectangle(this, getVisibleRect(), c);
	}

	/**
	 * Marks the empty fields of every block; false when there is one.
	 */
	public boolean verify()
	{
		boolean filled = true;
		for (Component c : getComponents())
		{
			filled &= !(c instanceof Block) || ((Block) c).verify();
		}
		return filled;
	}
}
