package callera.sw.editors.snippet.code;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import callera.core.engine.snippet.ISnippet;
import callera.sw.SW;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.notice.ModifyEvent;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.util.UI;

/**
 * The Haxe source of a code-mode snippet in a text area; an edit marks the document dirty.
 */
@SuppressWarnings("serial")
public class SnippetCodeTab extends AbstractEditorComponent
{
	private static final Logger log = Logger.getLogger(SnippetCodeTab.class);

	private final JTextArea area = new JTextArea();

	public SnippetCodeTab(ISnippet snippet)
	{
		setLayout(new BorderLayout());
		try
		{
			area.setText(SnippetsWriter.writeSourceToString(snippet));
		}
		catch (IOException e)
		{
			log.debug("No source for " + snippet.getName() + " yet: " + e.getMessage());
		}
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		area.setTabSize(4);
		area.getDocument().addUndoableEditListener(e -> SW.get().getWorkspace().broadcastEvent(new ModifyEvent(snippet)));
		add(UI.createScrollPane(area), BorderLayout.CENTER);
	}

	public String getSource()
	{
		return area.getText();
	}

	/**
	 * The source is taken from the text area when the snippets are written.
	 */
	@Override
	public void save(boolean closing)
	{
	}
}
