package callera.sw.editors.snippet.designer.block;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocks stacked top to bottom: a group of the edit area, or the blocks inside a wrapper.
 */
public class Group
{
	private final List<Block> blocks = new ArrayList<Block>();
	/**
	 * The place of the first block, for a group of the edit area.
	 */
	public int x, y;

	public int getNumBlocks()
	{
		return blocks.size();
	}

	public Block get(int index)
	{
		return blocks.get(index);
	}

	public int indexOf(Block b)
	{
		return blocks.indexOf(b);
	}

	public void add(int index, Block b)
	{
		blocks.add(index, b);
		b.parentGroup = this;
	}

	/**
	 * Moves all blocks of g into this group, the first at the index.
	 */
	public void insert(int index, Group g)
	{
		while (g.getNumBlocks() > 0)
		{
			add(index++, g.blocks.remove(0));
		}
	}

	/**
	 * Moves the blocks from the index on into a new group, which it returns.
	 */
	public Group split(int index)
	{
		Group g = new Group();
		while (blocks.size() > index)
		{
			g.add(g.getNumBlocks(), blocks.remove(index));
		}
		return g;
	}
}
