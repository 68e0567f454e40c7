package callera.sw.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * The components of the type inside c, at any depth, in depth-first order.
	 */
	public static <T> List<T> findComponents(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			if (child instanceof Container)
			{
				found.addAll(findComponents((Container) child, type));
			}
		}
		return found;
	}
}
