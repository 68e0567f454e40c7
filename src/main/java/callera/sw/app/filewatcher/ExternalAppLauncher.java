package callera.sw.app.filewatcher;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import callera.core.engine.sound.ISoundClip;
import callera.sw.Session;
import callera.sw.app.tasks.SoundImportTask;
import callera.sw.editors.sound.SoundPage;
import callera.sw.editors.sound.SoundPlaybackPanel;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Locations;
import callera.sw.util.dg.MessageDialog;

/**
 * Hands resources to outside programs and takes them back when the programs change them.
 */
public final class ExternalAppLauncher
{
	private static final Logger log = Logger.getLogger(ExternalAppLauncher.class);
	private static final LanguagePack lang = LanguagePack.get();

	/** The preference naming the sound editor program. */
	public static final String SOUND_EDITOR = "sound.editor";

	private ExternalAppLauncher()
	{}

	/**
	 * Writes the sound's bytes of the format to the scratch folder and runs the sound editor on
	 * that file. While the program runs, each change of the file's modification time imports it
	 * into the panel.
	 */
	public static void sendToSoundEditor(SoundPlaybackPanel panel, ISoundClip clip, SoundPage page, ISoundClip.SoundFormat format)
	{
		String program = Session.instance().fetchString(SOUND_EDITOR);
		if (program.isEmpty())
		{
			MessageDialog.showErrorDialog(lang.get("sound.error.editor"), lang.get("sound.error.editor.info"));
			return;
		}
		File file = new File(Locations.getScratchDirectory() + "edit-" + clip.getID() + "." + format.name().toLowerCase());
		try
		{
			// Without bytes of this format the program may make the file.
			if (clip.getBytes(format) != null)
			{
				FileUtils.writeByteArrayToFile(file, clip.getBytes(format));
			}
			long written = file.lastModified();
			Process process = new ProcessBuilder(program, file.getPath()).inheritIO().start();
			Thread watcher = new Thread(() -> watch(process, file, written, panel, clip, format), "watch " + file.getName());
			watcher.setDaemon(true);
			watcher.start();
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			MessageDialog.showErrorDialog(lang.get("sound.error.editor"), e.getMessage());
		}
	}

	private static void watch(Process process, File file, long lastModified, SoundPlaybackPanel panel, ISoundClip clip, ISoundClip.SoundFormat format)
	{
		boolean running = true;
		while (running)
		{
			try
			{
				running = !process.waitFor(500, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (file.lastModified() != lastModified)
			{
				lastModified = file.lastModified();
				log.debug("Taking back " + file);
				SwingUtilities.invokeLater(() -> new SoundImportTask(panel, file.getPath(), clip, format).execute());
			}
		}
	}
}
