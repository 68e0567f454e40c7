/*
 * Shows a modal JOptionPane message owned by the window that currently has focus. With no active
 * window the owner is null, and Swing then uses its shared frame and centres the message on the
 * screen.
 */
package callera.sw.util.dg;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * Error and warning messages over the active window.
 */
public final class MessageDialog
{
	private MessageDialog()
	{}

	public static void showErrorDialog(String title, String message)
	{
		show(title, message, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningDialog(String title, String message)
	{
		show(title, message, JOptionPane.WARNING_MESSAGE);
	}

	private static void show(String title, String message, int type)
	{
		JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, title, type);
	}
}
