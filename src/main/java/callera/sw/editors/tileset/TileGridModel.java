package callera.sw.editors.tileset;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import callera.sw.SW;
import callera.sw.app.notice.ModifyEvent;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.palette.TileBrush;

/**
 * The model for the 'custom' grid used with tilesets.
 * This is a purpose-built model used for handling the drawing of
 * the selection rectangle, cursor, and drawable rect.
 */
public final class TileGridModel 
{
    private static final Logger log = Logger.getLogger(TileGridModel.class);
	
    private boolean drawCursor = false;
    private int cursorX = 0;
    private int cursorY = 0;
    private Rectangle currentRect = null;//used when mouse is down, drawing selection rect
    private Rectangle rectToDraw = null;//used when mouse is up, the selection rect
    private Rectangle previousRectDrawn = new Rectangle();//used when scrolling around, follow where the mouse is
    private Rectangle selectionRectangle = new Rectangle(0, 0, 1, 1);//is a rectangle that contains the current selection of tiles.
    private Rectangle moveRect = null;	//the rectangle that tiles have been dragged to, or null
    private TileBrush brush = null; //Brush that we can use to move around. (The brush calculation is a convenience.)
    
    /**
     * The view component, the grid, on which we're drawing.  
     */
    private final TileGrid view;
    
    /**
     * The page that selection changes are passed on to.
     */
    private final TilesetPage page;
    
    /**
     * The tileset that's being drawn.    
     */
    private final EditableTileset tileset;
    
    /**
     * The tiles for any selected tiles.
     * This array is as long as the selection rectangle's area,
     * each array element corresponding to a tile. (location, size)
     */
    private ArrayList<EditableTile> selectedTiles;
    
    public TileGridModel(EditableTileset tileset, TileGrid view, TilesetPage page)
    {
    	this.tileset = tileset;
    	this.view = view;
    	this.page = page;
    }
    
    /**
     * Refresh the selection by re-applying the current selection rectangle.
     */
    public void refreshSelection()
    {
      setSelectionRectangle(selectionRectangle);
    }
    
    /**
     * Sets the current selection rectangle.
     */
    public void setSelectionRectangle(Rectangle r)
    {
        // Clamps the caller's rectangle in place, so a zero-width or zero-height drag still
        // selects one tile. The same object is then kept as the selection.
        r.width = Math.max(r.width, 1);
        r.height = Math.max(r.height, 1);//select at least one tile
	    selectionRectangle = r;
	    int width = r.width;
	    int height = r.height;
	    int xPos = r.x;
	    int yPos = r.y;
	    int count = 0;

	    // A fresh list is built on every call, so a list returned earlier by getTiles() no longer
	    // tracks the selection.
	    selectedTiles = new ArrayList<EditableTile>();
	    ArrayList<EditableTile> tileList = tileset.getTiles();

	    // Fills the list row by row, left to right, so it holds width * height entries in the same
	    // order as the rectangle.
	    for(int y = yPos; y < yPos + height; y++)
	    {
			for(int x = xPos; x < xPos + width; x++)
			{
				//tell the grid to redraw this region.
			    view.updatePoint(new Point(x, y));
                
			    //add any tiles in this selected region to the tile array
			    if(x >= view.getWidthInTiles())
                {
                    // Columns past the grid's width still get a null entry, which keeps the list
                    // aligned with the rectangle.
                    selectedTiles.add(null);
                }
                else
                {
                    // Row-major index into the tileset's tiles. With a grid 8 tiles wide, cell (3,
                    // 2) maps to 2 * 8 + 3 = 19.
                    int i = y * view.getWidthInTiles() + x; 
                                
                    if(i < tileList.size())
                    {
                        if(tileList.get(i) != null)
                        {
                            count++;//count the number of tiles with data (!= null)
                        }
                            
                        selectedTiles.add(tileList.get(i));//add possibly null tiles.
                    }
                    else
                    {
                        // Cells past the end of the tile list are padded with null, like empty
                        // tiles.
                        selectedTiles.add(null);	
                    }
                }//done adding tiles
            }
        }
	    
	    // Only non-null tiles are counted, so a selection of empty cells shows the blank panel.
	    if(count > 1)//should display multiple tiles selected panel
	    {
	    	log.debug("2 or more tiles selected.");
	        page.switchToMulti(selectedTiles);
	    }
	    else if(count == 1)//select single tile
	    {
	    	log.debug("1 tile selected.");
	        // Passes the one non-null entry, which need not be at the rectangle's top-left corner.
	        page.switchToSingle(selectedTiles.stream().filter(t -> t != null).findFirst().get());
	    }
	    else
	    {
	    	log.debug("No tile selected.");
	        page.switchToBlank();
	    }
    }

    /**
     * The tiles that are currently selected by the selection rect.
     */
    public ArrayList<EditableTile> getTiles()
    {
    	return selectedTiles;
    }
    
    /**
     * Is the cursor being drawn?
     */
    public boolean isDrawingCursor()
    {
    	return drawCursor;
    }
    
    /**
     * Sets whether this should draw the cursor.
     */
    public void setDrawCursor(boolean draw)
    {
    	this.drawCursor = draw;
        // Repaints the cursor cell so that the changed flag becomes visible.
        view.updatePoint(new Point(cursorX, cursorY));
    }
    
    /**
     * Returns the selection rect, in tiles.
     */
    public Rectangle getSelection()
    {
    	return selectionRectangle;
    }
    
    /**
     * Sets the current selection rectangle. This is the rect that
     * is drawn whenever something is dragged, but is separately
     * set once the rectangle has been decided.  
     */
    public void setCurrentRectangle(Rectangle r)
    {
    	this.currentRect = r;
    }
    
    /**
     * Gets the current selection rectangle. 
     * This is the rect that is drawn whenever something is dragged.
     */
    public Rectangle getCurrentRectangle()
    {
    	return currentRect;
    }
    
    /**
     * The rect for the drawable rectangle.
     */
    public void setRectToDraw(Rectangle r)
    {
    	this.rectToDraw = r;
    }
    
    /**
     * The rect for the drawable rectangle, the other rectangle.
     */
    public Rectangle getRectToDraw()
    {
    	return rectToDraw;
    }

    /**
     * Sets the previous rectangle drawn.
     */
    public void setPreviousRectDrawn(Rectangle r)
    {
    	previousRectDrawn = r;
    }
    
    /**
     * Gets the previous rectangle drawn.
     */
    public Rectangle getPreviousRectDrawn()
    {
    	return previousRectDrawn;
    }
    
    /**
     * Sets the current rectangular region that tiles are being moved to,
     * and builds the brush for it. A null rect clears the brush.
     */
    public void setMoveRect(Rectangle r)
    {
    	moveRect = r;
    	
    	if(r == null)
    	{
    	    brush = null;
    	}
    	else
    	{
    	      // The brush has the move rect's size and holds the tileset tiles found inside it.
    	      brush = new TileBrush(r.width, r.height, getTiles(r));
    	}
    }
    
    /**
     * Returns the tileset's tiles within the given region.
     * 
     * @param r The rect to select.
     * @return An ArrayList<EditableTile> with each tile that was in the region.
     */
    private ArrayList<EditableTile> getTiles(Rectangle r)
    {
    	ArrayList<EditableTile> toReturn = new ArrayList<EditableTile>();
    	
    	for(int i = 0; i < r.height; ++i)
    	{
    		for(int j = 0; j < r.width; ++j)
    		{
    			//calculate a row-major-order index into the array of tiles 
    			int rindex = (r.y + i) * tileset.getFramesAcross() + r.x + j;
    			// ArrayList.get throws IndexOutOfBoundsException past the end of the list, so the
    			// region must lie within the tileset.
    			toReturn.add(tileset.getTiles().get(rindex));
    		}
    	}
    	
    	return toReturn;
    }
    
    /**
     * Gets the current region that tiles are being moved to.
     */
    public Rectangle getMoveRect()
    {
    	return moveRect;
    }
    
    /**
     * Your 'brush' - a model of selected tiles and their arrangement.
     * 
     * @return The current TileBrush instance.
     */
    public TileBrush getBrush()
    {
    	return brush;
    }
    
    /**
     * Is the current selected region a 'valid move'?
     * For a move 'rect' to be valid, the following must be true.
     *  move rect is completely within tileset rect.
     *  move rect does not intersect selection
     *  OR
     *  exactly one of the move rect's x or y position has changed
     */
    public boolean moveValid()
    {
    	if(moveRect == null){ return false; }
    	
    	Rectangle tset = new Rectangle(0, 0, tileset.getFramesAcross(), tileset.getFramesDown());

    	// An overlapping move is rejected when x and y are both unchanged or both changed. It is
    	// allowed only as a straight horizontal or vertical shift. For example, selection
    	// (2,2,2,2) moved to (3,2,2,2) passes.
    	if((moveRect.intersects(selectionRectangle)) &&
    		(moveRect.x == selectionRectangle.x) == (moveRect.y == selectionRectangle.y))
    	{
    		return false;
    	}
    	
        // The whole move rect must fit inside the tileset's frames across by frames down.
        if(!(tset.contains(moveRect)))
        {
            return false;
        }
    	
    	return true;
    }
    
    /**
     * Gets the current cursor x-pos,
     * in tiles.
     */
    public int getCursorX()
    {
    	return cursorX;
    }
    
    /**
     * Gets the current y-position,
     * in tiles.
     */
    public int getCursorY()
    {
    	return cursorY;
    }
    
    /**
     * Sets the current cursor position.
     */
    public void setCursorPos(int cursorX, int cursorY)
    {
        // The old cell is repainted before the position is overwritten, so the stale cursor is
        // cleared.
        view.updatePoint(new Point(getCursorX(), getCursorY()));
        this.setCursorX(cursorX);
        this.setCursorY(cursorY);
        view.updatePoint(new Point(cursorX, cursorY));
    }
    
    /**
     * Sets the current x-position of the cursor.
     */
    private void setCursorX(int cursorX)
    {
		this.cursorX = cursorX;
    }
    
    /**
     * Sets the current y-position of the cursor.
     */
    private void setCursorY(int cursorY)
    {
		this.cursorY = cursorY;
    }
    
    /**
     * Swaps the tiles of two regions in the tileset.
     */
    public void swapTiles(Rectangle r1, Rectangle r2)
    {
        tileset.swapTiles(r1, r2);
        // Flags the tileset to be written out, then tells workspace listeners about the change.
        tileset.markAsMustWrite();
        
        ModifyEvent evt = new ModifyEvent(tileset);
        SW.get().getWorkspace().broadcastEvent(evt);
    }
}
