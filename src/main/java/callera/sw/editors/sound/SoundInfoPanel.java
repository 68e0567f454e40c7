/*
 * Shows and edits a sound clip's name, description, type (music or sound effect) and MP3 format
 * details. The constructor builds the rows on a DialogPanel, seeds them from the page's working
 * model, and marks the tab's document dirty when the description or type changes. The rename
 * button hands the trimmed name to the tab, and verifyText, the FieldVerifier for the name field,
 * decides whether that button is enabled. refreshInfo reads the first MP3 frame of a clip into the
 * format labels, and save copies the description and type back into the working model.
 */
package callera.sw.editors.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.VerificationHelper;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

@SuppressWarnings("serial")
public class SoundInfoPanel extends DecoratedPanel implements FieldVerifier
{
	private static final Logger log = Logger.getLogger(SoundInfoPanel.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/*===========================================================================*/
	
	//===================================================
	// Values
	//===================================================

	private final ISoundClip model;
	
	//===================================================
	// GUI Components
	//===================================================

	private final SoundTab tab;

	private final AutoVerifyField nameField;
	private final JTextArea descriptionField;
	private final JComboBox<String> soundType;
	private final JLabel errorRow;
	private final GroupButton okButton;
	private final JLabel infoLabel;
	private final JLabel sizeLabel;
	
	/*===========================================================================*/
	
	public SoundInfoPanel(SoundPage page, ISoundClip clip)
	{
		// The fields and save work on the page's working model; the clip argument is only used to
		// fill the format labels through refreshInfo.
		this.model = page.getWorkingModel();
		this.tab = page.getTab();
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);

		//===================================================
		// Basic Info Panel
		//===================================================
		
		DialogPanel dPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		JLabel title = new JLabel(new HTML(lang.get("sound.info.title")).biggerFont().bold().wrap());
		title.setForeground(Theme.TEXT_COLOR);
		dPanel.addGenericRow(title);
		dPanel.finishBlock();
		
		//===================================================
		// Name
		//===================================================
		
		errorRow = new JLabel();
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		// verifyText enables, disables and labels through okButton and errorRow, so both are built
		// before the name field that uses this panel as its verifier.
		okButton = new GroupButton(0);
		okButton.setIcon(null);
		okButton.setText(lang.get("globals.rename"));
		okButton.disableEtching();
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The name is trimmed here, so leading or trailing spaces typed into the field
				// never reach the rename.
				SoundInfoPanel.this.tab.rename(nameField.getText().trim());
			}
		});
		
		nameField = new AutoVerifyField(this, "");
		nameField.disableErrorIcon();
		nameField.setText(model.getName());
		nameField.setMinimumSize(new Dimension(200,20));
		dPanel.addTextFieldButtonCombo(lang.get("actor.name"), nameField, okButton, errorRow);
		
		//===================================================
		// Description
		//===================================================
		
		descriptionField = new JTextArea(10, 3);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setText(model.getDescription());
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		descriptionField.getDocument().addDocumentListener(new DocumentListener()
		{
			// changedUpdate only reports attribute changes, which plain text edits in a JTextArea
			// never fire, so only insertions and removals mark the document dirty.
			public void changedUpdate(DocumentEvent e) {}
			public void insertUpdate(DocumentEvent e) { SoundInfoPanel.this.tab.getDocument().markAsDirty();}
			public void removeUpdate(DocumentEvent e) { SoundInfoPanel.this.tab.getDocument().markAsDirty(); }
		});
		
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(200,60));

		dPanel.addGenericRow(lang.get("actor.description"), scroll);

		//===================================================
		// Format Info Panel
		//===================================================
		
		dPanel.finishBlock();
		// Index 0 is music and index 1 is sound effect; the constructor and save both rely on this
		// order to map to the model's stream flag.
		soundType = new JComboBox<String>(new String[]{ lang.get("sound.music"), lang.get("sound.sfx") });
		soundType.setPreferredSize(new Dimension(200, 23));
		soundType.setMaximumSize(new Dimension(500, 23));
		dPanel.addDropdownIconCombo(lang.get("sound.type"), soundType, DialogPanel.createDescriptionIcon(lang.get("sound.type.info")), 200);
		// The selection is set before the listener is added, so showing the stored value does not
		// mark the document dirty.
		soundType.setSelectedIndex(model.isStream() ? 0 : 1);   
		soundType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SoundInfoPanel.this.tab.getDocument().markAsDirty();
			}
		});

		dPanel.finishBlock();
		
		//===================================================
		// Sound Format
		//===================================================		
		
		infoLabel = dPanel.createPlainLabel("- / - / -");
		sizeLabel = dPanel.createPlainLabel("- KB");
		
		dPanel.addLabelRow(lang.get("sound.info.channels"), infoLabel);
		dPanel.addLabelRow(lang.get("sound.info.size"), sizeLabel);
		
		CapsuleButton editMP3 = new CapsuleButton(lang.get("sound.edit.external", ISoundClip.SoundFormat.MP3.name()));
		editMP3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Both edit buttons pass the same playback panel, working model and page, and
				// differ only in the format sent to the external editor.
				ExternalAppLauncher.sendToSoundEditor(page.getPlaybackPanel(), model, page, ISoundClip.SoundFormat.MP3);
			}
		});
		
		dPanel.addSpacerRow();
		dPanel.addPlainRow(" ", editMP3);
		
		CapsuleButton editOGG = new CapsuleButton(lang.get("sound.edit.external", ISoundClip.SoundFormat.OGG.name()));
		editOGG.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ExternalAppLauncher.sendToSoundEditor(page.getPlaybackPanel(), model, page, ISoundClip.SoundFormat.OGG);
			}
		});

		dPanel.addPlainRow(" ", editOGG);
		
		dPanel.finishBlockNoFill();
		
		dPanel.addFinalRow(new JLabel());
		
		add(dPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 250));
		
		// Called last, once the info and size labels exist.
		refreshInfo(clip);
	}

	public void refreshInfo(ISoundClip clip)
	{
		try
		{
			// A null result means there is no MP3 data yet, such as a new or OGG-only sound, so
			// the labels keep their placeholders.
			byte[] bytes = clip.getBytesMP3();
			
			if(bytes == null)
			{
				log.debug("Could not load sound info. (Ignore for new sounds or OGG sounds)");
				return;
			}
			
			Bitstream in = new Bitstream(new ByteArrayInputStream(bytes));
			// readFrame returns the header of the first frame, or null if none can be read; each
			// of the three format fields then shows the error text.
			Header header = in.readFrame();
			
			// ID3v2 metadata longer than 30 chars adds a warning to the info label
			String metadata = "";
			
			// getRawID3v2 gives the raw ID3v2 tag read when the Bitstream was opened, or null when
			// the data has none.
			try (InputStream is = in.getRawID3v2())
			{
				if(is != null)
				{
					metadata = IOUtils.toString(is).trim();
					
					// Only the warning text is kept, never the tag itself: a trimmed tag of 45
					// characters adds " / " plus the warning, one of 30 or fewer adds nothing.
					if(metadata.length() > 30)
					{
						metadata = " / " + lang.get("sound.warning.meta");
					}
					else
					{
						metadata = "";
					}
				}
			}
			catch(IOException e)
			{
				log.error(e.getMessage(), e);
			}
			
			// A stereo 44100 Hz constant-bitrate file shows the stereo text, "44100 Hz" and the
			// "no" text followed by "VBR".
			infoLabel.setText
			(
				String.format
				(
					"%s / %s / %s%s",
					header == null ? lang.get("globals.error") : (header.mode() == Header.SINGLE_CHANNEL ? lang.get("sound.mono") : lang.get("sound.stereo")),
					header == null ? lang.get("globals.error") : (header.frequency() + " Hz"),
					header == null ? lang.get("globals.error") : (header.vbr() ? "VBR" : (lang.get("globals.no") + " VBR")),
					metadata
				)
			);
			
			// Integer division rounds down, so 1500 bytes shows "1 KB" and anything under 1024
			// bytes shows "0 KB".
			sizeLabel.setText(clip.getBytesMP3().length / 1024 + " KB");
		}
		catch(BitstreamException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// result needs non-empty text; valid also accepts empty text, so the two flags separate a
		// blank name from one with characters outside letters, digits, underscores and spaces.
		boolean result = !VerificationHelper.isNullOrEmpty(text);
		
		boolean valid = 
				VerificationHelper.isNullOrEmpty(text) ||
				VerificationHelper.isAlphanumericUnderscoreSpace(text);
		
		result = result && valid;

		// All sound clips in the game, including the one being edited, are compared by exact,
		// case-sensitive name.
		ArrayList<ISoundClip> list = Game.getGame().getResourcesOfType(ISoundClip.class);

		if(result)
		{
			for(Resource r : list)
			{
				// Typing the clip's current name again matches the clip itself: the label shows
				// OK, rename is disabled and the scene and snippet checks are skipped.
				if(r.getName().equals(text) && r.getName().equals(model.getName()))
				{
					okButton.setEnabled(false);
					VerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), VerificationHelper.LabelType.OK);
					return true;
				}

				// Another clip already uses the name; the loop stops at the first clash.
				if(r.getName().equals(text) && !r.getName().equals(model.getName()))
				{
					result = false;
					VerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name"), VerificationHelper.LabelType.ERROR);
					break;
				}
			}

			// Scene and snippet names share one namespace with sounds, so a clash with either also
			// blocks the rename, even after an earlier clash was found.
			for(SceneModel m : Game.getGame().getScenes())
			{
				if(m.getName().equals(text))
				{
					result = false;
					VerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name"), VerificationHelper.LabelType.ERROR);
					break;
				}
			}

			for(ISnippet s : Game.getGame().getSnippets())
			{
				if(s.getName().equals(text))
				{
					result = false;
					VerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name"), VerificationHelper.LabelType.ERROR);
					break;
				}
			}

			// The OK label is shown only when every check passed, and the rename button follows
			// the final result; a clip named "boom" with a scene also named "boom" leaves it
			// disabled.
			if(result)
				VerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), VerificationHelper.LabelType.OK);

			okButton.setEnabled(result);
			return result;
		}

		// Reached only for blank or invalid text; the button is disabled and the label tells which
		// case applies.
		okButton.setEnabled(false);

		if(!valid)
			VerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name.invalid"), VerificationHelper.LabelType.ERROR);
		else
			VerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.blank"), VerificationHelper.LabelType.REQUIRED);
		
		return true;
	}
	
	public void save()
	{
		// Only the description and the type are saved here; the name changes only through the
		// rename button.
		model.setDescription(descriptionField.getText());
		model.setStream(soundType.getSelectedIndex() == 0);
	}
}
