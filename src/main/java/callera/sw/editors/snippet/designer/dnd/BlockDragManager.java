package callera.sw.editors.snippet.designer.dnd;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.log4j.Logger;

import callera.sw.SW;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.block.Block;
import callera.sw.editors.snippet.designer.block.Group;

/**
 * <p>
 * Manages drag and drop operations for {@link Block} instances.
 * </p>
 * 
 * <p>
 * When a {@link #shouldBeginDrag(MouseEvent) drag operation is about to
 * begin}, {@link #beginDrag(Component, Block, int, int) beginDrag()} should be
 * called. Dragged blocks are moved onto a special glass pane, and mouse events
 * are rerouted accordingly.
 * </p>
 * 
 * <p>
 * Any {@link Component} may accept {@link BlockDragListener block drags},
 * {@link BlockDropListener block drops} and {@link BlockHoverListener hovers},
 * with <em>or without</em> directly implementing the respective interfaces. If
 * a component implements such an interface, the manager calls its methods
 * where appropriate. Any other component that wishes to receive them must be
 * registered via {@link #registerDragComponent(Component, BlockDragListener)
 * registerDragComponent()},
 * {@link #registerDropComponent(Component, BlockDropListener) registerDropComponent()} or
 * {@link #registerHoverComponent(Component, BlockHoverListener) registerHoverComponent()}.
 * </p>
 */
public final class BlockDragManager
{
	private static final Logger log = Logger.getLogger(BlockDragManager.class);


	/**
	 * The glasspane used to render dragged blocks
	 */
	private final BlockGlassPane glassPane;

	/**
	 * Returns the single manager held by SW rather than creating one.
	 */
	public static BlockDragManager get()
	{
		return SW.get().getBlockDragManager();
	}
	
	/**
	 * The source of the block currently being dragged. This is <code>null</code>
	 * when nothing is being dragged.
	 */
	private BlockDragSource dragSource;

	/**
	 * The {@link Group} to which the currently dragged block belongs. This is
	 * <code>null</code> if there is no dragged {@link Block} or if the dragged
	 * {@link Block} does not belong to a group.
	 */
	private Group draggedGroup;

	/**
	 * The {@link Block} currently being dragged. This is <code>null</code> if no
	 * drag operation is underway.
	 */
	private Block draggedBlock;

	/**
	 * Relative mouse coordinates on the dragged block corresponding to the point
	 * where the user has picked up the block for a drag operation.
	 */
	private Point dragAnchor;


	// Drag/drop handling collections:

	/**
	 * Registered drag listeners.
	 */
	private final Map<Component, BlockDragListener> dragListeners = new IdentityHashMap<>();

	/**
	 * Registered drop listeners.
	 */
	private final Map<Component, BlockDropListener> dropListeners = new IdentityHashMap<>();

	/**
	 * Registered hover listeners. Required for components that want a drag over
	 * time.
	 */
	private final Map<Component, BlockHoverListener> hoverListeners = new IdentityHashMap<>();

	/**
	 * Registered listener for every component that is a drag listener, drop
	 * listener or hover listener. Used for iterating over the component hierarchy
	 * to find a block drag target.
	 */
	private final Map<Component, Boolean> gestureListeners = new IdentityHashMap<>();

	/**
	 * The target seen at the last timer tick (if any).
	 * Maintained and used strictly for the calculation of current {@link #currentTargetDragDuration}.
	 */
	private Component lastTarget;

	/**
	 * The component hovered over during {@link #handleDrag(MouseEvent)}, which
	 * accepts block gestures. Set to <code>null</code> when no such component
	 * was found, and cleared in {@link #handleRelease(MouseEvent)}.
	 */
	private Component currentTarget;


	/**
	 * Last known <b>glass pane coordinates</b> of the mouse cursor
	 * (used to calculate the hover point for the current target).
	 */
	private Point currentGlasspaneHoverPoint;

	/**
	 * How long in milliseconds the
	 * {@link BlockDragManager#currentTarget current target component} has been
	 * hovered over during a drag operation.
	 */
	private long currentTargetDragDuration;

	/**
	 * Interval in milliseconds of the hover timer.
	 */
	public static final int HOVER_INTERVAL = 10;

	
	// We use a timer to prompt the hovered component for a drag-hover over time

	/**
	 * Timer to calculate the duration of drag hovers.
	 */
	private final Timer dragTimer = new Timer(HOVER_INTERVAL, new ActionListener()
	{
		@Override
		public void actionPerformed(final ActionEvent e)
		{
			// Runs every HOVER_INTERVAL ms on the Swing timer. The first tick after a target change
			// only records the new target and zeroes the duration. Hover callbacks start on the
			// next tick, with durations of 10, 20, 30 ms and so on.
			if (currentTarget == lastTarget)
			{
				currentTargetDragDuration += HOVER_INTERVAL;

				if (acceptsBlockHovers(currentTarget))
				{
					// get relative hover point coordinates
					final Point p = SwingUtilities.convertPoint(glassPane,
						currentGlasspaneHoverPoint, currentTarget);

					// The last pointer position is converted again on every tick, so hover
					// listeners keep being called while the pointer is still.
					getHoverListener(currentTarget).blockHovered(dragSource, draggedBlock, p.x, p.y, currentTargetDragDuration);
				}
			}
			else
			{
				// This branch also runs on the first tick after beginDrag, because lastTarget is
				// null then and currentTarget is the drag source.
				currentTargetDragDuration = 0;
				lastTarget = currentTarget;
			}
		}
	});


	/**
	 * This will be set to <code>true</code> when we currently <em>dispatch</em>
	 * a redirected mouse wheel event in {@link #mouseListener}.
	 */
	private boolean mouseWheelDispatch = false;

	/**
	 * Global mouse listener. We register special mouse events while dragging a
	 * {@link Block}.
	 */
	private final AWTEventListener mouseListener = new AWTEventListener()
	{
		@Override
		public void eventDispatched(final AWTEvent e)
		{
			// Guards against re-entry: dispatching the redirected wheel event below passes back
			// through this same global listener.
			if(mouseWheelDispatch)
			{
				return;
			}
			
			// Outside a drag, every event passes through untouched.
			if (draggedBlock != null) // dragging is active:
			{
				final MouseEvent me = (MouseEvent) e;

				if (e.getID() == MouseEvent.MOUSE_DRAGGED)
				{
					// convertMouseEvent makes the glass pane the source of the new event, so
					// handleDrag and handleRelease work in glass pane coordinates.
					handleDrag(SwingUtilities.convertMouseEvent(me.getComponent(), me, glassPane));
					me.consume();
				}
				else if (e.getID() == MouseEvent.MOUSE_RELEASED)
				{
					handleRelease(SwingUtilities.convertMouseEvent(me.getComponent(),
						me, glassPane));
					me.consume();
				}
				// intercept mouse wheel events (we want to send them to our
				// currentTarget directly while dragging a block)
				else if(e.getID() == MouseEvent.MOUSE_WHEEL)
				{
					// wheel event didn't occur over target
					if(!isOverTarget(me, currentTarget))
					{
						// Wheel events outside the current target, or with no target at all, are
						// left to normal dispatch.
						return;
					}

					// prepare
					mouseWheelDispatch = true;
					// relocate coordinates to target
					final MouseEvent mwe = SwingUtilities.convertMouseEvent(me.getComponent(),
							me, currentTarget);
					// redirect event
					currentTarget.dispatchEvent(mwe);
					// reset
					me.consume();
					mouseWheelDispatch = false;
				}
			}
		}
	};


	/**
	 * A {@link MouseEvent} has to have {@link MouseEvent#BUTTON1_DOWN_MASK},
	 * but must <u>not</u> have {@link MouseEvent#BUTTON2_DOWN_MASK} or
	 * {@link MouseEvent#BUTTON3_DOWN_MASK}, to begin a drag.
	 */
	private static final int ONMASK = MouseEvent.BUTTON1_DOWN_MASK;
	/**
	 * For example, holding the left and right buttons together sets BUTTON3_DOWN_MASK, so no drag
	 * begins.
	 */
	private static final int OFFMASK = MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;


	/**
	 * The current target's bounds relative to itself (its visible rectangle for
	 * {@link JComponent}s). Filled in {@link #isOverTarget(MouseEvent, Component)}
	 * and unset when the target changes or is released.
	 */
	private Rectangle cachedTargetBounds;


	/**
	 * Constructor.
	 */
	public BlockDragManager()
	{
		glassPane = new BlockGlassPane();
		// setVisible is overridden to do nothing, so the pane is shown and hidden only through
		// _setVisible.
		glassPane._setVisible(false); // hide when not in use

		// This listener sees mouse, motion and wheel events for every component in the
		// application. This class never removes it.
		Toolkit.getDefaultToolkit().addAWTEventListener(mouseListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}


	/**
	 * Determines if the given {@link MouseEvent} triggers a drag operation based
	 * on the event's modifiers.
	 * 
	 * @return <code>true</code> if a drag operation with the dragged block may be
	 *         started.
	 */
	public static boolean shouldBeginDrag(final MouseEvent me)
	{
		// A left button held alone starts a drag. Keyboard modifiers such as Shift are not
		// checked.
		return (((me.getModifiersEx() & OFFMASK) == 0) && ((me.getModifiersEx() & ONMASK) == BlockDragManager.ONMASK));
	}


	/**
	 * Actually starts a drag operation with the given block; basically this
	 * switches a {@link Block} for being dragged from the user interface to the
	 * glasspane, and all drag and drop-related activity is handled by this
	 * manager.
	 *
	 * @param <T> The type of the drag source. Must be both a {@link Component} and
	 *            a {@link BlockDragSource}.
	 * @param dragSource The source of the block to drag; it must be a component
	 *            and a drag source.
	 * @param draggedBlock The block being dragged.
	 * @param anchorX The anchor's x-coordinate of the dragged block relative to
	 *            its upper-left corner.
	 * @param anchorY The anchor's y-coordinate of the dragged block relative to
	 *            its upper-left corner.
	 *
	 * @see #shouldBeginDrag(MouseEvent)
	 * @see #handleDrag(MouseEvent)
	 * @see #handleRelease(MouseEvent)
	 */
	public <T extends Component & BlockDragSource> void beginDrag(
		final T dragSource, final Block draggedBlock, final int anchorX, final int anchorY)
	{
		// prepare glasspane (show, place)
		glassPane._setVisible(true);
		this.dragSource = dragSource;

		// switch block to glasspane
		this.draggedBlock = draggedBlock;
		dragAnchor = new Point(anchorX, anchorY);

		// current mouse position in glass pane coordinates
		final Point mousePoint = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(mousePoint, glassPane);

		final Point blockPos = draggedBlock.getLocation();

		// Offset that puts the anchor under the pointer. With the pointer at (200,150), anchor
		// (10,5) and the block at (100,100), dx = 90 and dy = 45, so the corner lands at
		// (190,145).
		final int dx = mousePoint.x - anchorX - blockPos.x;
		final int dy = mousePoint.y - anchorY - blockPos.y;
		// A block that belongs to a group drags its whole group, including wrapper braces, bottom
		// caps and nested child groups.
		draggedGroup = draggedBlock.getParentGroup();

		if (draggedGroup != null)
		{
			// this does not remove members and wrapper from their groups
			addGroup(draggedGroup);
			moveGroupBy(draggedGroup, dx, dy);
		}
		else
		{
			// Adding the block to the glass pane takes it out of its previous AWT parent, since a
			// component has only one parent.
			glassPane.add(draggedBlock);
			moveBy(draggedBlock, dx, dy);
		}

		// prepare hover-over timer and data
		currentTarget = dragSource;
		currentTargetDragDuration = 0;
		currentGlasspaneHoverPoint = new Point(mousePoint);

		// start calculating hover-over time
		dragTimer.start();

		draggedBlock.requestFocus();
		
		// Done last, once the glass pane is visible and holds the block. The remaining mouse
		// events of this press are then routed to the glass pane.
		transferMouseEvent(this.glassPane);
	}


	/**
	 * Called on {@link MouseEvent#MOUSE_DRAGGED mouse dragged} events while a
	 * drag operation is active.
	 *
	 * @param e The event that is being handled.
	 */
	private void handleDrag(final MouseEvent e)
	{
		// convert position to glasspane coordinates
		final Point p = SwingUtilities.convertPoint((Component) e.getSource(),
			e.getPoint(), glassPane);

		if (draggedGroup != null)
		{
			// Positions the group's first block at the pointer minus the anchor, so the grab point
			// stays under the cursor.
			moveGroupTo(draggedGroup, p.x - dragAnchor.x, p.y - dragAnchor.y);
		}
		else
		{
			moveBlockTo(draggedBlock, p.x - dragAnchor.x, p.y - dragAnchor.y);
		}

		// check if drag left the target
		if (!isOverTarget(e, currentTarget))
		{
			// notify hover
			if (acceptsBlockHovers(currentTarget))
			{
				// Hover end is reported before drag-out, and both go to the old target before it
				// is replaced.
				getHoverListener(currentTarget).blockHoverEnded(dragSource, draggedBlock);
			}

			// notify leave
			if (acceptsBlockDrags(currentTarget))
			{
				getDragListener(currentTarget).blockDraggedOut(dragSource, draggedBlock);
			}

			// reset cache
			cachedTargetBounds = null;

			// find new target
			final Container container = SW.get().getContentPane();

			// Only components inside SW's content pane can become targets.
			final Point containerPoint = SwingUtilities.convertPoint(glassPane, p,
				container);

			currentTarget = SwingUtilities.getDeepestComponentAt(container,
				containerPoint.x, containerPoint.y);

			// Climbs to the nearest ancestor that accepts any block gesture. Reaching the top
			// leaves currentTarget null, meaning there is no target.
			while ((currentTarget != null) && !acceptsBlockGestures(currentTarget))
			{
				currentTarget = currentTarget.getParent();
			}

			// notify enter
			if (acceptsBlockDrags(currentTarget))
			{
				// A new target gets blockDraggedIn here and then blockDragged below for the same
				// event.
				getDragListener(currentTarget).blockDraggedIn(dragSource, draggedBlock);
			}
		}

		// While there is no target, the hover point keeps its last value.
		if (currentTarget != null)
		{
			// keep last known hover point (for timer task)
			currentGlasspaneHoverPoint = p;

			// notify drag
			if (acceptsBlockDrags(currentTarget))
			{
				final Point dragPoint = SwingUtilities.convertPoint(glassPane, p,
					currentTarget);

				getDragListener(currentTarget).blockDragged(dragSource, draggedBlock, dragPoint.x, dragPoint.y);
			}
		}
	}


	/**
	 * Handles {@link MouseEvent#MOUSE_RELEASED mouse released} events while an
	 * operation is active.
	 *
	 * @param e The mouse event that is being handled.
	 */
	private void handleRelease(final MouseEvent e)
	{
		// only releasing the left button ends a drag
		if (e.getButton() != MouseEvent.BUTTON1)
		{
			// Releasing any other button leaves the drag running.
			return;
		}

		// convert position to glasspane coordinates
		final Point p = SwingUtilities.convertPoint((Component) e.getSource(),
			e.getPoint(), glassPane);

		// notify drag end
		if (acceptsBlockHovers(currentTarget))
		{
			getHoverListener(currentTarget).blockHoverEnded(dragSource, draggedBlock);
		}

		// find drop target if the current target does not accept drops
		// or the release happened outside of it
		if (!acceptsBlockDrops(currentTarget) || !isOverTarget(e, currentTarget))
		{
			// find new target
			final Container container = SW.get().getContentPane();

			final Point containerPoint = SwingUtilities.convertPoint(glassPane,
				p, container);

			currentTarget = SwingUtilities.getDeepestComponentAt(container,
				containerPoint.x, containerPoint.y);

			// Unlike the search during dragging, this climbs only to a drop acceptor; ancestors
			// that accept only drags or hovers are passed over.
			while ((currentTarget != null) && !acceptsBlockDrops(currentTarget))
			{
				currentTarget = currentTarget.getParent();
			}
		}

		// capture current operation information to restore component if necessary
		// and move block to target:
		final Block releasedBlock = draggedBlock;
		// Cleared before any listener runs, so isDragging() is already false inside blockDropped
		// and dragCancelled, and the global listener stops intercepting events.
		draggedBlock = null;

		// stop hover timer
		dragTimer.stop();

		// cleanup glasspane
		glassPane._setVisible(false);
		// The dragged components leave the glass pane here, so the drop listener or dragCancelled
		// receives the block without a parent.
		glassPane.removeAll();

		// check if there is a valid drop target
		if (acceptsBlockDrops(currentTarget))
		{
			final Point targetPoint = SwingUtilities.convertPoint(glassPane, p,
				currentTarget);

			final BlockDropListener bdl = getDropListener(currentTarget);

			// A target that refuses the block at this point cancels the drag, just as dropping on
			// no target does.
			if (bdl.canAcceptBlock(dragSource, releasedBlock, targetPoint.x, targetPoint.y))
			{
				bdl.blockDropped(dragSource, releasedBlock, targetPoint.x, targetPoint.y);
			}
			else
			{
				dragSource.dragCancelled(releasedBlock);
			}
		}
		else
		{
			dragSource.dragCancelled(releasedBlock);
		}

		// clear drag data
		dragSource = null;
		draggedGroup = null;
		dragAnchor = null;
		// Clearing lastTarget makes the first tick of the next drag start at zero. Between drags
		// the duration reads -1.
		lastTarget = null;
		currentTarget = null;
		cachedTargetBounds = null;

		// clear timer data
		currentTargetDragDuration = -1;
		currentGlasspaneHoverPoint = null;
	}


	/**
	 * Determines whether a given target component is being dragged over.
	 * <p>
	 * {@link MouseEvent#getComponent() e.getComponent()} is not necessarily our
	 * current target, so the event's point is converted to the component.
	 * </p>
	 *
	 * @param e The mouse event to convert.
	 * @param c The potential candidate for a new target component.
	 * @return <code>true</code> if targeted component is <i>under</i> (or hovered
	 *         over).
	 */
	private boolean isOverTarget(final MouseEvent e, final Component c)
	{
		if (c == null)
		{
			return false;
		}
		else if (!c.isVisible())
		{
			return false;
		}

		// Bounds are cached for currentTarget and reused for every later event until the target
		// changes or the drag ends. A target that scrolls or resizes mid-drag keeps its old
		// bounds.
		if (cachedTargetBounds == null)
		{
			if (c instanceof JComponent)
			{
				// The visible rectangle is in the component's own coordinates, so only the visible
				// part of a partly scrolled-out JComponent counts as a hit.
				cachedTargetBounds = ((JComponent) c).getVisibleRect();
			}
			else
			{
				// The component's own coordinates, like the converted point below.
				cachedTargetBounds = new Rectangle(c.getSize());
			}
		}

		// check for hit/miss through checking for inclusion of the converted point
		final Point checkPoint = SwingUtilities.convertPoint((Component) e.getSource(),
			e.getPoint(), c);
		return cachedTargetBounds.contains(checkPoint);
	}


	/**
	 * Registers the given component as a component accepting block drags. If the
	 * component already implements {@link BlockDragListener}, then calls will be
	 * performed on the implementing component. Passing a <code>null</code>
	 * listener unregisters the component.
	 *
	 * @param c Component to register.
	 * @param l Listener to register.
	 */
	public void registerDragComponent(final Component c, final BlockDragListener l)
	{
		if (l == null)
		{
			dragListeners.remove(c);
			gestureListeners.remove(c);
		}
		else
		{
			// The maps compare by identity, so registration belongs to this exact component
			// instance, not to components that are merely equal.
			dragListeners.put(c, l);
			gestureListeners.put(c, true);
		}
	}


	/**
	 * Registers the given component as a component accepting block drops. If the
	 * component already implements {@link BlockDropListener}, then calls will be
	 * performed on the implementing component. Passing a <code>null</code>
	 * listener unregisters the component.
	 *
	 * @param c Component to register.
	 * @param l Listener to register.
	 */
	public void registerDropComponent(final Component c, final BlockDropListener l)
	{
		if (l == null)
		{
			dropListeners.remove(c);
			gestureListeners.remove(c);
		}
		else
		{
			dropListeners.put(c, l);
			gestureListeners.put(c, true);
		}
	}


	/**
	 * Registers the given component as listening for hovers of dragged blocks
	 * over time. If the component already implements {@link BlockHoverListener},
	 * then calls will be performed on the implementing component. Passing a
	 * <code>null</code> listener unregisters the component.
	 *
	 * @param c Component to register.
	 * @param l Listener to register.
	 */
	public void registerHoverComponent(final Component c, final BlockHoverListener l)
	{
		if (l == null)
		{
			hoverListeners.remove(c);
			gestureListeners.remove(c);
		}
		else
		{
			hoverListeners.put(c, l);
			gestureListeners.put(c, true);
		}
	}


	/**
	 * Convenience method for determining if the given component accepts block
	 * drag events.
	 *
	 * @param c The component to test.
	 * @return <code>true</code> if the given component implements
	 *         {@link BlockDragListener} or if it was registered via
	 *         {@link #registerDragComponent(Component, BlockDragListener)}.
	 */
	private boolean acceptsBlockDrags(final Component c)
	{
		return (c instanceof BlockDragListener || dragListeners.containsKey(c));
	}


	/**
	 * Convenience method for determining if the given component accepts block
	 * drop events.
	 *
	 * @param c The component to test.
	 * @return <code>true</code> if the given component implements
	 *         {@link BlockDropListener} or if it was registered via
	 *         {@link #registerDropComponent(Component, BlockDropListener)}.
	 */
	private boolean acceptsBlockDrops(final Component c)
	{
		return (c instanceof BlockDropListener || dropListeners.containsKey(c));
	}


	/**
	 * Convenience method for determining if the given component accepts block
	 * hover-over-time events.
	 *
	 * @param c The component to test.
	 * @return <code>true</code> if the given component implements
	 *         {@link BlockHoverListener} or if it was registered via
	 *         {@link #registerHoverComponent(Component, BlockHoverListener)}.
	 */
	private boolean acceptsBlockHovers(final Component c)
	{
		return (c instanceof BlockHoverListener || hoverListeners.containsKey(c));
	}


	/**
	 * Convenience method for determining if the given component contains
	 * appropriate listeners for block gestures such as drags, drops or hovers.
	 *
	 * @param c The component to test.
	 * @return <code>true</code> if the given component implements
	 *         {@link BlockGestureListener} or if it was registered via any of
	 *         the register methods.
	 */
	private boolean acceptsBlockGestures(final Component c)
	{
		return (c instanceof BlockGestureListener || gestureListeners.containsKey(c));
	}


	/**
	 * Convenience method to obtain the appropriate listener for a given
	 * component.
	 *
	 * @param c The component whose listener is to be retrieved.
	 * @return The listener for the component or <code>null</code> if it has none.
	 */
	private BlockDragListener getDragListener(final Component c)
	{
		// A component that implements the interface always receives the calls itself; any listener
		// registered for it is ignored.
		if (c instanceof BlockDragListener)
		{
			return (BlockDragListener) c;
		}
		else
		{
			return dragListeners.get(c);
		}
	}


	/**
	 * Convenience method to obtain the appropriate listener for a given
	 * component.
	 * 
	 * @param c The component whose listener is to be retrieved.
	 * @return The listener for the component or <code>null</code> if it has none.
	 */
	private BlockDropListener getDropListener(final Component c)
	{
		if (c instanceof BlockDropListener)
		{
			return (BlockDropListener) c;
		}
		else
		{
			return dropListeners.get(c);
		}
	}


	/**
	 * Convenience method to obtain the appropriate listener for a given
	 * component.
	 *
	 * @param c The component whose listener is to be retrieved.
	 * @return The listener for the component or <code>null</code> if it has none.
	 */
	private BlockHoverListener getHoverListener(final Component c)
	{
		if (c instanceof BlockHoverListener)
		{
			return (BlockHoverListener) c;
		}
		else
		{
			return hoverListeners.get(c);
		}
	}


	/**
	 * Obtain the glass pane used to render dragged blocks.
	 *
	 * @return The glass pane that renders dragged blocks.
	 */
	public BlockGlassPane getGlassPane()
	{
		return glassPane;
	}


	/**
	 * Returns whether a drag operation is currently ongoing.
	 *
	 * @return <code>true</code> while a drag is running, if {@link #beginDrag(Component, Block, int, int)}
	 * has been called and {@link #handleRelease(MouseEvent)} has not yet been called.
	 */
	public boolean isDragging()
	{
		return draggedBlock != null;
	}


	/**
	 * Gets the currently dragged block.
	 *
	 * @return The currently dragged block; <code>null</code> when {@link #isDragging()}
	 * returns <code>false</code>.
	 */
	public Block getDraggedBlock()
	{
		return draggedBlock;
	}


	/**
	 * Returns a copy of the drag anchor of the currently dragged block.
	 * <p>
	 * This is the point (relative to the dragged block's upper-left corner) where
	 * the block was clicked for dragging.
	 * </p>
	 *
	 * @return The drag anchor, or <code>null</code> if no drag is running.
	 */
	public Point getDragAnchor()
	{
		if(dragAnchor == null)
		{
			return null;
		}

		// try to prevent accidentally manipulating our data:
		return new Point(dragAnchor);
	}


	/**
	 * @return How long the current drop target is hovered over in milliseconds.
	 */
	public long getCurrentTargetDragDuration()
	{
		return currentTargetDragDuration;
	}


	/**
	 * Restarts counting of the current hover duration.
	 */
	public void resetDragTimer()
	{
		// Only the count restarts. The timer and the target stay as they are, and the next tick
		// continues from 10.
		currentTargetDragDuration = 0;
	}


	/**
	 * Glass pane used for drawing dragged {@link Block}s.
	 */
	public final class BlockGlassPane extends JPanel
	{
		/**
		 * Constructor.
		 */
		public BlockGlassPane()
		{
			// transparent so the UI below stays visible
			setBackground(new Color(0, 0, 0, 0));
			setOpaque(false);

			// blocks are positioned absolutely
			setLayout(null);
		}


		/**
		 * Internal helper to show or hide the glass pane.
		 */
		private void _setVisible(final boolean aFlag)
		{
			super.setVisible(aFlag);
		}

		@Override
		public void setVisible(final boolean aFlag)
		{
			// visibility is controlled only through _setVisible
		}


		@Override
		public void repaint(final Rectangle r)
		{
			// extend the repainted area slightly below the given bounds
			super.repaint(r.x, r.y, r.width, r.height + 6);
		}


		/**
		 * If a drag is over an edit area, we hide areas outside its
		 * scroll area.
		 */
		private Rectangle editAreaClip = null;

		@Override
		protected void paintChildren(final Graphics g)
		{
			if (currentTarget instanceof EditArea)
			{
				editAreaClip = ((EditArea) currentTarget).getScrollArea(this);
				// setClip replaces the incoming clip rather than intersecting with it.
				g.setClip(editAreaClip);
			}
			else
			{
				editAreaClip = null;
			}

			super.paintChildren(g);
		}


		/**
		 * @return The clip assigned to the glass pane upon blocks being dragged
		 *         over an edit area.
		 */
		public Rectangle getClip()
		{
			// Null when the last paint was not over an EditArea.
			return editAreaClip;
		}
	}


	/**
	 * Adds all blocks and their decorating components to the pane.
	 *
	 * @param g The group to relocate to the glass pane.
	 */
	private void addGroup(final Group g)
	{
		for (int i = 0; i < g.getNumBlocks(); i++)
		{
			final Block b = g.get(i);
			// Index 0 puts each added component at the top of the z-order, so later blocks, braces
			// and caps paint above earlier ones.
			glassPane.add(b, 0);

			// repeat only for wrappers (recursively)
			if (b.isWrapper())
			{
				glassPane.add(b.getBrace(), 0);
				glassPane.add(b.getBottomCap(), 0);

				if (b.getChildGroup().getNumBlocks() > 0)
				{
					addGroup(b.getChildGroup());
				}
			}
		}
	}


	/**
	 * Moves all blocks and their decorative components so that the first block
	 * of the group ends up at the given location.
	 *
	 * @param g The group to move around.
	 * @param x The new x position of the group's first block.
	 * @param y The new y position of the group's first block.
	 */
	private void moveGroupTo(final Group g, final int x, final int y)
	{
		// Expects a non-empty group. The first block's offset moves everything: a first block at
		// (40,60) moved to (50,50) shifts every component by (10,-10).
		final Block b = g.get(0);
		moveGroupBy(g, x - b.getX(), y - b.getY());
	}


	/**
	 * Moves all blocks and their decorative components a relative distance given
	 * by the x and y parameters.
	 *
	 * @param g The group to relocate.
	 * @param dx How far to relocate on the x-axis.
	 * @param dy How far to relocate on the y-axis.
	 */
	private void moveGroupBy(final Group g, final int dx, final int dy)
	{
		for (int i = 0; i < g.getNumBlocks(); i++)
		{
			final Block b = g.get(i);
			moveBy(b, dx, dy);

			if (b.isWrapper())
			{
				moveBy(b.getBrace(), dx, dy);
				moveBy(b.getBottomCap(), dx, dy);

				if (b.getChildGroup().getNumBlocks() > 0)
				{
					moveGroupBy(b.getChildGroup(), dx, dy);
				}
			}
		}
	}


	/**
	 * Convenience method to drag a block to the given location.
	 *
	 * @param b The block to drag.
	 * @param x The relative x-coordinate to drag the block to.
	 * @param y The relative y-coordinate to drag the block to.
	 */
	private void moveBlockTo(final Block b, final int x, final int y)
	{
		moveBy(b, x - b.getX(), y - b.getY());
	}


	/**
	 * Moves the given component by the given x and y distances.
	 *
	 * @param c The component to move.
	 * @param dx How far to move the component on the x-axis.
	 * @param dy How far to move the component on the y-axis.
	 */
	private void moveBy(final Component c, final int dx, final int dy)
	{
		// Repainting both the old and the new bounds erases the previous image and draws the new
		// one.
		glassPane.repaint(c.getBounds());
		c.setLocation(c.getX() + dx, c.getY() + dy);
		glassPane.repaint(c.getBounds());
	}

	
	/**
	 * Set only after the reflective lookup succeeds, so a failed preparation is tried again on the
	 * next drag.
	 */
	private boolean mouseTransferReady = false;
	private boolean isWeakRef = false;
	/**
	 * One-time preparation for mouse event transfers to
	 * {@link BlockDragManager#glassPane} while dragging a {@link Block}:
	 * determines whether the dispatcher's mouse event target field holds a
	 * {@link WeakReference}.
	 */
	private void prepareMouseEventTransfers()
	{
		try
		{
			// Both field names are resolved reflectively at runtime, and only
			// IllegalAccessException is caught here.
			final Object dispatcher = FieldUtils.readField(SW.get(), "dispatcher", true);
			final String fieldType   = FieldUtils.getDeclaredField(dispatcher.getClass(), "mouseEventTarget", true)
													   .getType().getName();
			// The declared type decides whether the glass pane is written wrapped in a
			// WeakReference or as the component itself.
			this.isWeakRef = (fieldType.contains("WeakReference"));
			mouseTransferReady = true;
		}
		catch (IllegalAccessException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	
	/**
	 * Redirects the window's current mouse event target to the glass pane
	 * through reflection, so that further mouse events of the drag go there.
	 * 
	 * @param c Unused; the glass pane is always set as the target.
	 */
	private void transferMouseEvent(final Component c)
	{
		if(!this.mouseTransferReady)
		{
			this.prepareMouseEventTransfers();
		}
		
		try
		{
			final Object dispatcher = FieldUtils.readField(SW.get(), "dispatcher", true);
			
			// If preparation failed, isWeakRef stays false and the component is written directly.
			if(this.isWeakRef)
			{	  
				FieldUtils.writeField(dispatcher, "mouseEventTarget", new WeakReference<Component>(this.glassPane), true);
			}
			else
			{
				FieldUtils.writeField(dispatcher, "mouseEventTarget", this.glassPane, true);
			}
		}
		catch (IllegalAccessException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
}
