package callera.sw.editors.game;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import callera.core.lib.Game;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.DialogPanel;

/**
 * A settings page of labelled fields bound to the game's settings. Each view is an array: its
 * title key, then one "key=default" per field; a default of true or false gives a check box,
 * any other a text field labelled by the language key "settings." + key. More than one view
 * gives one tab per view.
 */
@SuppressWarnings("serial")
public class SettingsForm extends JPanel implements GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Map<String, JComponent> fields = new LinkedHashMap<String, JComponent>();
	private final Map<String, String> defaults = new LinkedHashMap<String, String>();
	private JTabbedPane tabs;

	public SettingsForm(String[]... views)
	{
		super(new BorderLayout());
		if (views.length > 1)
		{
			tabs = new JTabbedPane();
			add(tabs, BorderLayout.CENTER);
		}
		for (String[] view : views)
		{
			DialogPanel form = new DialogPanel(Theme.BG_COLOR);
			for (int i = 1; i < view.length; i++)
			{
				String key = view[i].substring(0, view[i].indexOf('='));
				String value = view[i].substring(key.length() + 1);
				JComponent field = new JTextField(20);
				if (value.equals("true") || value.equals("false"))
				{
					field = new JCheckBox();
					field.setOpaque(false);
				}
				fields.put(key, field);
				defaults.put(key, value);
				form.addGenericRow(lang.get("settings." + key), field);
			}
			form.addFinalRow(Box.createGlue());
			if (tabs == null)
			{
				add(form, BorderLayout.CENTER);
			}
			else
			{
				tabs.addTab(lang.get(view[0]), form);
			}
		}
		reset();
	}

	/**
	 * Shows the view with the given index.
	 */
	protected void switchTo(int view)
	{
		tabs.setSelectedIndex(view);
	}

	public JComponent getField(String key)
	{
		return fields.get(key);
	}

	@Override
	public void save()
	{
		for (Map.Entry<String, JComponent> f : fields.entrySet())
		{
			JComponent c = f.getValue();
			Game.getGame().getSettings().put(f.getKey(), c instanceof JCheckBox ? String.valueOf(((JCheckBox) c).isSelected()) : ((JTextField) c).getText());
		}
	}

	/**
	 * Shows the game's values again.
	 */
	@Override
	public void reset()
	{
		for (Map.Entry<String, JComponent> f : fields.entrySet())
		{
			String value = Game.getGame().getSettings().getOrDefault(f.getKey(), defaults.get(f.getKey()));
			if (f.getValue() instanceof JCheckBox)
			{
				((JCheckBox) f.getValue()).setSelected(Boolean.parseBoolean(value));
			}
			else
			{
				((JTextField) f.getValue()).setText(value);
			}
		}
	}

	/**
	 * Values are read once, when the page is made, so switching pages keeps edits not yet saved.
	 */
	@Override
	public void refresh(GameSettingsDialog dialog)
	{
	}
}
