/*
 * Lays out a two-column GridBagLayout form. The row counter is the only state: each add method
 * places its components on the current row and then advances it, so rows appear in call order.
 * Label cells keep their natural width, and the value column takes the spare width.
 */
package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import callera.sw.lnf.Theme;
import callera.sw.util.comp.text.AutoVerifyField;

/**
 * A form of rows, a label on the left and its component on the right, in blocks divided by
 * separators.
 */
@SuppressWarnings("serial")
public class DialogPanel extends JPanel
{
	/**
	 * Index of the next free grid row.
	 */
	private int row = 0;

	public DialogPanel(Color background)
	{
		super(new GridBagLayout());
		setBackground(background);
	}

	public static JLabel createDescriptionIcon(String text)
	{
		JLabel icon = new JLabel("(?)");
		icon.setForeground(Theme.TEXT_COLOR.darker());
		icon.setToolTipText(text);
		return icon;
	}

	public JLabel createPlainLabel(String text)
	{
		JLabel l = new JLabel(text);
		l.setForeground(Theme.TEXT_COLOR);
		return l;
	}

	private GridBagConstraints cell(int x, int width, int fill)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = row;
		c.gridwidth = width;
		c.fill = fill;
		c.anchor = GridBagConstraints.WEST;
		// Only one-column cells in column 0, the labels, get weight 0. Value cells and full-width
		// rows, with x 0 and width 2, get 1, so extra width goes to the right.
		c.weightx = x == 0 && width == 1 ? 0 : 1;
		c.insets = new Insets(4, 8, 4, 8);
		return c;
	}

	private void addRow(String label, Component c, int fill)
	{
		GridBagConstraints l = cell(0, 1, GridBagConstraints.NONE);
		// Keeps the label at the top when its component is taller than one line.
		l.anchor = GridBagConstraints.NORTHWEST;
		add(createPlainLabel(label), l);
		add(c, cell(1, 1, fill));
		row++;
	}

	public void addGenericRow(Component c)
	{
		add(c, cell(0, 2, GridBagConstraints.HORIZONTAL));
		row++;
	}

	public void addGenericRow(String label, Component c)
	{
		addRow(label, c, GridBagConstraints.HORIZONTAL);
	}

	public void addPlainRow(String label, Component c)
	{
		addRow(label, c, GridBagConstraints.NONE);
	}

	public void addLabelRow(String label, JLabel value)
	{
		addRow(label, value, GridBagConstraints.HORIZONTAL);
	}

	/**
	 * The field with its button, and the error label on the row below.
	 */
	public void addTextFieldButtonCombo(String label, AutoVerifyField field, AbstractButton button, JLabel errorRow)
	{
		JPanel p = new JPanel(new BorderLayout(4, 0));
		p.setOpaque(false);
		p.add(field, BorderLayout.CENTER);
		p.add(button, BorderLayout.EAST);
		// addGenericRow has already advanced the row, so the error label goes in column 1 directly
		// under the field, with column 0 left empty; the second increment passes that row.
		addGenericRow(label, p);
		add(errorRow, cell(1, 1, GridBagConstraints.HORIZONTAL));
		row++;
	}

	public void addDropdownIconCombo(String label, JComboBox<String> box, JLabel icon, int width)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		p.setOpaque(false);
		// Only the width is forced; the combo box keeps its own preferred height.
		box.setPreferredSize(new Dimension(width, box.getPreferredSize().height));
		p.add(box);
		p.add(icon);
		addGenericRow(label, p);
	}

	public void addSpacerRow()
	{
		addGenericRow(Box.createVerticalStrut(8));
	}

	/**
	 * Takes the space left below the other rows.
	 */
	public void addFinalRow(Component c)
	{
		GridBagConstraints gc = cell(0, 2, GridBagConstraints.BOTH);
		// The only cell with vertical weight; with none, GridBagLayout centres all the rows
		// vertically instead of pinning them to the top.
		gc.weighty = 1;
		add(c, gc);
		row++;
	}

	/**
	 * Ends a block with a separator.
	 */
	public void finishBlock()
	{
		JSeparator sep = new JSeparator();
		// A full-width row whose line takes the theme's border colour.
		sep.setForeground(Theme.BORDER_COLOR);
		addGenericRow(sep);
	}

	/**
	 * Ends a block with space only.
	 */
	public void finishBlockNoFill()
	{
		addSpacerRow();
	}
}
