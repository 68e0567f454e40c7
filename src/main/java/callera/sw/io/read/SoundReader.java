/*
 * Reads and writes sound resources: read turns the format and stream attributes into a new
 * ISoundClip, and write stores them back and then has the clip write its bytes.
 */
package callera.sw.io.read;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.sw.util.Util;

public final class SoundReader extends AbstractReader
{
	@Override
	public boolean accepts(String type)
	{
		return type.equals("sound");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		// Only the exact text OGG selects OGG; anything else, a missing attribute included, reads
		// as MP3. That matches the enum name write stores.
		ISoundClip.SoundFormat format = e.getAttribute("format").equals("OGG") ? ISoundClip.SoundFormat.OGG : ISoundClip.SoundFormat.MP3;
		// The default given to Util.parseBool for stream is true.
		return new ISoundClip(name, e.getAttribute("desc"), r, format, Util.parseBool(e.getAttribute("stream"), true));
	}

	@Override
	public String getTag(Resource r)
	{
		return r instanceof ISoundClip ? "sound" : null;
	}

	/**
	 * Also writes the sound's files when its bytes are new.
	 */
	@Override
	public void write(Resource r, Element e) throws IOException
	{
		ISoundClip clip = (ISoundClip) r;
		e.setAttribute("stream", String.valueOf(clip.isStream()));
		e.setAttribute("format", clip.getFormat().name());
		// Runs after the attributes are set, so if writing the bytes fails, the IOException leaves
		// write with the element already filled in.
		clip.writeBytes();
	}
}
