/*
 * Tests the tileset editor's tile grid: selection info labels, dragging tiles to swap them,
 * refusing a drop off the grid, and saving. It also tests `TileGridModel`'s selection and move
 * rules directly. Folder `a` holds a 4 x 3 tileset in which each tile is filled with its own shade
 * of red, so a tile's identity can be read back from one pixel. The first test works through the
 * `SW` workspace. The others load the tileset straight from disk and build a page and model
 * without a workspace, so their changes are never saved.
 */
package callera.sw.editors.tileset;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.app.Workspace;
import callera.sw.app.notice.ModifyEvent;
import callera.sw.app.notice.WorkspaceEvent;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;

class TilesetEditorTest
{
	@TempDir
	static Path dir;
	static File a;
	static SW sw;

	// A 4 x 3 tileset of 8-pixel tiles, tile i red i * 20 + 10; cells 2 and 5 are empty.
	@BeforeAll
	static void openGame() throws Exception
	{
		System.setProperty("callera.home", dir.resolve("home").toString());
		a = dir.resolve("a").toFile();
		new File(a, "resources").mkdirs();
		Files.writeString(new File(a, "resources.xml").toPath(), "<resources><tileset id=\"2\" name=\"T\" desc=\"\" across=\"4\" down=\"3\""
				+ " tileWidth=\"8\" tileHeight=\"8\"><tile index=\"2\" empty=\"true\"/><tile index=\"5\" empty=\"true\"/></tileset></resources>");
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		for (int i = 0; i < 12; i++)
		{
			g.setColor(new Color(i * 20 + 10, 0, 0));
			// Tile i sits at column i % 4, row i / 4; for example, tile 6 fills the square at (16,
			// 8) with red 130.
			g.fillRect(i % 4 * 8, i / 4 * 8, 8, 8);
		}
		ImageIO.write(img, "png", new File(a, "resources/2.png"));
		sw = new SW();
	}

	static EditableTileset tileset(File folder) throws Exception
	{
		// The tileset is the folder's only resource, so the first one is it.
		return (EditableTileset) Game.loadGame(folder).getResources().iterator().next();
	}

	static List<String> labels(Container c)
	{
		// Collects label texts depth-first in component order, skipping labels with no text.
		List<String> out = new ArrayList<String>();
		for (Component child : c.getComponents())
		{
			if (child instanceof JLabel && ((JLabel) child).getText() != null)
			{
				out.add(((JLabel) child).getText());
			}
			out.addAll(labels((Container) child));
		}
		return out;
	}

	static void mouse(TileGrid g, int id, int cx, int cy)
	{
		// Aims at the centre of cell (cx, cy); cell (1, 0) becomes pixel (12, 4). The button mask
		// makes the events count as a left-button press.
		g.dispatchEvent(new MouseEvent(g, id, 0, MouseEvent.BUTTON1_DOWN_MASK, cx * 8 + 4, cy * 8 + 4, 1, false));
	}

	static void drag(TileGrid g, int x1, int y1, int x2, int y2)
	{
		mouse(g, MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(g, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(g, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	static int red(EditableTile t)
	{
		// Tile i's top-left pixel has red i * 20 + 10, which identifies the tile after it moves.
		return new Color(t.getImage().getRGB(0, 0)).getRed();
	}

	@Test
	void selectDragSwapAndSave() throws Exception
	{
		sw.openGame(a);
		EditableTileset ts = (EditableTileset) Game.getGame().getResources().iterator().next();
		Workspace w = sw.getWorkspace();
		List<WorkspaceEvent> events = new ArrayList<WorkspaceEvent>();
		w.addListener(events::add);
		w.openResource(ts, true);
		TilesetPage page = (TilesetPage) w.getDocumentForResource(ts).getResourceEditor().getEditorComponent();
		TileGrid grid = (TileGrid) ((JScrollPane) page.getComponent(0)).getViewport().getView();
		// The page opens showing the info of tile index 0.
		assertEquals(List.of("Tile", "Index", "0"), labels(page));

		// Dragging from cell 1 to cell 0 selects both. Dragging that selection one cell right
		// moves tiles 0 and 1 into cells 1 and 2, and the empty cell 2 ends up at cell 0. This
		// raises a single modify event and marks the tab modified.
		drag(grid, 1, 0, 0, 0);
		assertEquals(List.of("2 tiles selected"), labels(page));
		drag(grid, 0, 0, 1, 0);
		assertNull(ts.getTiles().get(0));
		assertEquals(List.of(10, 30), List.of(red(ts.getTiles().get(1)), red(ts.getTiles().get(2))));
		assertTrue(events.get(0) instanceof ModifyEvent && events.get(0).getResource() == ts);
		assertTrue(w.getTitleAt(0).startsWith("*"));

		// Dropped past the right edge: nothing moves.
		drag(grid, 1, 0, 4, 0);
		assertEquals(1, events.size());
		// A click on cell 0, now empty, leaves the info panel with no labels.
		drag(grid, 0, 0, 0, 0);
		assertEquals(List.of(), labels(page));

		File b = dir.resolve("b").toFile();
		// After reloading from the saved folder, cells 0 and 5 are empty, cells 1 and 2 hold the
		// moved tiles, and cell 3 keeps red 70.
		sw.getApp().saveAs(b);
		EditableTileset saved = tileset(b);
		assertNull(saved.getTiles().get(0));
		assertNull(saved.getTiles().get(5));
		assertEquals(List.of(10, 30, 70), List.of(red(saved.getTiles().get(1)), red(saved.getTiles().get(2)), red(saved.getTiles().get(3))));
	}

	@Test
	void selectionRules() throws Exception
	{
		EditableTileset ts = tileset(a);
		TilesetPage page = new TilesetPage(ts);
		TileGridModel m = new TileGridModel(ts, new TileGrid(ts, page), page);
		// Cells 5 and 6 are covered, and the empty cell 5 is not counted, so a single tile's info
		// shows. The next rectangle covers cells 4, 5, 8 and 9, which counts three tiles.
		m.setSelectionRectangle(new Rectangle(1, 1, 2, 1));
		assertEquals(List.of("Tile", "Index", "6"), labels(page));
		m.setSelectionRectangle(new Rectangle(0, 1, 2, 2));
		assertEquals(List.of("3 tiles selected"), labels(page));
		m.setSelectionRectangle(new Rectangle(1, 1, 0, 0));
		assertEquals(List.of(), labels(page));
		// Past the grid's width: null entries keep the list aligned with the rectangle.
		m.setSelectionRectangle(new Rectangle(3, 1, 2, 2));
		assertEquals(List.of("2 tiles selected"), labels(page));
		// The list runs row by row: cell 7, the off-grid cell, cell 11, the off-grid cell.
		assertEquals(Arrays.asList(ts.getTiles().get(7), null, ts.getTiles().get(11), null), m.getTiles());
	}

	@Test
	void moveValidCases() throws Exception
	{
		EditableTileset ts = tileset(a);
		TilesetPage page = new TilesetPage(ts);
		TileGridModel m = new TileGridModel(ts, new TileGrid(ts, page), page);
		m.setSelectionRectangle(new Rectangle(0, 0, 2, 2));
		// With a selection but no move rectangle set, no move is valid.
		assertFalse(m.moveValid());
		int[][] moves = { { 0, 0 }, { 1, 1 }, { 3, 0 }, { 1, 0 }, { 0, 1 }, { 2, 1 } };
		for (int i = 0; i < moves.length; i++)
		{
			m.setMoveRect(new Rectangle(moves[i][0], moves[i][1], 2, 2));
			// The first three targets must be refused and the last three accepted: the selection's
			// own place, one step diagonally, and past the right edge are refused; one step right,
			// one step down, and (2, 1) are accepted.
			assertEquals(i >= 3, m.moveValid(), "move to " + m.getMoveRect());
		}
	}
}
