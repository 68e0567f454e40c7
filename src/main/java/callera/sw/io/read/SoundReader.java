package callera.sw.io.read;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.dg.MessageDialog;

public final class SoundReader extends AbstractReader
{
	private static final Logger log = Logger.getLogger(SoundReader.class);

	@Override
	public boolean accepts(String type)
	{
		return type.equals("sound");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		ISoundClip.SoundFormat format = e.getAttribute("format").equals("OGG") ? ISoundClip.SoundFormat.OGG : ISoundClip.SoundFormat.MP3;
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
	public void write(Resource r, Element e)
	{
		ISoundClip clip = (ISoundClip) r;
		e.setAttribute("stream", String.valueOf(clip.isStream()));
		e.setAttribute("format", clip.getFormat().name());
		try
		{
			clip.writeBytes();
		}
		catch (IOException ex)
		{
			log.error(ex.getMessage(), ex);
			MessageDialog.showErrorDialog(LanguagePack.get().get("globals.error"), LanguagePack.get().get("app.error.save", ex.getMessage()));
		}
	}
}
