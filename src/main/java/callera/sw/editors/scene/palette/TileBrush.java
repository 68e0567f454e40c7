package callera.sw.editors.scene.palette;

import java.util.ArrayList;

import callera.sw.data.EditableTile;

/**
 * A block of tiles, width by height, in row-major order.
 */
public class TileBrush
{
	private final int width;
	private final int height;
	private final ArrayList<EditableTile> tiles;

	public TileBrush(int width, int height, ArrayList<EditableTile> tiles)
	{
		this.width = width;
		this.height = height;
		this.tiles = tiles;
	}
}
