/*
 * Checks that a game folder holding game.xml and resources.xml opens in SW, is copied by save-as
 * to a new folder, and reads back there with the same values. It also checks that a folder with
 * neither file still loads as an empty game. Both tests share one temporary directory and work in
 * their own subfolders: a, b and empty.
 */
package callera.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;

class GameFolderTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setHome()
	{
		// Runs before any SW is made, so callera.home points into the temporary directory for
		// every test.
		System.setProperty("callera.home", dir.resolve("home").toString());
	}

	@Test
	void openSaveAsAndReload() throws Exception
	{
		File a = dir.resolve("a").toFile();
		new File(a, "resources").mkdirs();
		Files.writeString(new File(a, "game.xml").toPath(), "<game name=\"Demo\" width=\"320\" height=\"240\" scales=\"1,2\">"
				+ "<setting key=\"fps\" value=\"60\"/><atlas id=\"0\" name=\"Main\"/><atlas id=\"3\" name=\"Level\"/>"
				+ "<attribute id=\"1\" name=\"Score\" type=\"number\" value=\"0\"/></game>");
		// The nothing element is of no known type; the tree checked below shows only the two
		// scenes under Scenes, so that element is expected to be left out.
		Files.writeString(new File(a, "resources.xml").toPath(), "<resources>"
				+ "<scene id=\"4\" name=\"Title\" desc=\"start\" eventSnippetID=\"7\"/><scene id=\"5\" name=\"Level 1\" desc=\"\" eventSnippetID=\"-1\"/>"
				+ "<nothing id=\"9\" name=\"x\"/></resources>");
		// The content is not a real image; only the file's copy into b is checked.
		Files.writeString(new File(a, "resources/4.png").toPath(), "image");

		SW sw = new SW();
		sw.openGame(a);
		TreeNode root = (TreeNode) sw.getResourceTree().getModel().getRoot();
		assertEquals(1, root.getChildCount());
		assertEquals("Scenes", root.getChildAt(0).toString());
		assertEquals("Title", root.getChildAt(0).getChildAt(0).toString());
		assertEquals("Level 1", root.getChildAt(0).getChildAt(1).toString());

		File b = dir.resolve("b").toFile();
		// saveAs writes the whole game into b, including the files under resources.
		sw.getApp().saveAs(b);
		assertTrue(new File(b, "resources/4.png").exists());

		// Loading from b rather than a shows the copy holds each value: the location is b, and
		// scales "1,2" become X1 and X2.
		Game game = Game.loadGame(b);
		assertEquals(b, game.getLocation());
		assertEquals("Demo", game.getName());
		assertEquals(320, game.getWidth());
		assertEquals(240, game.getHeight());
		assertEquals(EnumSet.of(Game.Scale.X1, Game.Scale.X2), game.projectScales.getEnabledScales());
		assertEquals("60", game.getSettings().get("fps"));
		assertEquals("Main", game.getAtlas(0).getName());
		assertEquals("Level", game.getAtlas(3).getName());
		assertEquals("Score", game.getAttributes().get(0).name);
		assertEquals("number", game.getAttributes().get(0).type);

		List<String> scenes = new ArrayList<String>();
		for (SceneModel s : game.getScenes())
		{
			// The empty description leaves two spaces in "5 Level 1  -1", and -1 is the
			// eventSnippetID exactly as written.
			scenes.add(s.getID() + " " + s.getName() + " " + s.getDescription() + " " + s.getEventSnippetID());
		}
		assertEquals(List.of("4 Title start 7", "5 Level 1  -1"), scenes);
	}

	@Test
	void emptyFolderIsAnEmptyGame() throws Exception
	{
		File empty = dir.resolve("empty").toFile();
		empty.mkdirs();
		// With no game.xml the name is taken from the folder, the scales default to X1 alone, and
		// atlas 0 exists.
		Game game = Game.loadGame(empty);
		assertEquals("empty", game.getName());
		assertTrue(game.getResources().isEmpty());
		assertEquals(EnumSet.of(Game.Scale.X1), game.projectScales.getEnabledScales());
		assertEquals(0, game.getAtlas(0).getID());
	}
}
