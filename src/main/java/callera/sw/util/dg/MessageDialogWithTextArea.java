/*
 * Builds and shows a dialog owned by the active window: a header label, a read-only word-wrapped
 * text area in a scroll pane, and the URL as a label that also carries it as a tooltip.
 */
package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import callera.sw.util.UI;

/**
 * Shows itself on creation: a longer message in a text area, with a link to read more.
 */
@SuppressWarnings("serial")
public class MessageDialogWithTextArea extends JDialog
{
	public MessageDialogWithTextArea(String header, String title, String text, String url)
	{
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title);
		JTextArea area = new JTextArea(text, 6, 40);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setEditable(false);

		add(new JLabel(header), BorderLayout.NORTH);
		add(UI.createScrollPane(area), BorderLayout.CENTER);
		JLabel link = new JLabel(url);
		link.setToolTipText(url);
		add(link, BorderLayout.SOUTH);
		// Sizes the dialog to its parts, including the text area's 6 rows by 40 columns, before it
		// is centred.
		pack();
		setLocationRelativeTo(getOwner());
		// The dialog is not modal, so this returns at once and the caller goes on while it is
		// open.
		setVisible(true);
	}
}
