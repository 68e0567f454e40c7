/*
 * Drives the sound editor through its Swing UI against a game with two MP3 sounds. The MP3 bytes
 * are built in memory, so each test sets the sample rate, VBR marker, tag length and frame count.
 * Clip playback is routed to a null mixer, and `clip()` reads the newest line from that mixer to
 * check the playback state. Helpers run actions on the event thread, poll for conditions, and find
 * and close dialogs, whose titles carry the editor's messages. The tests share one `SW` instance,
 * so sounds imported by one test remain in the game afterwards.
 */
package callera.sw.editors.sound;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.swing.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;

class SoundEditorTest
{
	@TempDir
	static Path dir;
	static SW sw;

	/** Silent mono MPEG-1 layer III frames at 32 kbit/s, after an ID3 title of tag characters. */
	static byte[] mp3(int rate, boolean vbr, int tag, int frames)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With a positive tag, an ID3 header and a title frame come first, with size bytes
		// computed from tag, followed by tag 'x' characters. With 0, the data starts directly with
		// frames.
		if (tag > 0)
		{
			out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (11 + tag), 'T', 'I', 'T', '2', 0, 0, 0, (byte) (1 + tag), 0, 0, 0});
			out.writeBytes("x".repeat(tag).getBytes());
		}
		for (int i = 0; i < frames; i++)
		{
			// Frame length is 144 * bit rate / sample rate with integer division: 4608000 / 44100
			// gives 104 bytes, and 4608000 / 48000 gives 96.
			byte[] f = new byte[144 * 32000 / rate];
			// The four header bytes start every frame; only the third differs, with one value for
			// 48000 and another for any other rate.
			System.arraycopy(new byte[] {-1, -5, (byte) (rate == 48000 ? 0x14 : 0x10), -64}, 0, f, 0, 4);
			// Only the first frame of a vbr file carries "Xing" at offset 21; every other frame
			// has zeros there.
			System.arraycopy((vbr && i == 0 ? "Xing" : "\0\0\0\0").getBytes(), 0, f, 21, 4);
			out.writeBytes(f);
		}
		return out.toByteArray();
	}

	static File write(String name, byte[] bytes) throws Exception
	{
		return Files.write(dir.resolve(name), bytes).toFile();
	}

	@BeforeAll
	static void openGame() throws Exception
	{
		System.setProperty("callera.home", dir.resolve("home").toString());
		// Clip requests go to the null mixer provider, which `clip()` later finds by the name
		// "Null mixer".
		System.setProperty("javax.sound.sampled.Clip", "nullaudio.NullMixerProvider#Null mixer");
		Files.createDirectories(dir.resolve("game/resources"));
		// The scene "Title" and the sound "Drum" give the rename test names that are already
		// taken. Beep states stream and format explicitly; Drum leaves them out.
		Files.writeString(dir.resolve("game/resources.xml"), "<resources><scene id=\"1\" name=\"Title\" desc=\"\" eventSnippetID=\"-1\"/>"
				+ "<sound id=\"2\" name=\"Beep\" desc=\"\" stream=\"false\" format=\"MP3\"/><sound id=\"3\" name=\"Drum\" desc=\"\"/></resources>");
		// Beep is 21 + 40 header bytes plus 24 frames of 104, which is 2557 bytes. The info label
		// expects "2 KB" and "Long metadata" for this file.
		write("game/resources/2.mp3", mp3(44100, false, 40, 24));
		write("game/resources/3.mp3", mp3(44100, false, 0, 8));
		sw = new SW();
		sw.openGame(dir.resolve("game").toFile());
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	static SoundTab open(int id) throws Exception
	{
		// Looks up the sound by id among the game's sound clips and opens it on the event thread.
		// The freshly opened tab is the selected one, which the cast relies on.
		onEdt(() -> sw.getWorkspace().openResource(Game.getGame().getResourcesOfType(ISoundClip.class).stream().filter(c -> c.getID() == id).findFirst().get(), true));
		return (SoundTab) sw.getWorkspace().getSelectedComponent();
	}

	static String title()
	{
		return sw.getWorkspace().getTitleAt(sw.getWorkspace().getSelectedIndex());
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more, so a timeout
		// fails instead of passing silently.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static JDialog dialog() throws Exception
	{
		JDialog[] found = new JDialog[1];
		// The assignment inside anyMatch runs only after the showing and JDialog checks pass, and
		// it is never null, so it just records the first matching dialog.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && (found[0] = (JDialog) w) != null));
		return found[0];
	}

	/** Closes the dialog that shows, giving its title. */
	static String closeDialog() throws Exception
	{
		JDialog d = dialog();
		onEdt(d::dispose);
		// The title is still readable after dispose, so the caller gets the message the dialog
		// showed.
		return d.getTitle();
	}

	static Clip clip()
	{
		// The last source line of the null mixer is taken as the current clip; the back button
		// test relies on it being replaced by a new line.
		Line[] lines = AudioSystem.getMixer(Arrays.stream(AudioSystem.getMixerInfo()).filter(i -> i.getName().equals("Null mixer")).findFirst().get()).getSourceLines();
		return (Clip) lines[lines.length - 1];
	}

	@Test
	void infoAndRename() throws Exception
	{
		SoundTab tab = open(2);
		ISoundClip beep = (ISoundClip) tab.getDocument().getResource();
		List<String> labels = UI.findComponents(tab, JLabel.class).stream().map(JLabel::getText).toList();
		assertTrue(labels.containsAll(List.of("Mono / 44100 Hz / No VBR / Long metadata", "2 KB")), labels.toString());

		AutoVerifyField name = UI.findComponents(tab, AutoVerifyField.class).get(0);
		GroupButton rename = UI.findComponents(tab, GroupButton.class).get(0);
		// Each candidate must leave the name unchanged: empty, blank, a hyphen, the scene's name
		// with or without a leading space, and the other sound's name. "Boop" is only typed, not
		// clicked, so typing alone must not rename.
		for (String refused : new String[] {"", "   ", "a-b", "Title", " Title", "Drum", "Boop"})
		{
			onEdt(() ->
			{
				name.setText(refused);
				if (!refused.equals("Boop"))
				{
					rename.doClick();
				}
			});
			assertEquals("Beep", beep.getName(), refused);
		}
		assertTrue(rename.isEnabled());
		onEdt(rename::doClick);
		assertEquals("Boop", beep.getName());
		assertFalse(rename.isEnabled());
		assertEquals("*Boop", title());
	}

	@Test
	void playPauseResumeStopBack() throws Exception
	{
		SoundPlaybackPanel panel = UI.findComponents(open(2), SoundPlaybackPanel.class).get(0);
		JToggleButton play = UI.findComponents(panel, JToggleButton.class).get(0);
		JButton back = UI.findComponents(panel, JButton.class).get(0);
		JButton stop = UI.findComponents(panel, JButton.class).get(1);

		// Play, pause, then resume and let the clip reach its end. When the clip finishes, the
		// buttons reset and the position equals the frame length.
		onEdt(play::doClick);
		assertTrue(clip().isRunning() && stop.isEnabled() && back.isEnabled() && play.isSelected());
		onEdt(play::doClick);
		assertFalse(clip().isRunning());
		assertTrue(stop.isEnabled(), "a pause keeps the buttons");
		onEdt(play::doClick);
		assertTrue(clip().isRunning());
		waitFor(() -> !stop.isEnabled() && !play.isSelected() && !back.isEnabled());
		assertEquals(clip().getFrameLength(), clip().getFramePosition());

		// Back while playing replaces the clip with a new running one; stop then halts it and
		// disables the controls.
		onEdt(play::doClick);
		Clip first = clip();
		onEdt(back::doClick);
		assertTrue(first != clip() && clip().isRunning());
		onEdt(stop::doClick);
		assertFalse(clip().isRunning() || stop.isEnabled() || play.isSelected());
	}

	static void importSound(String name, byte[] bytes) throws Exception
	{
		// Import is the last item of the first menu. invokeLater lets the test go on while the
		// file chooser dialog is open.
		JMenu menu = sw.getJMenuBar().getMenu(0);
		SwingUtilities.invokeLater(((JMenuItem) menu.getMenuComponent(menu.getItemCount() - 1))::doClick);
		JFileChooser chooser = UI.findComponents(dialog(), JFileChooser.class).get(0);
		File file = write(name, bytes);
		onEdt(() ->
		{
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	void importSoundRefusesAndSaves() throws Exception
	{
		// A VBR file and a 48000 Hz file are refused. A file with a long tag shows a "Long
		// metadata" dialog but is still imported and opened under its file name.
		importSound("vbr.mp3", mp3(44100, true, 0, 4));
		assertEquals("Variable bit rate", closeDialog());
		importSound("rate.mp3", mp3(48000, false, 0, 4));
		assertEquals("The sample rate 48000 Hz is not supported.", closeDialog());
		importSound("tagged.mp3", mp3(44100, false, 40, 4));
		assertEquals("Long metadata", closeDialog());
		waitFor(() -> title().equals("tagged"));
		byte[] good = mp3(44100, false, 0, 5);
		importSound("good.mp3", good);
		waitFor(() -> title().equals("good"));
		onEdt(UI.findComponents((SoundTab) sw.getWorkspace().getSelectedComponent(), JToggleButton.class).get(0)::doClick);
		assertTrue(clip().isRunning());

		// Saving writes the imported bytes unchanged under new id 5.
		sw.getApp().save();
		assertArrayEquals(good, Files.readAllBytes(dir.resolve("game/resources/5.mp3")));
		// loadGame replaces the current game, so the open one is restored for later tests. subList
		// skips Beep and Drum; both imports are saved as streamed MP3s with ids 4 and 5.
		Game current = Game.getGame();
		List<String> sounds = Game.loadGame(dir.resolve("game").toFile()).getResourcesOfType(ISoundClip.class).stream().map(c -> c.getID() + c.getName() + c.isStream() + c.getFormat()).toList();
		Game.setGame(current);
		assertEquals(List.of("4taggedtrueMP3", "5goodtrueMP3"), sounds.subList(2, 4));
	}

	@Test
	void editExternally() throws Exception
	{
		SoundTab tab = open(3);
		ISoundClip drum = (ISoundClip) tab.getDocument().getResource();
		JButton edit = UI.findComponents(tab, JButton.class).stream().filter(b -> "Edit MP3 externally".equals(b.getText())).findFirst().get();
		SwingUtilities.invokeLater(edit::doClick);
		// With no editor configured, the edit button only shows a dialog.
		assertEquals("No sound editor", closeDialog());

		File editor = dir.resolve("editor.sh").toFile();
		Session.instance().store(ExternalAppLauncher.SOUND_EDITOR, editor.getPath());
		// The configured editor is a shell script that copies e.mp3 over the file passed as its
		// first argument. The first copy has a 48000 Hz rate, so it is refused.
		Files.writeString(editor.toPath(), "#!/bin/sh\ncp " + write("e.mp3", mp3(48000, false, 0, 4)) + " \"$1\"\n");
		editor.setExecutable(true);
		SwingUtilities.invokeLater(edit::doClick);
		assertEquals("The sample rate 48000 Hz is not supported.", closeDialog());

		// Once e.mp3 holds valid bytes, the edit replaces Drum's data, marks the tab modified, and
		// saving writes the new bytes to Drum's resource file.
		byte[] edited = mp3(44100, false, 0, 6);
		write("e.mp3", edited);
		SwingUtilities.invokeLater(edit::doClick);
		waitFor(() -> Arrays.equals(edited, drum.getBytesMP3()));
		assertTrue(title().startsWith("*"));
		sw.getApp().save();
		assertArrayEquals(edited, Files.readAllBytes(dir.resolve("game/resources/3.mp3")));
	}
}
