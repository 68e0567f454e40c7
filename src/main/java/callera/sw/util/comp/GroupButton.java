package callera.sw.util.comp;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button that may stand in a row of joined buttons. Its border is etched unless
 * disableEtching() is called.
 */
@SuppressWarnings("serial")
public class GroupButton extends JButton
{
	private static final String[] POSITIONS = {"only", "first", "middle", "last"};

	/**
	 * @param style the place in its group: 0 alone, 1 first, 2 middle, 3 last; other values alone
	 */
	public GroupButton(int style)
	{
		putClientProperty("JButton.segmentPosition", style >= 0 && style < POSITIONS.length ? POSITIONS[style] : POSITIONS[0]);
		setFocusPainted(false);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 10, 3, 10)));
	}

	public void disableEtching()
	{
		setBorder(BorderFactory.createEmptyBorder(4, 11, 4, 11));
	}
}
