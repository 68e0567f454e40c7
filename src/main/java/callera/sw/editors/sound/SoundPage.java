package callera.sw.editors.sound;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import callera.core.api.Reference;
import callera.core.engine.sound.ISoundClip;
import callera.core.engine.sound.ISoundClip.SoundFormat;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.sw.app.tasks.SoundImportTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.CapsuleButton;

/**
 * A sound's info and playback, with a button that replaces its MP3 or OGG from a file. The clip
 * itself is the working model.
 */
@SuppressWarnings("serial")
public class SoundPage extends JPanel
{
	private static final Logger log = Logger.getLogger(SoundPage.class);
	private static final LanguagePack lang = LanguagePack.get();

	private final SoundTab tab;
	private final ISoundClip clip;
	private final SoundPlaybackPanel playback;
	private final SoundInfoPanel info;

	public SoundPage(SoundTab tab, ISoundClip clip)
	{
		super(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		this.tab = tab;
		this.clip = clip;
		// The playback panel reads the sound's files, which the info panel shows.
		playback = new SoundPlaybackPanel(this, clip);
		info = new SoundInfoPanel(this, clip);

		CapsuleButton importButton = new CapsuleButton(lang.get("sound.import"));
		importButton.addActionListener(e ->
		{
			File file = chooseSoundFile(this);
			if (file != null)
			{
				playback.loadNewSoundFromDisk(file, formatOf(file));
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
		buttons.setOpaque(false);
		buttons.add(importButton);
		JPanel south = new JPanel(new BorderLayout());
		south.setOpaque(false);
		south.add(playback, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		add(info, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	public ISoundClip getWorkingModel()
	{
		return clip;
	}

	public SoundTab getTab()
	{
		return tab;
	}

	public SoundPlaybackPanel getPlaybackPanel()
	{
		return playback;
	}

	public SoundInfoPanel getInfoPanel()
	{
		return info;
	}

	/**
	 * Takes an accepted import, the file convert-ID.FORMAT, as the sound's new content.
	 */
	public void callbackRefresh(File file)
	{
		SoundFormat format = formatOf(file);
		try
		{
			clip.setBytes(FileUtils.readFileToByteArray(file), format);
			clip.markAsLoaded();
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			return;
		}
		playback.loadNewSound(file.getPath(), format);
		info.refreshInfo(clip);
		tab.getDocument().markAsDirty();
	}

	/**
	 * An MP3 or OGG file, or null when cancelled.
	 */
	public static File chooseSoundFile(Component parent)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileNameExtensionFilter(lang.get("sound.import.filter"), "mp3", "ogg"));
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	public static SoundFormat formatOf(File file)
	{
		return file.getName().toLowerCase().endsWith(".ogg") ? SoundFormat.OGG : SoundFormat.MP3;
	}

	/**
	 * File > Import Sound: a new sound, with the next free ID and the file's name, which the
	 * import adds to the game and opens.
	 */
	public static void importNewSound(Component parent)
	{
		File file = chooseSoundFile(parent);
		if (file == null)
		{
			return;
		}
		int id = 0;
		for (Resource r : Game.getGame().getResources())
		{
			id = Math.max(id, r.getID() + 1);
		}
		ISoundClip clip = new ISoundClip(FilenameUtils.getBaseName(file.getName()), "", new Reference(id), formatOf(file), true);
		new SoundImportTask(new SoundImportTask.SoundImportTaskCallback(), file.getPath(), clip, clip.getFormat()).execute();
	}
}
