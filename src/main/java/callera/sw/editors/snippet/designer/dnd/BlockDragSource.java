package callera.sw.editors.snippet.designer.dnd;

import callera.sw.editors.snippet.designer.block.Block;

/**
 * Where a dragged block comes from.
 */
public interface BlockDragSource
{
	/**
	 * The block was dropped where nothing accepts it.
	 */
	void dragCancelled(Block block);
}
