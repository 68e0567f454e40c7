/*
 * Subclasses supply the content and button panels and the cancel action; the constructor lays them
 * out, sizes the dialog and centres it over the owner.
 */
package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A modal dialog made of a content panel and a button panel. Closing it calls cancel().
 */
@SuppressWarnings("serial")
public abstract class CalleraDialog extends JDialog
{
	public CalleraDialog(JFrame owner, String title, int width, int height)
	{
		super(owner, title, true);
		// The window closes only if cancel() disposes it; the listener below sends the close
		// button there.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		// These abstract methods run inside the super constructor, before the subclass's own field
		// initializers, so implementations must not rely on those fields.
		add(createContentPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		setSize(width, height);
		setLocationRelativeTo(owner);
	}

	public abstract JComponent createContentPanel();

	public abstract JPanel createButtonPanel();

	public abstract void cancel();
}
