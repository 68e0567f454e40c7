package callera.core.engine.sound;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.sw.util.Locations;

/**
 * A sound of the game, kept as MP3 and/or OGG files resources/ID.mp3 and resources/ID.ogg.
 */
public class ISoundClip extends Resource
{
	private static final Logger log = Logger.getLogger(ISoundClip.class);

	public static enum SoundFormat
	{
		MP3, OGG
	}

	private final SoundFormat format;
	private boolean stream;
	private final EnumMap<SoundFormat, byte[]> bytes = new EnumMap<SoundFormat, byte[]>(SoundFormat.class);
	private boolean unsaved;

	/**
	 * @param format the format the sound was made from
	 * @param stream whether the sound is streamed (music) rather than loaded whole (effect)
	 */
	public ISoundClip(String name, String desc, Reference r, SoundFormat format, boolean stream)
	{
		super(name, desc, r);
		this.format = format;
		this.stream = stream;
	}

	public SoundFormat getFormat()
	{
		return format;
	}

	public boolean isStream()
	{
		return stream;
	}

	public void setStream(boolean stream)
	{
		this.stream = stream;
	}

	public byte[] getBytesMP3()
	{
		return bytes.get(SoundFormat.MP3);
	}

	/**
	 * Null until the bytes are read (the sound's editor reads them from its files) or set.
	 */
	public byte[] getBytes(SoundFormat format)
	{
		return bytes.get(format);
	}

	public void setBytes(byte[] data, SoundFormat format)
	{
		bytes.put(format, data);
	}

	/**
	 * The bytes held are the sound's new content rather than a copy of its files: the next save
	 * writes them.
	 */
	public void markAsLoaded()
	{
		unsaved = true;
	}

	/**
	 * Writes the held bytes to the current game's folder when they are marked as new.
	 */
	public void writeBytes() throws IOException
	{
		if (unsaved)
		{
			for (SoundFormat f : bytes.keySet())
			{
				File file = new File(Locations.getResourceLocation(Game.getGame(), this, "." + f.name().toLowerCase(), false, false));
				FileUtils.writeByteArrayToFile(file, bytes.get(f));
				log.debug("Wrote " + file);
			}
			unsaved = false;
		}
	}
}
