/*
 * Fixed dark-theme colours, given as 24-bit RGB values, that the buttons, panels and dialogs paint
 * their backgrounds, text and borders with.
 */
package callera.sw.lnf;

import java.awt.Color;

/**
 * The colours of the editor.
 */
public final class Theme
{
	private Theme()
	{}

	public static final Color APP_COLOR = new Color(0x3C3F41);
	public static final Color BG_COLOR = new Color(0x45494A);
	public static final Color DARK_BG_COLOR = new Color(0x2B2B2B);
	public static final Color EDITOR_BG_COLOR = new Color(0x505354);
	public static final Color TEXT_COLOR = new Color(0xE6E6E6);
	public static final Color BORDER_COLOR = new Color(0x333333);
}
