package callera.sw.util.comp;

import java.awt.Graphics;

import javax.swing.JPanel;

import callera.sw.lnf.Theme;

/**
 * A panel with a dark line along its top edge.
 */
@SuppressWarnings("serial")
public class DecoratedPanel extends JPanel
{
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(Theme.BORDER_COLOR);
		g.drawLine(0, 0, getWidth(), 0);
	}
}
