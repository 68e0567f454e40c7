package callera.sw.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public final class UI
{
	private UI()
	{}

	/**
	 * A borderless scroll pane that scrolls at a usable speed.
	 */
	public static JScrollPane createScrollPane(Component c)
	{
		JScrollPane scroll = new JScrollPane(c);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		scroll.getHorizontalScrollBar().setUnitIncrement(16);
		return scroll;
	}
}
