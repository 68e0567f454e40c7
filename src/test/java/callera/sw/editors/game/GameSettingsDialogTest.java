/*
 * Tests the game settings dialog of SW. Edits on different pages reach the Game on OK and on
 * window close, and are saved. Page names for sub views open their host page at the right tab.
 * Turning off the mobile capability leaves the mobile page out. Each test gets a fresh temporary
 * folder, home, Session and SW, with a game that holds one attribute of id 4. show opens the
 * dialog on the event thread and waits for it to appear, and subView reads the selected tab of a
 * page's first component.
 */
package callera.sw.editors.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.editors.game.advanced.DesktopPage;
import callera.sw.editors.game.attributes.AttributesPage;
import callera.sw.editors.game.mobile.MobilePage;

class GameSettingsDialogTest
{
	@TempDir
	Path dir;
	File folder;
	SW sw;

	@BeforeEach
	void openGame() throws Exception
	{
		System.setProperty("callera.home", dir.resolve("home").toString());
		// A fresh Session for each test, so the capability stored in one test does not carry into
		// the next.
		Session.init();
		folder = dir.resolve("game").toFile();
		folder.mkdirs();
		Files.writeString(new File(folder, "game.xml").toPath(), "<game name=\"Demo\" width=\"320\" height=\"240\" scales=\"1\">"
				+ "<attribute id=\"4\" name=\"Score\" type=\"number\" value=\"0\"/></game>");
		sw = new SW();
		sw.openGame(folder);
	}

	private GameSettingsDialog show(String page) throws Exception
	{
		// invokeLater, because the modal dialog's showGameSettings does not return until the
		// dialog closes.
		SwingUtilities.invokeLater(() -> GameSettingsDialog.showGameSettings(sw, page));
		// Runs after the dialog is made on the event thread, from the modal dialog's event loop.
		SwingUtilities.invokeAndWait(() -> {});
		// Waits up to 100 rounds of 50 ms, 5 seconds in all, before the assertion fails.
		for (int i = 0; i < 100 && !sw.getGameSettingsDialog().isShowing(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(sw.getGameSettingsDialog().isShowing());
		return sw.getGameSettingsDialog();
	}

	private static int subView(SettingsForm page)
	{
		// The page's first child is a tabbed pane, and its selected index tells which sub view is
		// shown.
		return ((JTabbedPane) page.getComponent(0)).getSelectedIndex();
	}

	@Test
	void editsOnTwoPagesAreKeptOnOkAndOnCloseAndSaved() throws Exception
	{
		GameSettingsDialog d = show(null);
		SwingUtilities.invokeAndWait(() ->
		{
			((JTextField) d.getGameDialog().getMainPage().getComponent(1)).setText("Renamed");
			// Pages are made on demand, as the null page after reopening shows, so the web page is
			// shown before its field is set.
			d.switchToPage(GameSettingsDialog.WEB_PAGE);
			((JTextField) ((SettingsForm) d.getTab(GameSettingsDialog.WEB_PAGE).getPage()).getField("web.background")).setText("#123456");
			d.ok();
		});
		assertFalse(d.isShowing());
		assertEquals("Renamed", Game.getGame().getName());
		assertEquals("#123456", Game.getGame().getSettings().get("web.background"));

		// The same dialog is reused, and TOUCH_PAGE opens the mobile page at sub view 3.
		assertSame(d, show(GameSettingsDialog.TOUCH_PAGE));
		SwingUtilities.invokeAndWait(() ->
		{
			MobilePage mobile = (MobilePage) d.getTab(GameSettingsDialog.MOBILE_PAGE).getPage();
			assertEquals(3, subView(mobile));
			((JTextField) mobile.getField("mobile.version")).setText("2.5");
			// Closing the window keeps the edits as OK does; the saved file below shows
			// mobile.version 2.5.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(d.isShowing());

		sw.getApp().save();
		Game saved = Game.loadGame(folder);
		assertEquals("Renamed", saved.getName());
		assertEquals("#123456", saved.getSettings().get("web.background"));
		assertEquals("2.5", saved.getSettings().get("mobile.version"));
		// Saved as true although the test never set it.
		assertEquals("true", saved.getSettings().get("touch.multitouch"));

		// Opening the game again leaves the old dialog without pages and makes a new dialog.
		sw.openGame(folder);
		assertNull(d.getTab(GameSettingsDialog.WEB_PAGE).getPage());
		assertNotSame(d, sw.getGameSettingsDialog());
	}

	@Test
	void subViewNamesOpenTheirHostPage() throws Exception
	{
		GameSettingsDialog d = sw.getGameSettingsDialog();
		// MAC_PAGE shows tab 1 of the desktop page, which is placed in the content pane.
		d.switchToPage(GameSettingsDialog.MAC_PAGE);
		DesktopPage desktop = (DesktopPage) d.getTab(GameSettingsDialog.DESKTOP_PAGE).getPage();
		assertSame(d.getContentPane(), desktop.getParent());
		assertEquals(1, subView(desktop));

		d.switchToPage(GameSettingsDialog.CERTS_PAGE);
		MobilePage mobile = (MobilePage) d.getTab(GameSettingsDialog.MOBILE_PAGE).getPage();
		assertSame(d.getContentPane(), mobile.getParent());
		// Only one page sits in the content pane at a time, so switching removes the desktop page.
		assertNull(desktop.getParent());
		assertEquals(1, subView(mobile));

		// ADD_ADDON shows the attributes page with a second row, id 5 after the existing 4, and
		// its first cell being edited.
		d.switchToPage(GameSettingsDialog.ADD_ADDON);
		AttributesPage attributes = (AttributesPage) d.getTab(GameSettingsDialog.ATTRIBUTES_PAGE).getPage();
		JTable table = (JTable) ((JScrollPane) attributes.getComponent(0)).getViewport().getView();
		assertEquals(2, table.getRowCount());
		assertTrue(table.isEditing());
		assertEquals(1, table.getEditingRow());
		assertEquals(0, table.getEditingColumn());
		assertEquals(5, Game.getGame().getAttributes().get(1).id);

		// A new attribute left without a name is dropped on save.
		d.save();
		assertEquals(1, Game.getGame().getAttributes().size());
	}

	@Test
	void mobileCapabilityOffLeavesOutTheMobilePage() throws Exception
	{
		// The dialog fetched next is expected to leave out the mobile page.
		Session.instance().store("capability.mobile", "false");
		GameSettingsDialog d = sw.getGameSettingsDialog();
		assertNull(d.getTab(GameSettingsDialog.MOBILE_PAGE));
		// Without a mobile page, TOUCH_PAGE is expected not to build the desktop page, and
		// WINDOWS_PAGE opens the desktop page at sub view 0.
		d.switchToPage(GameSettingsDialog.TOUCH_PAGE);
		assertNull(d.getTab(GameSettingsDialog.DESKTOP_PAGE).getPage());
		d.switchToPage(GameSettingsDialog.WINDOWS_PAGE);
		assertEquals(0, subView((SettingsForm) d.getTab(GameSettingsDialog.DESKTOP_PAGE).getPage()));
	}
}
