/*
 * Lays out the tileset editor: a scrollable TileGrid in the center and a side panel on the right.
 * switchToSingle, switchToMulti and switchToBlank each hand showSide a new DialogPanel, or null,
 * which replaces whatever the side panel showed before.
 */
package callera.sw.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.dg.DialogPanel;

/**
 * The tileset editor: the tile grid and a side panel about the selected tiles.
 */
@SuppressWarnings("serial")
public class TilesetPage extends AbstractEditorComponent
{
	private static final Logger log = Logger.getLogger(TilesetPage.class);
	private static final LanguagePack lang = LanguagePack.get();

	private final EditableTileset tileset;
	/**
	 * Stays in place for the page's life; only its content changes.
	 */
	private final JPanel side = new JPanel(new BorderLayout());

	public TilesetPage(EditableTileset tileset)
	{
		setLayout(new BorderLayout());
		this.tileset = tileset;
		side.setBackground(Theme.BG_COLOR);
		// A height of 0 leaves the height to BorderLayout, which stretches the east panel to the
		// page's height.
		side.setPreferredSize(new Dimension(220, 0));
		add(UI.createScrollPane(new TileGrid(tileset, this)), BorderLayout.CENTER);
		add(side, BorderLayout.EAST);
	}

	public void switchToSingle(EditableTile tile)
	{
		DialogPanel p = new DialogPanel(Theme.BG_COLOR);
		p.addPlainRow(lang.get("tset.tile"), new JLabel(new ImageIcon(tile.getImage())));
		// The index shown is the tile's first position in the tileset's list, found with indexOf.
		p.addLabelRow(lang.get("tset.index"), p.createPlainLabel(String.valueOf(tileset.getTiles().indexOf(tile))));
		showSide(p);
	}

	public void switchToMulti(ArrayList<EditableTile> tiles)
	{
		DialogPanel p = new DialogPanel(Theme.BG_COLOR);
		// Only non-null tiles are counted, so empty slots in the selection add nothing to the
		// number shown.
		p.addGenericRow(p.createPlainLabel(lang.get("tset.multi", String.valueOf(tiles.stream().filter(t -> t != null).count()))));
		showSide(p);
	}

	public void switchToBlank()
	{
		showSide(null);
	}

	private void showSide(DialogPanel p)
	{
		// Clearing first keeps at most one DialogPanel in the side panel; null leaves it blank.
		side.removeAll();
		if (p != null)
		{
			side.add(p, BorderLayout.NORTH);
		}
		// Without revalidate and repaint after removeAll, the old content can stay on screen.
		side.revalidate();
		side.repaint();
	}

	/**
	 * Swaps go straight into the tileset, so there is nothing to put in.
	 */
	@Override
	public void save(boolean closing)
	{
	}
}
