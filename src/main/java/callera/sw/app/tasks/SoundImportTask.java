/*
 * Imports a sound clip in two stages. First, doInBackground copies the source file into the
 * scratch directory under a name built from the clip ID and the format. Then done() passes the
 * clip to the import callback. The nested callback rebuilds the same path, reads the copy back,
 * checks MP3 files, loads the bytes into the clip and opens it in the workspace.
 */
package callera.sw.app.tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import callera.core.engine.sound.ISoundClip;
import callera.sw.SW;
import callera.sw.app.notice.CreateEvent;
import callera.sw.editors.sound.SoundImportCallback;
import callera.sw.util.Locations;
import callera.sw.util.dg.MessageDialog;

public class SoundImportTask extends CalleraWorker 
{
	private static final Logger log = Logger.getLogger(SoundImportTask.class);
	
	/**
	 * Set when the background work begins and read in done() to log the elapsed time.
	 */
	private long start;

	private final ISoundClip.SoundFormat format;
	private final ISoundClip sound;
	private final String srcFile;
	private final SoundImportCallback importCallback;

	public SoundImportTask(SoundImportCallback importCallback, String srcFile, ISoundClip sound, ISoundClip.SoundFormat format)
	{
		this.importCallback = importCallback;
		this.sound = sound;
		this.format = format;
		this.srcFile = srcFile;
		
	}

	@Override
	public Integer doInBackground()
	{	        
		start = System.currentTimeMillis();
		setMessage(lang.get("sound.import1"));

		try
		{
			// This path must match the one built in the callback, or the callback reads a
			// different file.
			String temp = Locations.getScratchDirectory() + "convert-" + sound.getID() + "." + format;
			
        	FileUtils.copyFile(new File(srcFile), new File(temp));
        	
        	setMessage(lang.get("sound.import3"));
		}
		
		catch(IOException e)
		{
			log.error("Could not load sound due to unrecognized format (or blank file).", e);
            // A result of 1 marks failure and 0 marks success, but done() still calls the callback
            // either way.
            return 1;
		}

		return 0;
	}

	public void updateProgress(String s)
	{
		setMessage (s);
	}

	@Override
	public void done()
	{
		super.done();
		long end = System.currentTimeMillis();
		log.debug("Length: " + (end - start) + "ms");
		// Runs once the background work has finished, so the scratch copy is already written if
		// the copy succeeded.
		importCallback.callback(sound, format);
	}
	
	public static class SoundImportTaskCallback implements SoundImportCallback
	{	
		@Override
		public void callback(ISoundClip workingModel, ISoundClip.SoundFormat format)
		{
			try
			{
				String temp = Locations.getScratchDirectory() + "convert-" + workingModel.getID() +  "." + format;
							
				byte[] soundBytes = FileUtils.readFileToByteArray(new File(temp));
			
				if(format == ISoundClip.SoundFormat.MP3)
				{
					// Only the first frame header is read from the in-memory bytes; the rest of
					// the stream is not checked.
					Bitstream in = new Bitstream(new ByteArrayInputStream(soundBytes));
					
					Header header = null;
					
					try
					{
						header = in.readFrame();
					}
					//This will happen if file isn't a real mp3, but created by editing extension.
					//else it will just proceed...
					catch(BitstreamException e)
					{
						log.error(e.getMessage(), e);
						return;
					}
					
					//No frame could be read (e.g. blank file)
					if(header == null)
					{
						log.error("Could not load sound due to unrecognized format (or blank file).");
						return;
					}
					
					// A variable bit rate file is rejected with a dialog, and nothing is loaded
					// into the clip.
					if(header.vbr())
					{
						MessageDialog.showErrorDialog(lang.get("sound.error.vbr"), lang.get("sound.error.vbr.info"));
						
						return;
					}
										
					// The sample rate must be a multiple of 11025: 44100 passes (4 × 11025), while
					// 48000 leaves a remainder of 3900 and is rejected.
					if(header.frequency() % 11025 != 0)
					{
						MessageDialog.showErrorDialog(lang.get("sound.error.freq", String.valueOf(header.frequency())), lang.get("sound.error.freq.info"));
						
						return;
					}
					
					//Check metadata
					try(InputStream is = in.getRawID3v2())
					{
						if(is != null)
						{
							/*
							 * This doesn't look 100% accurate, but at the same time
							 * the only people that might be hit by this are people
							 * with idiosyncrasies with their MP3 files.
							 */
							
							//Seems that metadata will often contain up to ~30 chars
							//of data that we don't care about...
							String metadata = IOUtils.toString(is).trim();
							
							// Long metadata only triggers a warning, and the import carries on.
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
				
				// Sounds that are not MP3 reach this point with no checks at all.
				workingModel.setBytes(soundBytes, format);
				workingModel.markAsLoaded();
				workingModel.setStream(true); // let's default to streaming preload
				// The create event is broadcast before the clip is opened as a resource.
				CreateEvent evt = new CreateEvent(workingModel);
				SW.get().getWorkspace().broadcastEvent(evt);
				SW.get().getWorkspace().openResource(workingModel, true);
			}
			
			catch(IOException e)
			{
				log.error("Could not load sound due to unrecognized format (or blank file).", e);
			}
		}
	}
}
