package callera.sw.editors.snippet.designer.dnd;

/**
 * A component that takes part in block drags as a target; BlockDragManager looks for it.
 */
public interface BlockGestureListener
{
}
