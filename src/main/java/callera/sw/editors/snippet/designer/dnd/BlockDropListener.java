package callera.sw.editors.snippet.designer.dnd;

import callera.sw.editors.snippet.designer.block.Block;

public interface BlockDropListener extends BlockGestureListener
{
	/**
	 * x and y are the pointer in the listener's coordinates; false cancels the drag.
	 */
	boolean canAcceptBlock(BlockDragSource source, Block block, int x, int y);

	void blockDropped(BlockDragSource source, Block block, int x, int y);
}
