package callera.sw.util;

import javax.swing.JLabel;

public final class VerificationHelper
{
	private VerificationHelper()
	{}

	public static enum LabelType
	{
		OK, ERROR, REQUIRED
	}

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static boolean isAlphanumericUnderscoreSpace(String s)
	{
		return s != null && s.matches("[A-Za-z0-9_ ]*");
	}

	/**
	 * Digits only, so "-3", "+3" and "" are refused.
	 */
	public static boolean isNonNegativeInteger(String s)
	{
		return s != null && s.matches("[0-9]+");
	}

	/**
	 * Shows the message with the icon of its type: none for OK, the warning icon for an error and
	 * the small warning icon for a required field.
	 */
	public static void refreshErrorLabel(JLabel label, String message, LabelType type)
	{
		label.setText(message);
		switch (type)
		{
		case OK:
			label.setIcon(null);
			break;
		case ERROR:
			label.setIcon(Loader.getWarningIcon());
			break;
		case REQUIRED:
			label.setIcon(Loader.getSmallWarningIcon());
			break;
		}
	}
}
