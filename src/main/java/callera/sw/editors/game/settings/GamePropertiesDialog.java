/*
 * Holds one GamePropertiesMainPage and a Save As button that the page shows in its last row; the
 * owner takes both through the getters and places the page in the settings dialog. The page is a
 * form of name, width, height and one check box per Game.Scale, filled from the game when made and
 * on reset, and written back by save, which then refreshes the application's title. resetGameName
 * refills only the name field.
 */
package callera.sw.editors.game.settings;

import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.editors.game.GameSettingsDialog;
import callera.sw.editors.game.GameSettingsPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.DialogPanel;

/**
 * The game's name, size and scales, with a Save As button, on a page the settings dialog shows.
 */
public class GamePropertiesDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final GroupButton saveAsButton = new GroupButton(0);
	private final GamePropertiesMainPage mainPage = new GamePropertiesMainPage();

	/**
	 * The page is shown inside the owner's settings dialog, not in a window of its own.
	 */
	public static GamePropertiesDialog getEditGameDialog(JFrame owner)
	{
		return new GamePropertiesDialog();
	}

	public AbstractButton getSaveAsButton()
	{
		return saveAsButton;
	}

	public GamePropertiesMainPage getMainPage()
	{
		return mainPage;
	}

	public void resetGameName()
	{
		// The enclosing class may read the inner page's private field; width, height and scales
		// keep what was typed.
		mainPage.nameField.setText(Game.getGame().getName());
	}

	@SuppressWarnings("serial")
	public class GamePropertiesMainPage extends DialogPanel implements GameSettingsPage
	{
		private final JTextField nameField = new JTextField(20);
		private final JTextField widthField = new JTextField(6);
		private final JTextField heightField = new JTextField(6);
		/**
		 * EnumMap walks the scales in declaration order, the same order the boxes are added to the
		 * row.
		 */
		private final Map<Game.Scale, JCheckBox> scaleBoxes = new EnumMap<Game.Scale, JCheckBox>(Game.Scale.class);

		public GamePropertiesMainPage()
		{
			super(Theme.BG_COLOR);
			addGenericRow(lang.get("settings.game.name"), nameField);
			addPlainRow(lang.get("settings.game.width"), widthField);
			addPlainRow(lang.get("settings.game.height"), heightField);
			JPanel scales = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			scales.setOpaque(false);
			for (Game.Scale s : Game.Scale.values())
			{
				// A trailing .0 is dropped, so 2.0 is labelled 2x.
				JCheckBox box = new JCheckBox(String.valueOf(s.value).replace(".0", "") + "x");
				box.setOpaque(false);
				box.setForeground(Theme.TEXT_COLOR);
				scaleBoxes.put(s, box);
				scales.add(box);
			}
			addGenericRow(lang.get("settings.game.scales"), scales);
			finishBlock();
			addPlainRow("", saveAsButton);
			addFinalRow(Box.createGlue());
			// Runs last, once a box exists for every scale, so reset can tick each one.
			reset();
		}

		/**
		 * A blank name or a size that is not a positive number keeps the game's value; no scale
		 * checked keeps 1x.
		 */
		@Override
		public void save()
		{
			Game game = Game.getGame();
			if (!nameField.getText().trim().isEmpty())
			{
				game.setName(nameField.getText().trim());
			}
			// Text that cannot be read falls back to the current size through Util.parseInt, and
			// size also keeps it for zero or less: 640 sets 640, -5 keeps it.
			game.setWidth(size(widthField, game.getWidth()));
			game.setHeight(size(heightField, game.getHeight()));
			EnumSet<Game.Scale> enabled = game.projectScales.getEnabledScales();
			// The set from getEnabledScales is emptied and then refilled with just the checked
			// scales.
			enabled.clear();
			scaleBoxes.forEach((s, box) -> {
				if (box.isSelected())
					enabled.add(s);
			});
			if (enabled.isEmpty())
			{
				enabled.add(Game.Scale.X1);
			}
			SW.get().refreshTitle();
		}

		private int size(JTextField field, int current)
		{
			int size = Util.parseInt(field.getText(), current);
			return size > 0 ? size : current;
		}

		@Override
		public void reset()
		{
			Game game = Game.getGame();
			nameField.setText(game.getName());
			widthField.setText(String.valueOf(game.getWidth()));
			heightField.setText(String.valueOf(game.getHeight()));
			scaleBoxes.forEach((s, box) -> box.setSelected(game.projectScales.getEnabledScales().contains(s)));
		}

		@Override
		public void refresh(GameSettingsDialog dialog)
		{
		}
	}
}
