/*
 * Drives the collision polygon controls of the actor editor in a real SW and checks that edits
 * reach the shape and survive save and reload. Setup writes one actor with a 2 by 1 frame Walk
 * animation and a triangle shape, then opens it on the event thread. It keeps the PolygonEditor
 * and the ShapeEntry in static fields. Tests run in name order, and the second uses the polygon
 * the first leaves. Helpers type into a field and press Enter, open the polygon dialog and wait
 * for it, and send mouse events scaled by the dialog's zoom.
 */
package callera.sw.editors.actor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.actor.collision.PolygonEditor;
import callera.sw.editors.tileset.PolyEditorDialog;
import callera.sw.util.UI;
import callera.sw.util.comp.text.AutoVerifyField;

// The second test starts from the polygon the first leaves.
@TestMethodOrder(MethodOrderer.MethodName.class)
class ActorCollisionTest
{
	@TempDir
	static Path dir;
	static SW sw;
	/**
	 * The actor's first shape, read directly so each edit made through the editor can be checked.
	 */
	static ShapeEntry body;
	static PolygonEditor editor;

	@BeforeAll
	static void openActor() throws Exception
	{
		System.setProperty("callera.home", dir.resolve("home").toString());
		File g = dir.resolve("game").toFile();
		new File(g, "resources").mkdirs();
		Files.writeString(new File(g, "resources.xml").toPath(), "<resources><actor id=\"3\" name=\"Hero\" desc=\"\" eventSnippetID=\"8\">"
				+ "<animation name=\"Walk\" across=\"2\" down=\"1\"><poly name=\"Body\" density=\"2.0\" sensor=\"false\" points=\"10,5 30,5 20,25\"/>"
				+ "</animation></actor></resources>");
		// An 80x30 strip for 2 by 1 frames; after reload the current image is 40 wide, one frame.
		ImageIO.write(new BufferedImage(80, 30, BufferedImage.TYPE_INT_ARGB), "png", new File(g, "resources/3-0.png"));
		// Components are made and opened on the event thread, and invokeAndWait holds setup until
		// that is done.
		SwingUtilities.invokeAndWait(() ->
		{
			sw = new SW();
			assertDoesNotThrow(() -> sw.openGame(g));
			IActorType hero = Game.getGame().getResourcesOfType(IActorType.class).get(0);
			sw.getWorkspace().openResource(hero, true);
			editor = UI.findComponents(sw.getWorkspace(), PolygonEditor.class).get(0);
			body = hero.getAnimations().get(0).getShapes().get(0);
		});
	}

	@Test
	void moveEditPhysicsAndSave() throws Exception
	{
		List<AutoVerifyField> xy = UI.findComponents(editor, AutoVerifyField.class);
		// Fields 0 and 1 show the polygon's left and top: min x 10 and min y 5 of the points 10,5
		// 30,5 20,25.
		assertEquals("10", xy.get(0).getText());
		assertEquals("5", xy.get(1).getText());
		SwingUtilities.invokeAndWait(() ->
		{
			// Setting the left to 40 moves every vertex right by 30 and keeps the shape.
			enter(xy.get(0), "40");
			assertEquals(List.of(new Point(40, 5), new Point(60, 5), new Point(50, 25)), body.getShape().vertices);
			// -3 is refused: the field's second child becomes visible and the vertices stay at y
			// 5.
			enter(xy.get(1), "-3");
			assertTrue(xy.get(1).getComponent(1).isVisible());
			assertEquals(5, body.getShape().vertices.get(0).y);
			// A top of 0 moves every vertex up by 5.
			enter(xy.get(1), "0");
			assertEquals(List.of(new Point(40, 0), new Point(60, 0), new Point(50, 20)), body.getShape().vertices);
			// Slider value 35 gives density 3.5, so the slider counts tenths.
			UI.findComponents(editor, JSlider.class).get(0).setValue(35);
			UI.findComponents(editor, JCheckBox.class).get(0).doClick();
		});
		assertEquals(3.5f, body.getDensity());
		assertTrue(body.isSensor());

		sw.getApp().save();
		// Reloads from the same folder so the checks read the saved files.
		IActorType hero = Game.loadGame(Game.getGame().getLocation()).getResourcesOfType(IActorType.class).get(0);
		assertEquals(8, hero.getEventSnippetID());
		EditableAnimation walk = hero.getAnimations().get(0);
		assertEquals("Walk 2 1 40", walk.getName() + " " + walk.getFramesAcross() + " " + walk.getFramesDown() + " " + walk.getCurrentImage().getWidth());
		ShapeEntry s = walk.getShapes().get(0);
		// The saved vertices must equal those in memory after the moves above.
		assertEquals("Body 3.5 true " + body.getShape().vertices, s.getName() + " " + s.getDensity() + " " + s.isSensor() + " " + s.getShape().vertices);
	}

	@Test
	void polygonDialogOkAndCancel() throws Exception
	{
		// A copy, so the check after Cancel compares against the values from before the dialog.
		List<Point> before = new ArrayList<Point>(body.getShape().vertices);
		editInDialog((dg, canvas) ->
		{
			// After Clear, two clicks give only two points and OK stays disabled; a third closes a
			// triangle, and the point at 20,5 is then dragged to 30,2 before Cancel.
			button(dg, "Clear").doClick();
			press(canvas, MouseEvent.MOUSE_PRESSED, 5, 5);
			press(canvas, MouseEvent.MOUSE_PRESSED, 20, 5);
			assertFalse(button(dg, "OK").isEnabled());
			press(canvas, MouseEvent.MOUSE_PRESSED, 10, 20);
			press(canvas, MouseEvent.MOUSE_PRESSED, 20, 5);
			press(canvas, MouseEvent.MOUSE_DRAGGED, 30, 2);
			press(canvas, MouseEvent.MOUSE_RELEASED, 30, 2);
			button(dg, "Cancel").doClick();
		});
		assertEquals(before, body.getShape().vertices);

		editInDialog((dg, canvas) ->
		{
			// Dragging the first vertex to 39,29 and pressing OK changes only that vertex.
			press(canvas, MouseEvent.MOUSE_PRESSED, before.get(0).x, before.get(0).y);
			press(canvas, MouseEvent.MOUSE_DRAGGED, 39, 29);
			button(dg, "OK").doClick();
		});
		assertEquals(List.of(new Point(39, 29), before.get(1), before.get(2)), body.getShape().vertices);

		// x and y now hold the new polygon's left and top, so Enter moves its left to the typed value.
		List<AutoVerifyField> xy = UI.findComponents(editor, AutoVerifyField.class);
		// toPolygon at scale 1 gives the bounds the fields are expected to show.
		Rectangle bounds = PolyEditorDialog.toPolygon(body.getShape().vertices, 1).getBounds();
		assertEquals(bounds.x + " " + bounds.y, xy.get(0).getText() + " " + xy.get(1).getText());
		SwingUtilities.invokeAndWait(() -> enter(xy.get(0), "30"));
		assertEquals(30, PolyEditorDialog.toPolygon(body.getShape().vertices, 1).getBounds().x);
	}

	static void enter(AutoVerifyField f, String text)
	{
		f.setText(text);
		// Runs the field's Enter action directly, as the key would, so the value is applied at
		// once.
		f.getTextField().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)).actionPerformed(null);
	}

	// Clicks Edit, then runs the actions on the showing dialog and its canvas (zoom 8).
	static void editInDialog(BiConsumer<PolyEditorDialog, JComponent> actions) throws Exception
	{
		// invokeLater leaves this thread free to look for the dialog while the click is handled on
		// the event thread.
		SwingUtilities.invokeLater(() -> UI.findComponents(editor, JButton.class).get(0).doClick());
		PolyEditorDialog dg = null;
		while (dg == null)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
			{
				// Keeps the last showing PolyEditorDialog, and polls every 50 ms with no time
				// limit until one appears.
				dg = w instanceof PolyEditorDialog && w.isShowing() ? (PolyEditorDialog) w : dg;
			}
		}
		PolyEditorDialog d = dg;
		// The canvas is the view of the dialog's first viewport.
		SwingUtilities.invokeAndWait(() -> actions.accept(d, (JComponent) UI.findComponents(d, JViewport.class).get(0).getView()));
		// An empty task queued after the actions waits until the events they posted, such as the
		// dialog closing, have been handled.
		SwingUtilities.invokeAndWait(() -> {});
	}

	static void press(JComponent c, int id, int x, int y)
	{
		// Shape coordinates are multiplied by the zoom of 8, so 5,5 becomes 40,40 on the canvas.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x * 8, y * 8, 1, false, MouseEvent.BUTTON1));
	}

	static JButton button(Container c, String text)
	{
		// Throws NoSuchElementException when no button has this text.
		return UI.findComponents(c, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}
}
