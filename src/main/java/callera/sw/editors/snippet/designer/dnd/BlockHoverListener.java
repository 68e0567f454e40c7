/*
 * Lets a drag target learn that a dragged block rests at pointer x, y for durationMs, and when
 * that ends.
 */
package callera.sw.editors.snippet.designer.dnd;

import callera.sw.editors.snippet.designer.block.Block;

public interface BlockHoverListener extends BlockGestureListener
{
	void blockHovered(BlockDragSource source, Block block, int x, int y, long durationMs);

	void blockHoverEnded(BlockDragSource source, Block block);
}
