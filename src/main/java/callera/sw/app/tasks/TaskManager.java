package callera.sw.app.tasks;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import callera.sw.lnf.Theme;

/**
 * Shows what the program is doing in the status line.
 */
public class TaskManager
{
	private final JLabel statusLine = new JLabel(" ");

	public TaskManager()
	{
		statusLine.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
		statusLine.setOpaque(true);
		statusLine.setBackground(Theme.DARK_BG_COLOR);
		statusLine.setForeground(Theme.TEXT_COLOR);
	}

	public JLabel getStatusLine()
	{
		return statusLine;
	}

	/**
	 * May be called from any thread.
	 */
	public void showProgress(String text)
	{
		SwingUtilities.invokeLater(() -> statusLine.setText(text.isEmpty() ? " " : text));
	}
}
