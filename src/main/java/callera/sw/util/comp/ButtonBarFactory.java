package callera.sw.util.comp;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

import callera.sw.lnf.Theme;

public final class ButtonBarFactory
{
	private ButtonBarFactory()
	{}

	/**
	 * A bar of right-aligned buttons for the bottom of a dialog; the first button becomes the
	 * dialog's default button.
	 * @param gap extra space between the buttons
	 */
	public static JPanel createCurvedButtonBar(Window dialog, AbstractButton[] buttons, int gap)
	{
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5 + gap, 8));
		bar.setBackground(Theme.APP_COLOR);
		bar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		for (AbstractButton b : buttons)
		{
			bar.add(b);
		}
		if (buttons.length > 0 && buttons[0] instanceof JButton && dialog instanceof RootPaneContainer)
		{
			((RootPaneContainer) dialog).getRootPane().setDefaultButton((JButton) buttons[0]);
		}
		return bar;
	}
}
