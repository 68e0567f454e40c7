/*
 * Each call wraps the current text, so the order of calls sets the nesting: bold().biggerFont()
 * puts the font tag outside the b tag.
 */
package callera.sw.util;

/**
 * Builds the HTML text of a Swing label.
 */
public class HTML
{
	private String text;

	public HTML(String text)
	{
		this.text = text;
	}

	public HTML biggerFont()
	{
		text = "<font size=\"+1\">" + text + "</font>";
		return this;
	}

	public HTML bold()
	{
		text = "<b>" + text + "</b>";
		return this;
	}

	public String wrap()
	{
		// Wraps without changing the stored text, so calling it twice gives the same result.
		return wrap(text);
	}

	public static String wrap(String text)
	{
		return "<html>" + text + "</html>";
	}
}
