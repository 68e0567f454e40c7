/*
 * Tests that a block font stored in Session is written to prefs.txt in callera.home, read back by
 * a new Session and used by Fonts. It also tests that Fonts.setUIDefaultFonts with a negative size
 * changes only the family of a component nested two panels deep.
 */
package callera.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.util.Fonts;

class SessionFontsTest
{
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome()
	{
		System.setProperty("callera.home", home.toString());
	}

	@Test
	void blockFontPreferenceIsSavedReadBackAndUsed()
	{
		// Session.init makes the instance that Session.instance then returns and saves.
		Session.init().store(Session.BLOCK_FONT, "Serif-BOLD-13");
		Session.instance().save();
		assertTrue(new File(home.toFile(), "prefs.txt").exists());

		Session read = Session.init();
		assertEquals("Serif-BOLD-13", read.fetchString(Session.BLOCK_FONT));
		// A key that was never stored reads as an empty string, not null.
		assertEquals("", read.fetchString("no.such.key"));
		assertEquals(Font.decode("Serif-BOLD-13"), new Fonts().getBlockFont());
	}

	@Test
	void negativeSizeKeepsEachComponentsSize()
	{
		JPanel root = new JPanel();
		JPanel inner = new JPanel();
		JLabel label = new JLabel("x");
		label.setFont(new Font("Dialog", Font.BOLD, 17));
		inner.add(label);
		root.add(inner);

		// With size -1, each component keeps its own size and style, here 17 and bold, and only
		// the family becomes Serif.
		Fonts.setUIDefaultFonts("Serif", -1, root);

		assertEquals(17, label.getFont().getSize());
		assertEquals(Font.BOLD, label.getFont().getStyle());
		assertEquals("Serif", label.getFont().getName());
	}
}
