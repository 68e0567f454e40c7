package callera.sw.editors.snippet.designer.dnd;

import callera.sw.editors.snippet.designer.block.Block;

public interface BlockDragListener extends BlockGestureListener
{
	void blockDraggedIn(BlockDragSource source, Block block);

	void blockDraggedOut(BlockDragSource source, Block block);

	/**
	 * x and y are the pointer in the listener's coordinates.
	 */
	void blockDragged(BlockDragSource source, Block block, int x, int y);
}
