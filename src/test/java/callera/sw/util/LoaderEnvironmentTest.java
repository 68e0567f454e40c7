/*
 * Checks `Loader`'s resource lookup, icon loading, icon caching and dictionary file helpers, and
 * `Environment`'s PATH helpers. Each test has its own temporary folder. The game icon test
 * installs a `Game` rooted there as the current game.
 */
package callera.sw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.Game;

class LoaderEnvironmentTest
{
	@TempDir
	Path dir;

	@Test
	void missingResourcesThrow()
	{
		// A missing resource raises IOException from both lookups rather than returning null.
		assertThrows(IOException.class, () -> Loader.getResource("res/missing.txt"));
		assertThrows(IOException.class, () -> Loader.getResourceAsStream("res/missing.txt"));
	}

	@Test
	void iconsAreCachedAndMissingOnesAreEmpty()
	{
		// Loading empty.png yields the very same instance as the blank icon.
		assertSame(Loader.loadIcon("res/global/empty.png"), Loader.getBlankIcon());
		ImageIcon missing = Loader.loadIcon("res/global/missing.png");
		assertEquals(-1, missing.getIconWidth());
		// A missing icon has width -1 and is built anew on each call, so the failure is not
		// cached.
		assertNotSame(missing, Loader.loadIcon("res/global/missing.png"));

		ImageIcon resized = Loader.resizeIcon(Loader.loadIcon("res/global/settings-game.png"), 0.7f);
		assertEquals(22, resized.getIconWidth());
	}

	@Test
	void gameIconsComeFromTheGameFolderOrFallBack() throws IOException
	{
		Game.setGame(new Game(dir.toFile()));
		// Image type 2 is ARGB; the 5 x 7 size lets the height read back as 7.
		ImageIO.write(new java.awt.image.BufferedImage(5, 7, 2), "png", dir.resolve("icon.png").toFile());

		assertEquals(7, Loader.loadGameIcon("icon.png").getIconHeight());
		// A game icon missing from the game folder falls back to the cached snippet icon instance.
		assertSame(Loader.loadIcon("res/global/snippet.png"), Loader.loadGameIcon("none.png"));
	}

	@Test
	void dictionariesSkipCommentsAndBadLinesAndRoundTrip() throws IOException
	{
		File f = dir.resolve("dict.txt").toFile();
		// The input lines are: a comment, a blank line, an "[eq]" escape that reads back as '=', a
		// line without '=' that is dropped, and a line that splits only at its first '=', so the
		// value is "v=w".
		Files.write(f.toPath(), Arrays.asList("# note=x", "", "a=b[eq]c", "bad line", "k=v=w"));
		Map<String, String> read = new HashMap<String, String>();
		Loader.readLocalDictionary(f.getPath(), read);
		assertEquals(Map.of("a", "b=c", "k", "v=w"), read);

		// Writing and rereading must give the same map, so '=' inside values survives the round
		// trip.
		Loader.writeLocalDictionary(f.getPath(), read);
		Map<String, String> again = new HashMap<String, String>();
		Loader.readLocalDictionary(f.getPath(), again);
		assertEquals(Map.of("a", "b=c", "k", "v=w"), again);
	}

	@Test
	void pathsArePrependedAndJoined()
	{
		String sep = File.pathSeparator;
		Map<String, String> env = new HashMap<String, String>();
		env.put(Environment.getPathKey(), "c");
		// The new entries go before the existing value, joined with the platform's path separator;
		// joinPaths drops empty parts.
		Environment.prependPaths(env, "a", "b");
		assertEquals("a" + sep + "b" + sep + "c", env.get(Environment.getPathKey()));

		assertEquals("a" + sep + "b", Environment.joinPaths("a", "", "b"));
	}
}
