/*
 * Hosts a SoundPage for one clip and handles rename, document lookup and save for it. A rename
 * changes the clip's name and then broadcasts a ModifyEvent through the workspace.
 */
package callera.sw.editors.sound;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;

import callera.core.engine.sound.ISoundClip;
import callera.sw.SW;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.notice.ModifyEvent;

/**
 * The editor of a sound.
 */
@SuppressWarnings("serial")
public class SoundTab extends AbstractEditorComponent
{
	private static final Logger log = Logger.getLogger(SoundTab.class);

	private final ISoundClip clip;
	private final SoundPage page;

	public SoundTab(ISoundClip clip)
	{
		setLayout(new BorderLayout());
		this.clip = clip;
		page = new SoundPage(this, clip);
		add(page, BorderLayout.CENTER);
	}

	/**
	 * The Rename button is enabled for the untrimmed text, so the trimmed name is checked again.
	 */
	public void rename(String name)
	{
		// An empty name, or one the info panel's verifyText rejects, leaves the clip unchanged and
		// is only logged.
		if (name.isEmpty() || !page.getInfoPanel().verifyText(null, name))
		{
			log.debug("Refused to rename " + clip.getName() + " to '" + name + "'");
			return;
		}
		clip.setName(name);
		SW.get().getWorkspace().broadcastEvent(new ModifyEvent(clip));
		page.getInfoPanel().verifyText(null, name);
	}

	public CalleraDoc getDocument()
	{
		// The document is looked up on each call, not kept.
		return SW.get().getWorkspace().getDocumentForResource(clip);
	}

	@Override
	public void save(boolean closing)
	{
		// Saving is handed to the info panel, whatever closing is.
		page.getInfoPanel().save();
	}
}
