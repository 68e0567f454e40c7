/*
 * Paints a tileset as a grid and turns mouse gestures into TileGridModel updates. A press outside
 * the selection anchors a new rectangle, which dragging stretches and release makes the selection.
 * A press inside the selection starts a move: dragging offsets a copy of the selection as the move
 * rectangle, and release swaps the tiles when the model calls the move valid. The model holds the
 * selection, the rectangle being dragged, the move rectangle and the cursor, and painting reads
 * them back.
 */
package callera.sw.editors.tileset;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;

/**
 * Draws a tileset's tiles on a grid with the selection, the cursor and the move rectangle.
 * Press and drag selects; dragging inside the selection moves it, and a valid drop swaps.
 */
@SuppressWarnings("serial")
public class TileGrid extends JPanel
{
	private static final Logger log = Logger.getLogger(TileGrid.class);

	private final EditableTileset tileset;
	private final TileGridModel model;
	/**
	 * The cell of the last press; drags measure their rectangle or offset from it.
	 */
	private Point anchor;
	/**
	 * True while a press that began inside the selection is being dragged.
	 */
	private boolean moving;

	public TileGrid(EditableTileset tileset, TilesetPage page)
	{
		this.tileset = tileset;
		model = new TileGridModel(tileset, this, page);
		setBackground(Theme.EDITOR_BG_COLOR);
		// One pixel more in each direction leaves room for the right and bottom grid lines, which
		// are drawn at across times the tile width.
		setPreferredSize(new Dimension(tileset.getFramesAcross() * tileset.getTileWidth() + 1, tileset.getFramesDown() * tileset.getTileHeight() + 1));
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				Point p = cell(e);
				model.setCursorPos(p.x, p.y);
				// A cell to the right of or below the grid turns the cursor off.
				model.setDrawCursor(p.x < getWidthInTiles() && p.y < tileset.getFramesDown());
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				model.setDrawCursor(false);
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				anchor = cell(e);
				// A move keeps the raw anchor for its offset; a new selection clamps it into the
				// grid and starts as a single cell.
				moving = model.getSelection().contains(anchor);
				if (!moving)
				{
					anchor = clamp(anchor);
					model.setCurrentRectangle(new Rectangle(anchor.x, anchor.y, 1, 1));
				}
				repaint();
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				// Reusing mouseMoved keeps the cursor under the pointer during a drag.
				mouseMoved(e);
				Point p = cell(e);
				if (moving)
				{
					Rectangle to = new Rectangle(model.getSelection());
					// Example: selection (1,1,2,2), anchor (1,1), pointer at (3,2) gives a move
					// rectangle (3,2,2,2).
					to.translate(p.x - anchor.x, p.y - anchor.y);
					// The model reads the move rect's tiles, so it takes no rect outside the tileset.
					model.setMoveRect(new Rectangle(0, 0, getWidthInTiles(), tileset.getFramesDown()).contains(to) ? to : null);
				}
				else
				{
					p = clamp(p);
					// The rectangle covers anchor and pointer inclusively in either direction:
					// anchor (3,3) and pointer (1,4) give (1,3,3,2).
					model.setCurrentRectangle(new Rectangle(Math.min(p.x, anchor.x), Math.min(p.y, anchor.y), Math.abs(p.x - anchor.x) + 1, Math.abs(p.y - anchor.y) + 1));
				}
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (moving)
				{
					if (model.moveValid())
					{
						// After the swap, a copy of the move rectangle becomes the selection, so
						// the selection follows the tiles.
						model.swapTiles(model.getSelection(), model.getMoveRect());
						model.setSelectionRectangle(new Rectangle(model.getMoveRect()));
					}
					model.setMoveRect(null);
				}
				else if (model.getCurrentRectangle() != null)
				{
					// The dragged rectangle becomes the selection and is cleared, so painting
					// shows the selection again.
					model.setSelectionRectangle(model.getCurrentRectangle());
					model.setCurrentRectangle(null);
				}
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		model.refreshSelection();
	}

	private Point cell(MouseEvent e)
	{
		// floorDiv rounds down, so a pointer at x = -1 gives cell -1, not 0, and is not taken for
		// the first column.
		return new Point(Math.floorDiv(e.getX(), tileset.getTileWidth()), Math.floorDiv(e.getY(), tileset.getTileHeight()));
	}

	private Point clamp(Point p)
	{
		// Keeps a cell within the grid: with 4 across and 3 down, (7,-2) becomes (3,0).
		return new Point(Math.max(0, Math.min(p.x, getWidthInTiles() - 1)), Math.max(0, Math.min(p.y, tileset.getFramesDown() - 1)));
	}

	public int getWidthInTiles()
	{
		return tileset.getFramesAcross();
	}

	/**
	 * Repaints one cell, given in tiles.
	 */
	public void updatePoint(Point p)
	{
		// The extra pixel of width and height takes in the cell's right and bottom border lines.
		repaint(p.x * tileset.getTileWidth(), p.y * tileset.getTileHeight(), tileset.getTileWidth() + 1, tileset.getTileHeight() + 1);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int tw = tileset.getTileWidth();
		int th = tileset.getTileHeight();
		ArrayList<EditableTile> tiles = tileset.getTiles();
		for (int i = 0; i < tiles.size(); i++)
		{
			// Tile i sits at column i % across and row i / across: with 4 across, tile 6 is at
			// column 2, row 1.
			int x = i % getWidthInTiles() * tw;
			int y = i / getWidthInTiles() * th;
			// A null slot is empty, so only its border is drawn.
			if (tiles.get(i) != null)
			{
				g.drawImage(tiles.get(i).getImage(), x, y, null);
			}
			g.setColor(Theme.BORDER_COLOR);
			g.drawRect(x, y, tw, th);
		}
		Rectangle current = model.getCurrentRectangle();
		// While a new rectangle is being dragged it is outlined in place of the selection.
		drawCells(g, Theme.TEXT_COLOR, current != null ? current : model.getSelection());
		if (model.getMoveRect() != null)
		{
			// Green when the model accepts the move, red otherwise.
			drawCells(g, model.moveValid() ? Color.GREEN : Color.RED, model.getMoveRect());
		}
		if (model.isDrawingCursor())
		{
			drawCells(g, Theme.TEXT_COLOR.darker(), new Rectangle(model.getCursorX(), model.getCursorY(), 1, 1));
		}
	}

	/**
	 * Two nested outlines, the inner one inset one pixel on each side, give a two-pixel frame
	 * around the cells.
	 */
	private void drawCells(Graphics g, Color c, Rectangle r)
	{
		int tw = tileset.getTileWidth();
		int th = tileset.getTileHeight();
		g.setColor(c);
		g.drawRect(r.x * tw, r.y * th, r.width * tw, r.height * th);
		g.drawRect(r.x * tw + 1, r.y * th + 1, r.width * tw - 2, r.height * th - 2);
	}
}
