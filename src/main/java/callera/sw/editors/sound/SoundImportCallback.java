package callera.sw.editors.sound;

import callera.core.engine.sound.ISoundClip;

/**
 * Takes a sound that SoundImportTask copied to the scratch folder as convert-ID.FORMAT.
 */
public interface SoundImportCallback
{
	void callback(ISoundClip workingModel, ISoundClip.SoundFormat format);
}
