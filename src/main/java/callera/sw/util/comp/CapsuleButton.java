/*
 * A JButton with a rounded one-pixel outline in the border colour, 2 by 10 pixels of inner
 * padding, and no focus ring.
 */
package callera.sw.util.comp;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import callera.sw.lnf.Theme;

/**
 * A small button with round ends.
 */
@SuppressWarnings("serial")
public class CapsuleButton extends JButton
{
	public CapsuleButton(String text)
	{
		super(text);
		setFocusPainted(false);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1, true), BorderFactory.createEmptyBorder(2, 10, 2, 10)));
	}
}
