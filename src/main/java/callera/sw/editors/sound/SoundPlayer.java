package callera.sw.editors.sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

/**
 * Plays MP3 or OGG bytes through a Java Sound Clip, decoded to 16-bit PCM first.
 */
public class SoundPlayer
{
	private static final Logger log = Logger.getLogger(SoundPlayer.class);

	private final Clip clip;

	public SoundPlayer(InputStream in) throws UnsupportedAudioFileException, IOException, LineUnavailableException
	{
		try (AudioInputStream coded = AudioSystem.getAudioInputStream(new BufferedInputStream(in)))
		{
			AudioFormat f = coded.getFormat();
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false);
			// Decoders give no length, which a Clip needs, so the whole sound is decoded here.
			byte[] data = AudioSystem.getAudioInputStream(pcm, coded).readAllBytes();
			log.debug("Decoded " + data.length + " bytes of " + pcm);
			clip = AudioSystem.getClip();
			clip.open(pcm, data, 0, data.length);
		}
	}

	public void addLineListener(LineListener listener)
	{
		clip.addLineListener(listener);
	}

	public void removeLineListener(LineListener listener)
	{
		clip.removeLineListener(listener);
	}

	/**
	 * From the start.
	 */
	public void play()
	{
		clip.setFramePosition(0);
		clip.start();
	}

	public void pause()
	{
		clip.stop();
	}

	public void resume()
	{
		clip.start();
	}

	/**
	 * Stops and goes back to the start.
	 */
	public void stop()
	{
		clip.stop();
		clip.setFramePosition(0);
	}

	public void close()
	{
		clip.close();
	}
}
