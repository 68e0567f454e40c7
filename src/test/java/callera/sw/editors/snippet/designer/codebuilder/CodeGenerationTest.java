/*
 * Checks that design-mode snippets are turned into generated Haxe classes under the game's
 * `.cache/behavior-hx` folder. `openGame` writes one game into a temporary folder, once for all
 * tests. The game has two design snippets: `Mover`, whose design holds three block groups, and
 * `Broken`, whose design file is cut short. The tests then run the game build, load a template, or
 * convert a snippet directly. They check fragments of the written class and the issues recorded
 * against the snippet. All tests share the static `SW` instance and the open game, so any edits
 * one test makes in the designer stay in that game.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.app.issues.Issue;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.util.UI;

class CodeGenerationTest
{
	@TempDir
	static Path dir;
	static SW sw;
	static File game;

	@BeforeAll
	static void openGame() throws Exception
	{
		// Puts the application's home folder inside the temporary folder, so the run keeps its
		// settings there.
		System.setProperty("callera.home", dir.resolve("home").toString());
		game = dir.resolve("game").toFile();
		new File(game, "snippets").mkdirs();
		// Common tail for each of Mover's five attribute declarations, giving every one an order,
		// description, dropdown and hidden value.
		String var = " order=\"0\" desc=\"\" dropdown=\"\" hidden=\"false\"";
		// Declares actor snippet 5 with one attribute of each kind (number, text, boolean, list,
		// map) and no events. It also declares scene snippet 6, whose only listed event is a
		// repeating "updating" event.
		Files.writeString(new File(game, "snippets/list.xml").toPath(), "<pack>"
				+ "<snippet type=\"actor\" id=\"5\" name=\"Mover\" desc=\"\" package=\"\" class=\"scripts.Mover\" design=\"true\">"
				+ "<number id=\"0\" name=\"speed\" fullname=\"Speed\" default=\"2\"" + var + "/>"
				+ "<text id=\"1\" name=\"label\" fullname=\"Label\" default=\"hi\"" + var + "/>"
				+ "<boolean id=\"2\" name=\"on\" fullname=\"On\" default=\"true\"" + var + "/>"
				+ "<list id=\"3\" name=\"items\" fullname=\"Items\"" + var + "><number order=\"0\" value=\"1\"/></list>"
				+ "<map id=\"4\" name=\"props\" fullname=\"Props\"" + var + "><text order=\"0\" key=\"a\" value=\"b\"/></map><blocks/><events/></snippet>"
				+ "<snippet type=\"scene\" id=\"6\" name=\"Broken\" desc=\"\" package=\"\" class=\"scripts.Broken\" design=\"true\"><blocks/>"
				+ "<events><event id=\"0\" order=\"0\" name=\"updating\" displayName=\"Always\" repeats=\"true\" enabled=\"true\"/></events></snippet></pack>");
		// Mover's design has three groups. The first is created, then move-by with an empty dy,
		// then an if that nests a print. The second is a key press followed by setting the speed
		// attribute. The third is a lone print with no fields.
		Files.writeString(new File(game, "snippets/Mover.design").toPath(), "<design>"
				+ "<group><block tag=\"created\"/><block tag=\"move-by\"><field name=\"dx\" value=\"3\"/><field name=\"dy\" value=\"\"/></block>"
				+ "<block tag=\"if\"><field name=\"condition\" value=\"ready\"/><group><block tag=\"print\"><field name=\"text\" value=\"&quot;go&quot;\"/></block></group></block></group>"
				+ "<group><block tag=\"key-pressed\"><field name=\"key\" value=\"left\"/></block><block tag=\"set-attribute\"><field name=\"name\" value=\"speed\"/><field name=\"value\" value=\"5\"/></block></group>"
				+ "<group><block tag=\"print\"/></group></design>");
		// Truncated XML, so this design cannot be parsed when the class is built.
		Files.writeString(new File(game, "snippets/Broken.design").toPath(), "<design><group");
		sw = new SW();
		sw.openGame(game);
	}

	/**
	 * Reads the class generated for a snippet name; it throws if the build did not write that
	 * file.
	 */
	static String hx(String name) throws Exception
	{
		return Files.readString(new File(game, ".cache/behavior-hx/" + name + ".hx").toPath());
	}

	@Test
	void testGameWritesTheClassOfEachDesign() throws Exception
	{
		sw.getApp().testGame();
		// An empty invokeAndWait returns only after the events already queued on the Swing event
		// thread have run, so the status line is read after the build has updated it.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("Wrote 2 classes", sw.getApp().getTaskManager().getStatusLine().getText());

		String mover = hx("Mover");
		// Each fragment must appear verbatim. Attribute kinds map to Float, String, Bool,
		// Array<Dynamic> and Map<String, Dynamic>. The constructor maps each full name to its
		// field name. The empty dy becomes 0, and the key group becomes a listener that sets
		// speed.
		for (String part : new String[] {"import com.callera.behavior.Script;\nimport com.callera.Engine;\n", "import com.callera.Actor;\n\nclass Mover extends Script\n{\n",
				"\tpublic var speed:Float;\n\tpublic var label:String;\n\tpublic var on:Bool;\n\tpublic var items:Array<Dynamic>;\n\tpublic var props:Map<String, Dynamic>;\n",
				"\t\tsuper(actor, engine);\n\t\tnameMap.set(\"Speed\", \"speed\");\n",
				"\t\t\tmoveBy(3, 0);\n\t\t\tif (ready) {\n\t\t\t\ttrace(\"go\");\n\t\t\t}\n\t\taddKeyListener(\"left\", function():Void {\n\t\t\tspeed = 5;\n\t\t});\n\t}\n"})
		{
			assertTrue(mover.contains(part), part);
		}
		assertFalse(mover.contains("Hello"));
		// Issues are looked up by "snippet-" plus the snippet id and the "codebuilder" category;
		// only the empty dy field is expected to raise one.
		List<Object> issues = Game.getGame().getIssues().get("snippet-5", "codebuilder");
		assertEquals(1, issues.size());
		assertTrue(((Issue) issues.get(0)).getInfoText().startsWith("Field dy of \"move by x [dx] y [dy]\""));
	}

	@Test
	void placeholdersOnAdjacentLinesAreAllReplaced()
	{
		CodeElementList list = DesignModeTemplate.loadTemplate("adjacent.hx").list;
		// Both placeholders must become elements, in order, so a placeholder on the line right
		// after another is not skipped.
		assertEquals(List.of(ClassNameElement.class, EventsElement.class), List.of(list.get(0).getClass(), list.get(1).getClass()));
	}

	@Test
	void anUnreadableDesignIsBuiltFromTheDesigner() throws Exception
	{
		ISnippet broken = Game.getGame().getSnippetList().get(6);
		// Even with an unreadable design file, conversion writes a class. It has the scene
		// constructor and an empty listener for the updating event listed for the snippet.
		SnippetsWriter.convert(broken, 1);
		assertTrue(hx("Broken").contains("\t\tsuper(engine);\n\t}\n\n\toverride public function init()\n\t{\n\t\taddWhenUpdatedListener(function(elapsed:Float):Void {\n\t\t});\n\t}\n"));

		// After opening the snippet in the designer and adding a drawing event, the rebuilt class
		// holds the drawing listener and no updated listener. The output therefore follows the
		// designer's events rather than the list entry.
		sw.getWorkspace().openResource(broken, true);
		SnippetDesigner designer = UI.findComponents(sw.getWorkspace(), SnippetDesigner.class).get(0);
		designer.getEditArea().addEvent(SnippetDesigner.findDefinition("drawing"));
		SnippetsWriter.convert(broken, 1);
		assertTrue(hx("Broken").contains("\t\taddWhenDrawingListener(function(g:Graphics):Void {\n\t\t});\n\t}\n"));
		assertFalse(hx("Broken").contains("Updated"));
	}
}
