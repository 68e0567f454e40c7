/*
 * Plays a sound clip's cached MP3 or OGG bytes with back, play/pause and stop buttons. The panel
 * keeps its own MP3 and OGG byte copies, filled when the controls are built, replaced by
 * loadNewSound, or replaced in callback after a SoundImportTask converts a file into the scratch
 * directory. Each playback creates a SoundPlayer, and the panel listens to its line events so the
 * buttons reset once the clip plays to its end. isPlaying and the toggle's selected state decide
 * whether a click starts a new playback or pauses and resumes the current one.
 */
package callera.sw.editors.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import callera.core.engine.sound.ISoundClip;
import callera.core.engine.sound.ISoundClip.SoundFormat;
import callera.sw.app.tasks.SoundImportTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;

@SuppressWarnings("serial")
public class SoundPlaybackPanel extends DecoratedPanel implements SoundImportCallback, LineListener
{
	private static final Logger log = Logger.getLogger(SoundPlaybackPanel.class);
	private static final LanguagePack lang = LanguagePack.get();

	/*===============================================================================*/
	
	private final SoundPage page;
	private final ISoundClip model;

	/**
	 * True from playSound until stop, close or the clip's natural end; pausing leaves it true.
	 */
	private boolean isPlaying = false;

	// Playback buttons
	private final JToggleButton playPause = new JToggleButton();
	private final JButton stop = new JButton();
	private final JButton back = new JButton();

	/**
	 * Null before the first playback and after closeSound.
	 */
	private SoundPlayer player;
	/**
	 * Local copies that playback reads from; they can differ from the model's bytes, since
	 * loadNewSound writes into the model only when it has none.
	 */
	private byte[] mp3Sound;
	private byte[] oggSound;
	
	/*===============================================================================*/
	
	//===================================================
	// Loading
	//===================================================	
	
	public void loadNewSound(String url, SoundFormat format)
	{
		File soundFile = new File(url);

		// A missing file changes nothing and logs nothing.
		if(soundFile.exists())
		{
			try
			{
				byte[] bytes = FileUtils.readFileToByteArray(soundFile);

				// The model keeps its existing bytes for this format, but the local copy below is
				// always replaced.
				if(model.getBytes(format) == null)
					model.setBytes(bytes, format);

				if(format == SoundFormat.MP3)
					mp3Sound = bytes;
				else
					oggSound = bytes;
				
				// Drops the current player so the next play reads the new bytes.
				closeSound();
			}
			catch(IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	public void loadNewSoundFromDisk(File srcFile, SoundFormat format)
	{
		// Closes playback before the import task starts, so the old bytes are not playing while
		// they are being replaced.
		closeSound();
		
		SoundImportTask worker = new SoundImportTask(this, srcFile.toString(), model, format);
		worker.execute();
	}

	@Override
	public void callback(ISoundClip workingModel, SoundFormat format)
	{
		closeSound();
		
		try
		{
			// The converted file is read from the scratch directory as "convert-", the clip's ID,
			// a dot and the format.
			String temp = Locations.getScratchDirectory() + "convert-" + workingModel.getID() + "." + format;
			byte[] oldSound = null;

			// The previous bytes are kept so a rejected MP3 can be restored below.
			if(format == SoundFormat.MP3)
			{
				oldSound = mp3Sound;
				mp3Sound = FileUtils.readFileToByteArray(new File(temp));
			}
			else
			{
				oldSound = oggSound;
				oggSound = FileUtils.readFileToByteArray(new File(temp));
			}
			
			if(format == SoundFormat.MP3)
			{
				Bitstream in = new Bitstream(new ByteArrayInputStream(mp3Sound));
				Header header = in.readFrame();
				
				// A variable-bitrate MP3 is refused: the old bytes come back, an error is shown
				// and the page is not refreshed.
				if(header.vbr())
				{
					mp3Sound = oldSound;
					MessageDialog.showErrorDialog(lang.get("sound.error.vbr"), lang.get("sound.error.vbr.info"));
					return;
				}
				
				// Only multiples of 11025 Hz pass: 44100 and 22050 do, while 48000 leaves a
				// remainder of 3900 and is refused like VBR.
				if(header.frequency() % 11025 != 0)
				{
					mp3Sound = oldSound;
					MessageDialog.showErrorDialog(lang.get("sound.error.freq", String.valueOf(header.frequency())), lang.get("sound.error.freq.info"));
					return;
				}
				
				try (InputStream is = in.getRawID3v2())
				{
					if(is != null)
					{
						String metadata = IOUtils.toString(is).trim();
						
						// Long metadata only warns; the sound is still accepted and the page
						// refreshed.
						if(metadata.length() > 30)
						{
							MessageDialog.showWarningDialog(lang.get("sound.error.meta"), lang.get("sound.error.meta.info"));
						}
					}
				}
				catch(IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}
			
			// OGG results skip all the checks above and always reach this refresh.
			page.callbackRefresh(new File(temp));
		}
		catch(IOException | JavaLayerException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/*===============================================================================*/
	
	//===================================================
	// GUI
	//===================================================	
	
	public SoundPlaybackPanel(SoundPage page, ISoundClip model)
	{
		this.page = page;
		this.model = model;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);

		//===================================================
		// Playback Panel
		//===================================================

		DialogPanel dPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		JLabel title = new JLabel(new HTML(lang.get("sound.play.title")).biggerFont().bold().wrap());
		title.setForeground(Theme.TEXT_COLOR);
		dPanel.addGenericRow(title);
		dPanel.finishBlock();
		
		dPanel.addGenericRow(createPlaybackPanel());
		dPanel.finishBlock();
		dPanel.addFinalRow(new JLabel());
		
		add(dPanel, BorderLayout.CENTER);
	}

	public JPanel createPlaybackPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		panel.setMinimumSize(new Dimension(1, 50));

		back.setIcon(Loader.loadIcon("res/sound/backward.png"));
		back.setRolloverEnabled(false);
		back.setBorderPainted(false);
		back.setContentAreaFilled(false);
		back.setBorder(BorderFactory.createEmptyBorder());
		
		stop.setIcon(Loader.loadIcon("res/sound/stop.png"));
		stop.setRolloverEnabled(false);
		stop.setBorderPainted(false);
		stop.setContentAreaFilled(false);
		stop.setBorder(BorderFactory.createEmptyBorder());
		
		playPause.setIcon(Loader.loadIcon("res/sound/start.png"));
		playPause.setRolloverEnabled(false);
		playPause.setSelectedIcon(Loader.loadIcon("res/sound/pause.png"));
		playPause.setBorderPainted(false);
		playPause.setContentAreaFilled(false);
		playPause.setBorder(BorderFactory.createEmptyBorder());

		// Load sound immediately (if available)
		if(model.getBytesMP3() == null)
		{
			loadNewSound(Locations.getCurrentGameLocation() + "resources" + File.separator + model.getID() + ".mp3", SoundFormat.MP3);
			loadNewSound(Locations.getCurrentGameLocation() + "resources" + File.separator + model.getID() + ".ogg", SoundFormat.OGG);
		}
		// A new sound's bytes are in the model only.
		mp3Sound = model.getBytes(SoundFormat.MP3);
		oggSound = model.getBytes(SoundFormat.OGG);
		
		// Disable back and stop buttons for default.
		back.setEnabled(false);
		stop.setEnabled(false);
		
		playPause.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// When nothing is playing a click starts a new playback; otherwise
				// pauseResumeSound reads the toggle state the click has just flipped.
				if (isPlaying)
					pauseResumeSound();
				else
					playSound();
			}
		});

		stop.addActionListener(e -> stopSound());

		// Back restarts from the beginning, because playSound always builds a new player.
		back.addActionListener(e -> playSound());

		panel.add(back);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(playPause);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(stop);
		panel.add(Box.createHorizontalGlue());

		return panel;
	}

	//===================================================
	// Logic
	//===================================================	

	/**
	* Closes any previous player, opens a new sound player on the cached sound
	* (MP3 if available, otherwise OGG) and starts playback.
	* Finally, it enables the Back/Stop buttons and selects Play/Pause.
	*/
	public void playSound()
	{
		if(mp3Sound == null && oggSound == null)
		{
			log.debug("No sound cached to play.");
			return;
		}
		
		if(player != null)
		{
			player.close();
		}

		try
		{
			// MP3 is preferred; OGG is played only when no MP3 bytes are cached.
			player = new SoundPlayer(new ByteArrayInputStream(mp3Sound != null ? mp3Sound : oggSound));
			player.addLineListener(this);
			player.play();
			
			// Back while paused starts playback too, so the toggle shows pause again.
			enableButtons();

			log.debug("Playing sound.");
		}
		catch (UnsupportedAudioFileException | IOException | LineUnavailableException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	* This method pauses or resumes the playback, depending on whether or not the Play/Pause
	* button is in the selected state.
	*/
	public void pauseResumeSound()
	{
		// The click has already flipped the toggle, so selected here means the user asked to
		// resume and unselected means pause.
		if(playPause.isSelected())
			player.resume();
		else
			player.pause();
	}

	/**
	* Stops playback and puts the buttons back into their idle state.
	*/
	public void stopSound()
	{
		// Unlike closeSound, the player is kept; since isPlaying becomes false, the next play
		// click builds a new one from the start.
		if(player != null)
			player.stop();

		disableButtons();
	}

	/**
	 * Closes and discards the current player, if any, and resets the buttons.
	 * After this operation, playback has to be started again with playSound.
	 */
	public void closeSound()
	{
		if(player != null)
		{
			// The listener is removed before closing, so events fired while the line closes no
			// longer reach update.
			player.removeLineListener(this);
			player.close();
			player = null;
		}

		disableButtons();
	}

	public void enableButtons()
	{
		isPlaying = true;
		stop.setEnabled(true);
		back.setEnabled(true);
		playPause.setSelected(true);
	}

	public void disableButtons()
	{
		isPlaying = false;
		stop.setEnabled(false);
		playPause.setSelected(false);
		back.setEnabled(false);
	}

	/*===============================================================================*/
	
	@Override
	public void update(LineEvent event)
	{
		if(event.getType() == LineEvent.Type.STOP)
		{
			Clip clip = (Clip)event.getLine();
			
			// STOP also fires on pause; the buttons are reset only when the clip has played to its
			// last frame. The event comes on the audio thread, the reset runs on the event thread.
			if(clip.getFramePosition() == clip.getFrameLength())
				SwingUtilities.invokeLater(this::disableButtons);
		}
	}
}
