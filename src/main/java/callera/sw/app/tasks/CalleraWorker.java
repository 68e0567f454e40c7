package callera.sw.app.tasks;

import javax.swing.SwingWorker;

import callera.sw.SW;
import callera.sw.loc.LanguagePack;

/**
 * A background task whose messages show in the status line.
 */
public abstract class CalleraWorker extends SwingWorker<Integer, Void>
{
	protected static final LanguagePack lang = LanguagePack.get();

	protected void setMessage(String message)
	{
		SW.get().getApp().getTaskManager().showProgress(message);
	}

	/**
	 * Clears the status line.
	 */
	@Override
	protected void done()
	{
		setMessage("");
	}
}
