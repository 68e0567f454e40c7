package callera.sw.util.comp.text;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.sw.util.Loader;

/**
 * A text field that asks its verifier about every change and shows an error icon, with the error
 * text as its tooltip, while the text is invalid.
 */
@SuppressWarnings("serial")
public class AutoVerifyField extends JPanel implements DocumentListener
{
	private final JTextField field = new JTextField();
	private final JLabel errorIcon = new JLabel(Loader.getSmallWarningIcon());
	private FieldVerifier verifier;
	private boolean showErrorIcon = true;

	public AutoVerifyField(FieldVerifier verifier, String errorText)
	{
		super(new BorderLayout(4, 0));
		setOpaque(false);
		this.verifier = verifier;
		errorIcon.setToolTipText(errorText);
		errorIcon.setVisible(false);
		add(field, BorderLayout.CENTER);
		add(errorIcon, BorderLayout.EAST);
		field.getDocument().addDocumentListener(this);
	}

	public JTextField getTextField()
	{
		return field;
	}

	public String getText()
	{
		return field.getText();
	}

	public void setText(String text)
	{
		field.setText(text);
	}

	public void disableErrorIcon()
	{
		showErrorIcon = false;
		errorIcon.setVisible(false);
	}

	/**
	 * Asks the verifier about the current text; false once disposed.
	 */
	public boolean verify()
	{
		boolean valid = verifier != null && verifier.verifyText(field, field.getText());
		setState(valid);
		return valid;
	}

	public void setState(boolean valid)
	{
		errorIcon.setVisible(showErrorIcon && !valid);
	}

	public void dispose()
	{
		field.getDocument().removeDocumentListener(this);
		verifier = null;
	}

	public void insertUpdate(DocumentEvent e)
	{
		verify();
	}

	public void removeUpdate(DocumentEvent e)
	{
		verify();
	}

	public void changedUpdate(DocumentEvent e)
	{
	}
}
