/*
 * Edits the game's attributes through a table model that reads and writes the list's entries
 * directly, so edits apply as they are typed. The type column offers a combo box of text, number
 * and boolean. Add appends an attribute with the next free id and opens its name for editing;
 * Remove deletes the selected rows. Before either, and before save, a cell still being edited is
 * committed. Save drops attributes with a blank name; reset only cancels an edit in progress.
 */
package callera.sw.editors.game.attributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import callera.core.lib.Game;
import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.GameSettingsPage;
import callera.sw.loc.LanguagePack;

/**
 * The game's attributes as a table: name, type and initial value. Edits go straight into the
 * game's list.
 */
@SuppressWarnings("serial")
public class AttributesPage extends JPanel implements GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final String[] COLUMNS = { "name", "type", "value" };

	private final List<Game.Attribute> attributes = Game.getGame().getAttributes();
	private final JTable table;
	private final AbstractTableModel model = new AbstractTableModel()
	{
		public int getRowCount()
		{
			return attributes.size();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return lang.get("settings.attribute." + COLUMNS[column]);
		}

		public Object getValueAt(int row, int column)
		{
			Game.Attribute a = attributes.get(row);
			// Column 0 is the name, 1 the type and any other the value, matching COLUMNS.
			return column == 0 ? a.name : column == 1 ? a.type : a.value;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			Game.Attribute a = attributes.get(row);
			if (column == 0)
				a.name = value.toString();
			else if (column == 1)
				a.type = value.toString();
			else
				a.value = value.toString();
		}
	};

	public AttributesPage()
	{
		super(new BorderLayout());
		table = new JTable(model);
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<String>(new String[] { "text", "number", "boolean" })));
		add(new JScrollPane(table), BorderLayout.CENTER);

		JButton add = new JButton(lang.get("settings.attribute.add"));
		add.addActionListener(e -> addAddon(""));
		JButton remove = new JButton(lang.get("settings.attribute.remove"));
		remove.addActionListener(e -> remove());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Adds an attribute of that name and starts editing its name.
	 */
	public void addAddon(String name)
	{
		stopEditing();
		int id = 0;
		for (Game.Attribute a : attributes)
		{
			// The id is one past the highest in use, so gaps are not filled: ids 0, 1 and 5 give
			// 6, and an empty list gives 0.
			id = Math.max(id, a.id + 1);
		}
		attributes.add(new Game.Attribute(id, name, "text", ""));
		int row = attributes.size() - 1;
		model.fireTableRowsInserted(row, row);
		table.setRowSelectionInterval(row, row);
		table.editCellAt(row, 0);
		// Focus goes into the name editor so typing starts at once.
		table.getEditorComponent().requestFocusInWindow();
	}

	private void remove()
	{
		stopEditing();
		int[] rows = table.getSelectedRows();
		// Removing from the highest selected row down keeps the remaining indexes valid: with rows
		// 1 and 3 selected, row 3 goes first, so row 1 is still the right entry.
		for (int i = rows.length - 1; i >= 0; i--)
		{
			attributes.remove(rows[i]);
		}
		model.fireTableDataChanged();
	}

	private void stopEditing()
	{
		if (table.isEditing())
		{
			// The typed value is committed before rows move, so it lands in the row it was typed
			// in.
			table.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Keeps the cell being edited; attributes left without a name are dropped.
	 */
	@Override
	public void save()
	{
		stopEditing();
		// Runs after the edit is committed, so a name typed but not yet confirmed still counts.
		attributes.removeIf(a -> a.name.trim().isEmpty());
		model.fireTableDataChanged();
	}

	@Override
	public void reset()
	{
		if (table.isEditing())
		{
			table.getCellEditor().cancelCellEditing();
		}
	}

	@Override
	public void refresh(GameSettingsDialog dialog)
	{
	}
}
