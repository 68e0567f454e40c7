/*
 * Lists each atlas of the game in a read-only table that is rebuilt every time the dialog shows
 * the page: id, name, the number of graphic resources whose atlas ID matches, and for each enabled
 * scale the memory their images take, rounded up to kilobytes. Save and reset do nothing, as
 * nothing here is edited.
 */
package callera.sw.editors.game.atlas;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import callera.core.lib.Atlas;
import callera.core.lib.Game;
import callera.core.lib.GraphicResource;
import callera.core.lib.Resource;
import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.GameSettingsPage;
import callera.sw.loc.LanguagePack;

/**
 * The game's atlases with the number of their graphic resources and the memory their images
 * take at each enabled scale.
 */
@SuppressWarnings("serial")
public class AtlasPage extends JPanel implements GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();

	private final JTable table = new JTable();

	public AtlasPage()
	{
		super(new BorderLayout());
		// A null default editor for Object makes every cell read-only, since this model reports
		// Object for all columns.
		table.setDefaultEditor(Object.class, null);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	public void refresh(GameSettingsDialog dialog)
	{
		Game game = Game.getGame();
		List<String> columns = new ArrayList<String>(List.of(lang.get("settings.atlas.id"), lang.get("settings.atlas.name"), lang.get("settings.atlas.resources")));
		for (Game.Scale s : game.projectScales.getEnabledScales())
		{
			// The scale's value loses a trailing .0, so 2.0 gives 2 and 1.5 stays 1.5.
			columns.add(lang.get("settings.atlas.memory", String.valueOf(s.value).replace(".0", "")));
		}
		DefaultTableModel model = new DefaultTableModel(columns.toArray(), 0);
		for (Atlas atlas : game.getAtlases().values())
		{
			int count = 0;
			// Totals are kept for every scale by ordinal, so the enabled columns below can pick
			// theirs out.
			long[] memory = new long[Game.Scale.values().length];
			for (Resource r : game.getResources())
			{
				if (r instanceof GraphicResource && ((GraphicResource) r).getAtlasID() == atlas.getID())
				{
					count++;
					long[] m = Atlas.loadMemory(r.getID(), new int[] { -1 }, false, false);
					for (int i = 0; i < m.length; i++)
					{
						memory[i] += m[i];
					}
				}
			}
			List<Object> row = new ArrayList<Object>(List.of(atlas.getID(), atlas.getName(), count));
			for (Game.Scale s : game.projectScales.getEnabledScales())
			{
				// Bytes to kilobytes rounded up: 1025 bytes give 2, 1024 give 1, 0 gives 0.
				row.add(lang.get("settings.atlas.kb", String.valueOf((memory[s.ordinal()] + 1023) / 1024)));
			}
			model.addRow(row.toArray());
		}
		table.setModel(model);
	}

	@Override
	public void save()
	{
	}

	@Override
	public void reset()
	{
	}
}
