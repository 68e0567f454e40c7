/*
 * Tests snippets from editor to disk: scene and actor event snippets, a design snippet and a code
 * snippet are opened, changed, saved, and read back from the files and from a reopened game. Other
 * tests check where sources are looked up and the warning shown for an ActionScript source. They
 * also check that a snippet not open in an editor keeps its source, and that a failed write
 * returns false. One SW made on the event thread serves every test. game writes path and content
 * pairs into a new folder, and read returns a file as ISO-8859-1 text.
 */
package callera.sw.editors.snippet;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.*;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.snippet.code.SnippetCodeEditor;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.io.write.resource.AttributeValues;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.util.UI;
import callera.sw.util.dg.MessageDialogWithTextArea;

class SnippetSaveTest
{
	@TempDir
	static Path dir;
	static SW sw;

	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("callera.home", dir.resolve("home").toString());
		// SW builds Swing components, so it is made on the event thread.
		SwingUtilities.invokeAndWait(() -> sw = new SW());
	}

	@Test
	void editInTheEditorsSaveAndReload() throws Exception
	{
		// Snippet 10 is a design snippet with a variable of each kind, 11 and 12 are the scene's
		// and the actor's event snippets, and 13 is code in code/code.Mover.hx.
		File g = game("a", "resources.xml", "<resources><scene id=\"1\" name=\"Title\" eventSnippetID=\"11\"/>"
				+ "<actor id=\"2\" name=\"Hero\" eventSnippetID=\"12\"/></resources>",
				"snippets/list.xml", "<pack><snippet type=\"actor\" id=\"10\" class=\"scripts.Walker\" design=\"true\">"
						+ "<number id=\"1\" default=\"5\"/><text id=\"2\" default=\"hi\"/><boolean id=\"3\" default=\"true\"/><list id=\"4\"><number value=\"1\"/>"
						+ "<text value=\"b\"/></list><map id=\"5\"><boolean key=\"k\" value=\"true\"/></map></snippet>"
						+ "<snippet type=\"scene\" id=\"11\" class=\"scripts.TitleEvents\" design=\"true\"/>"
						+ "<snippet type=\"actor\" id=\"12\" class=\"scripts.HeroEvents\" design=\"true\"/>"
						+ "<snippet type=\"actor\" id=\"13\" class=\"code.Mover\"/></pack>",
				"snippets/Walker.design", "<design><group x=\"20\" y=\"20\"><block tag=\"created\"/></group><group x=\"20\" y=\"300\"><block tag=\"updating\"/></group></design>",
				"snippets/HeroEvents.design", "<design><group><block tag=\"key-pressed\"><field name=\"key\" value=\"up\"/></block></group></design>",
				"code/code.Mover.hx", "class Mover\n{\n}\n");
		List<CalleraDoc> docs = new ArrayList<CalleraDoc>();
		SwingUtilities.invokeAndWait(() ->
		{
			assertDoesNotThrow(() -> sw.openGame(g));
			// The scene and the actor open first, then snippets 13 and 10, so docs holds their
			// documents in that order.
			List<Resource> open = new ArrayList<Resource>(Game.getGame().getResources());
			open.addAll(List.of(snippet(13), snippet(10)));
			for (Resource r : open)
			{
				sw.getWorkspace().openResource(r, true);
				docs.add(sw.getWorkspace().getDocumentForResource(r));
			}
			// Shown on screen because the drag below uses a Robot at real screen positions.
			sw.setVisible(true);
		});
		assertEquals(List.of(SceneEditor.class, ActorEditor.class, SnippetCodeEditor.class, SnippetDesignEditor.class),
				docs.stream().map(d -> d.getResourceEditor().getClass()).toList());
		// An actor type's event snippet opens on its Events page, not in a designer of its own.
		SwingUtilities.invokeAndWait(() -> sw.getWorkspace().openResource(snippet(12), true));
		// The actor's event snippet is expected to select that actor's tab at index 1 of its first
		// tabbed pane, with no fifth tab added.
		ActorTab hero = (ActorTab) docs.get(1).getResourceEditor().getEditorComponent();
		assertEquals(List.of(docs.get(1), hero, 4, 1), List.of(sw.getWorkspace().getDocumentForResource(snippet(12)), sw.getWorkspace().getSelectedComponent(),
				sw.getWorkspace().getTabCount(), UI.findComponents(hero, JTabbedPane.class).get(0).getSelectedIndex()));
		SwingUtilities.invokeAndWait(() -> sw.getWorkspace().openResource(snippet(10), true));

		// Palette row 1 (move-by) dragged under the first event's block joins its group.
		EditArea area = designer(docs.get(3)).getEditArea();
		// The created block heads the first group; the drop point is 12 pixels below it and 30
		// pixels in.
		Component created = area.getGroups().get(0).get(0);
		JTree palette = UI.findComponents(docs.get(3).getResourceEditor().getEditorComponent(), JTree.class).get(0);
		Robot robot = new Robot();
		Point a = palette.getLocationOnScreen();
		Point b = area.getLocationOnScreen();
		// 40 pixels in and 8 pixels down into palette row 1 picks the move-by row.
		a.translate(40, palette.getRowBounds(1).y + 8);
		b.translate(30, created.getY() + created.getHeight() + 12);
		robot.mouseMove(a.x, a.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Ten steps of 10 ms each, so the motion reaches the components as a drag rather than a
		// jump.
		for (int i = 1; i <= 10; i++)
		{
			robot.mouseMove(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10);
			robot.delay(10);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// A leading star in the title marks the document as changed.
		assertTrue(docs.get(3).getTitle().startsWith("*"));

		SwingUtilities.invokeAndWait(() ->
		{
			// The dropped block is now second in the first group.
			area.getGroups().get(0).get(1).getFields().get("dx").setText("7");
			designer(docs.get(0)).getEditArea().addEvent(SnippetDesigner.findDefinition("drawing"));
			((ActorTab) docs.get(1).getResourceEditor().getEditorComponent()).getSnippetDesigner().getEditArea().getGroups().get(0).get(0)
					.getFields().get("key").setText("down");
			// Offset 14 is just after "class Mover\n{\n", so the new line goes inside the braces.
			UI.findComponents(docs.get(2).getResourceEditor().getEditorComponent(), JTextArea.class).get(0).insert("\tvar x = 1;\n", 14);
			docs.forEach(d -> assertTrue(d.getTitle().startsWith("*"), d.getTitle()));
			sw.getApp().save();
		});
		assertTrue(read(g, "snippets/Walker.design").matches("(?s).*tag=\"move-by\">\\s*<field name=\"dx\" value=\"7\".*"));
		assertTrue(read(g, "snippets/TitleEvents.design").contains("drawing") && read(g, "snippets/HeroEvents.design").contains("value=\"down\""));
		// The code snippet's source is written to snippets/Mover.hx, and its class name is
		// scripts.Mover after reopening.
		assertEquals("class Mover\n{\n\tvar x = 1;\n}\n", read(g, "snippets/Mover.hx"));
		// The compiled listing is checked only for its MBS1 start and two names in it.
		String mbs = read(g, "mbs/snippets/list.mbs");
		assertTrue(mbs.startsWith("MBS1") && mbs.contains("scripts.Mover") && mbs.contains("key-pressed"));

		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> sw.openGame(g)));
		assertEquals("scripts.Mover", snippet(13).getClassname());
		// Events read back in order: the two from Walker, the drawing event added to TitleEvents,
		// and HeroEvents' key-pressed.
		assertEquals(List.of("created", "updating", "drawing", "key-pressed"), List.of(event(10, 0), event(10, 1), event(11, 0), event(12, 0)));
		// createObject turns each default into an object, with numbers as doubles, so 5 becomes
		// 5.0.
		assertEquals(List.of(5.0, "hi", true, List.of(1.0, "b"), Map.of("k", true)),
				snippet(10).getVariables().values().stream().map(v -> AttributeValues.createObject(null, v)).toList());
		SwingUtilities.invokeAndWait(() -> sw.getWorkspace().openResource(snippet(10), true));
		// Reopened in the designer, the saved dx of 7 is back.
		assertEquals("7", designer(sw.getWorkspace().getDocumentForResource(snippet(10))).getEditArea().getGroups().get(0).get(1).getFields().get("dx").getText());
	}

	@Test
	void sourceLocationsAndActionScriptToHaxe() throws Exception
	{
		// Snippet 1's source is snippets/Old.as; snippet 2 has no source file.
		File g = game("b", "snippets/list.xml", "<pack><snippet type=\"actor\" id=\"1\" class=\"scripts.Old\"/>"
				+ "<snippet type=\"scene\" id=\"2\" class=\"util.Helper\"/></pack>", "snippets/Old.as", "// old");
		SwingUtilities.invokeAndWait(() ->
		{
			assertDoesNotThrow(() -> sw.openGame(g));
			sw.getWorkspace().openResource(snippet(1), true);
		});
		// The ActionScript text is shown as written.
		assertEquals("// old", UI.findComponents(sw.getWorkspace(), JTextArea.class).get(0).getText());
		// The porting warning is not modal: opening went on, and the dialog is closed here.
		List<Window> shown = new ArrayList<Window>(List.of(Window.getWindows()));
		shown.removeIf(w -> !(w instanceof MessageDialogWithTextArea && w.isShowing()));
		assertEquals(1, shown.size());
		shown.get(0).dispose();

		// The expected path shows a snippet whose class is not under scripts being placed in code/
		// under its full class name, as code.Mover.hx was in the first test.
		assertEquals(new File(g, "code/util.Helper.hx"), new File(SnippetsWriter.getSourceLocation(Game.getGame(), snippet(2))));
	}

	@Test
	void aClosedSourceIsKeptAndAFailedWriteIsReported() throws Exception
	{
		File g = game("c", "snippets/list.xml", "<pack><snippet type=\"actor\" id=\"1\" class=\"scripts.Keep\"/></pack>", "snippets/Keep.hx", "class Keep {}");
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> sw.openGame(g)));
		// The false argument makes a document for a snippet that is not open in an editor, and
		// writing it leaves its source unchanged.
		Set<CalleraDoc> closed = Set.of(new CalleraDoc(sw.getWorkspace(), snippet(1), false));
		assertTrue(SnippetsWriter.write(closed, Game.getGame()));
		assertEquals("class Keep {}", read(g, "snippets/Keep.hx"));

		// A file in place of the snippets folder: list.xml cannot be written.
		FileUtils.deleteDirectory(new File(g, "snippets"));
		assertTrue(new File(g, "snippets").createNewFile());
		// The failure is reported through the false result rather than an exception.
		assertFalse(SnippetsWriter.write(closed, Game.getGame()));
	}

	static ISnippet snippet(int id)
	{
		// The snippet list is looked up by snippet id, such as 10 to 13 above.
		return Game.getGame().getSnippetList().get(id);
	}

	static SnippetDesigner designer(CalleraDoc d)
	{
		// Only valid for documents whose editor component is a SnippetDesignTab.
		return ((SnippetDesignTab) d.getResourceEditor().getEditorComponent()).getSnippetDesigner();
	}

	static String event(int snippet, int id)
	{
		return snippet(snippet).getEvents().get(id).getName();
	}

	static File game(String name, String... files) throws Exception
	{
		File g = dir.resolve(name).toFile();
		// files alternates path and content, and each path gets its parent folders first; an odd
		// count throws on the missing content.
		for (int i = 0; i < files.length; i += 2)
		{
			new File(g, files[i]).getParentFile().mkdirs();
			Files.writeString(new File(g, files[i]).toPath(), files[i + 1]);
		}
		return g;
	}

	static String read(File g, String path) throws Exception
	{
		// ISO-8859-1 maps each byte to one char, so any bytes, such as the MBS1 listing, read
		// without decoding errors.
		return Files.readString(new File(g, path).toPath(), StandardCharsets.ISO_8859_1);
	}
}
