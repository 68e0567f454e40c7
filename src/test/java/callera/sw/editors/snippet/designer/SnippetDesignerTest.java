/*
 * Tests the snippet designer. The palette and events are read from the bundled definitions or from
 * palette.xml and events.xml in callera.home, a snippet list is read into ISnippet values, and
 * blocks are dragged with a Robot in a shown SW. It also checks the add-event popup, the fonts of
 * new blocks, that writeDesign after readDesign gives the same XML, and verify on a blank field.
 * drag presses at the center of a rectangle on one component, moves in ten steps to a point on
 * another, and waits for the event queue to empty.
 */
package callera.sw.editors.snippet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.SW;
import callera.sw.editors.snippet.designer.block.Block;
import callera.sw.editors.snippet.designer.block.Group;
import callera.sw.editors.snippet.designer.palette.tree.CategoryNode;
import callera.sw.editors.snippet.designer.palette.tree.PaletteNode;
import callera.sw.util.UI;

class SnippetDesignerTest
{
	@TempDir
	static Path dir;

	static Robot robot;

	@BeforeAll
	static void setHome()
	{
		System.setProperty("callera.home", dir.resolve("home").toString());
	}

	@Test
	void paletteAndEventsFromBundleOrHome() throws Exception
	{
		// Category 1 is Control, and its first item is the if wrapper.
		CategoryNode control = PaletteNode.primaryTree.getItems().get(1);
		assertEquals("Control if [condition] WRAPPER", control + " " + control.getItems().get(0) + " " + control.getItems().get(0).kind);
		// Item 3 of the bundled events is key-pressed, with its spec field shown in brackets.
		assertEquals("When the [key] key is pressed", new EventListingRegister().getCalleraBehaviorEvents().getItems().get(3).toString());

		File home = dir.resolve("home").toFile();
		home.mkdirs();
		Files.writeString(new File(home, "palette.xml").toPath(), "<palette><category name=\"Mine\" color=\"#010203\"><action tag=\"a\" spec=\"a {b}\" code=\"c\"/></category></palette>");
		Files.writeString(new File(home, "events.xml").toPath(), "<events color=\"#000000\"><event tag=\"e\" spec=\"E\" code=\"\"/></events>");
		// Clearing primaryTree makes loadPalette read again, now from the files in home.
		PaletteNode.primaryTree = null;
		PaletteNode.loadPalette();
		// The home file replaces the bundled palette: Mine is category 0, and the spec's {b} shows
		// as [b].
		assertEquals("a [b]", PaletteNode.primaryTree.getItems().get(0).getItems().get(0).toString());
		assertEquals("e", new EventListingRegister().getCalleraBehaviorEvents().getItems().get(0).tag);

		// Removes the home files and reloads, so the next test sees the bundled palette again.
		FileUtils.deleteDirectory(home);
		PaletteNode.primaryTree = null;
		PaletteNode.loadPalette();
	}

	@Test
	void snippetsLoadAndBlocksAreDraggedInTheDesigner() throws Exception
	{
		File folder = dir.resolve("game").toFile();
		new File(folder, "snippets").mkdirs();
		// Snippet 3 is an actor snippet attached to actor 6, with list and map variables, a custom
		// receiver and one event; snippet 5 is attached to scene 9.
		Files.writeString(new File(folder, "snippets/list.xml").toPath(), "<pack><snippet type=\"actor\" id=\"3\" name=\"Walker\" "
				+ "class=\"scripts.Walker\" drawOrder=\"2\" attachedevent=\"true\" actorid=\"6\" design=\"true\"><number id=\"1\" default=\"5\"/>"
				+ "<list id=\"2\"><number value=\"1\"/><text value=\"b\"/></list><map id=\"4\"><boolean key=\"k\" value=\"true\"/></map>"
				+ "<blocks><receiver id=\"7\" blockID=\"8\"/></blocks><events><event id=\"0\" displayName=\"When created\"/></events></snippet>"
				+ "<snippet type=\"scene\" id=\"5\" class=\"Helper\" attachedevent=\"true\" sceneid=\"9\"/></pack>");

		// An array so the lambda can pass the designer out of the event thread.
		SnippetDesigner[] designer = new SnippetDesigner[1];
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				SW sw = new SW();
				sw.openGame(folder);
				designer[0] = new SnippetDesigner(Game.getGame().getSnippetList().get(3));
				designer[0].readDesign("<design><group x=\"20\" y=\"20\"><block tag=\"created\"/></group></design>");
				sw.getWorkspace().addTab("Walker", designer[0]);
				sw.setVisible(true);
			}
			catch (Exception e)
			{
				// Wraps checked exceptions, which a Runnable cannot throw.
				throw new RuntimeException(e);
			}
		});

		ISnippet walker = Game.getGame().getSnippetList().get(3);
		ISnippet level = Game.getGame().getSnippetList().get(5);
		assertTrue(walker.isDesignMode() && walker.isDrawable() && walker.isAttachedActorEvent() && !walker.isAttachedSceneEvent() && !walker.isArbitrary() && walker.getActorID() == 6);
		assertTrue(level.isAttachedSceneEvent() && !level.isAttachedActorEvent() && level.isArbitrary() && level.getSceneID() == 9);
		// getRealValue gives a number default as the string "5".
		assertEquals("5", walker.getVariables().get(1).getRealValue());
		// List and map values are lists of ListElement and MapElement items.
		ArrayList<?> list = (ArrayList<?>) walker.getVariables().get(2).getRealValue();
		assertEquals("TEXT b", ((ActorTypeReader.ListElement) list.get(1)).type + " " + ((ActorTypeReader.ListElement) list.get(1)).value);
		assertEquals("k", ((ActorTypeReader.MapElement) ((ArrayList<?>) walker.getVariables().get(4).getRealValue()).get(0)).key);
		assertEquals("receiver 8 When created", walker.getCustomReceivers().get(7).tag + " " + walker.getCustomReceivers().get(7).customBlockID + " "
				+ walker.getEvents().get(0).getDisplayName());

		robot = new Robot();
		robot.setAutoDelay(10);
		EditArea area = designer[0].getEditArea();
		JTree palette = UI.findComponents(designer[0], JTree.class).get(0);
		Group events = area.getGroups().get(0);
		Block created = events.get(0);

		// A palette block under a block joins its group; one near a wrapper's inside joins that.
		drag(palette, palette.getRowBounds(4), area, created.getX() + 10, created.getY() + created.getHeight() + 12);
		Block wrapper = events.get(1);
		assertEquals("if", wrapper.getDefinition().tag);
		// Row 1, dropped 22 pixels in and 6 below the wrapper, goes into the wrapper's child
		// group, so the events group keeps 2 blocks.
		drag(palette, palette.getRowBounds(1), area, wrapper.getX() + 22, wrapper.getY() + wrapper.getHeight() + 6);
		assertEquals(2, events.getNumBlocks());
		assertEquals("move-by", wrapper.getChildGroup().get(0).getDefinition().tag);

		// Released away from blocks a block starts a group; picked up by its first block a group
		// moves, and an event starts a group even under a block.
		drag(palette, palette.getRowBounds(2), area, 38, 408);
		int y = 400 + area.getGroups().get(1).get(0).getHeight();
		// Grabbing created at 3,3, the center of a 6x6 corner, and dropping at 33,y+3 moves its
		// whole group to 30,y; the new group at y 400 is then listed first.
		drag(created, new Rectangle(6, 6), area, 33, y + 3);
		assertEquals(List.of(new Point(30, 400), new Point(30, y)), List.of(area.getGroups().get(0).get(0).getLocation(), new Point(events.x, events.y)));
		// The child block is 14 pixels right of the group's x, below the created block and the
		// wrapper's own height.
		assertEquals(new Point(44, y + created.getHeight() + wrapper.getHeight()), wrapper.getChildGroup().get(0).getLocation());

		// Released outside the area, the wrapper and what is inside it are removed.
		drag(wrapper, new Rectangle(6, 6), palette, 5, 5);
		assertEquals(1, events.getNumBlocks());
		assertNull(wrapper.getParent());

		SwingUtilities.invokeAndWait(() ->
		{
			// The first button opens a popup, and its item 3 adds key-pressed as a third group
			// placed below y 400.
			UI.findComponents(designer[0], JButton.class).get(0).doClick();
			((JMenuItem) UI.findComponents(SW.get().getLayeredPane(), JPopupMenu.class).get(0).getComponent(3)).doClick();
		});
		assertEquals("key-pressed", area.getGroups().get(2).get(0).getDefinition().tag);
		assertTrue(area.getGroups().get(2).y > 400);

		wrapper = new Block(SnippetDesigner.findDefinition("repeat"));
		// A new block takes its label and field fonts from SW's Fonts.
		assertEquals(List.of(SW.get().getFonts().getBlockFont(), SW.get().getFonts().getBlockFieldFont()), List.of(wrapper.getComponent(0).getFont(), wrapper.getComponent(1).getFont()));
		wrapper.getChildGroup().add(0, new Block(SnippetDesigner.findDefinition("print")));
		wrapper.getChildGroup().get(0).getFields().get("text").setText("hi");
		events.add(1, wrapper);
		// The XML written, read into a new designer and written again must be unchanged, and the
		// nested print text must survive.
		String xml = designer[0].writeDesign();
		SnippetDesigner read = new SnippetDesigner(walker);
		read.readDesign(xml);
		assertEquals(xml, read.writeDesign());
		// Group 1 is the events group, and the repeat block was inserted at index 1 of it.
		assertEquals("hi", read.getEditArea().getGroups().get(1).get(1).getChildGroup().get(0).getFields().get("text").getText());

		area.relayout();
		assertTrue(area.verify());
		// A blank times field makes verify fail.
		wrapper.getFields().get("times").setText(" ");
		assertFalse(area.verify());
	}

	// Presses in the middle of r on from, drags in steps to (x, y) on to and releases there.
	private static void drag(Component from, Rectangle r, Component to, int x, int y) throws Exception
	{
		Point a = from.getLocationOnScreen();
		Point b = to.getLocationOnScreen();
		// The center of r; a Rectangle(6, 6) gives 3,3.
		a.translate(r.x + r.width / 2, r.y + r.height / 2);
		b.translate(x, y);
		robot.mouseMove(a.x, a.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The moves have no pause of their own; setAutoDelay(10) spaces each Robot action.
		for (int i = 1; i <= 10; i++)
		{
			robot.mouseMove(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Waits until the event queue has handled the drop before the caller checks the result.
		robot.waitForIdle();
	}
}
