package callera.sw.editors.snippet.designer;

import java.awt.Color;
import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * What a kind of block is: its text with field slots and its Haxe code. The palette's blocks and
 * the events are definitions, and so are a snippet's custom receivers, which use only tag and IDs.
 */
public class Definition
{
	public static enum Kind
	{
		ACTION, WRAPPER, EVENT
	}

	/**
	 * A field slot of the spec: {name} or {name:default}.
	 */
	public static final Pattern SLOT = Pattern.compile("\\{(\\w+)(?::([^}]*))?\\}");

	public String tag;
	public int ID;
	public int customBlockID;
	public Kind kind = Kind.ACTION;
	/**
	 * The block's text, e.g. "move by {dx:0} , {dy:0}".
	 */
	public String spec = "";
	/**
	 * Haxe code in which {name} stands for a field's value and {body} for the code of the blocks
	 * inside a wrapper or under an event.
	 */
	public String code = "";
	public Color color = Color.GRAY;

	public Definition(String tag, int ID, int customBlockID)
	{
		this.tag = tag;
		this.ID = ID;
		this.customBlockID = customBlockID;
	}

	/**
	 * From an element of palette.xml or events.xml; its tag name is the kind: action, wrapper or
	 * event.
	 */
	public static Definition read(Element e, Color color)
	{
		Definition d = new Definition(e.getAttribute("tag"), -1, -1);
		d.kind = Kind.valueOf(e.getTagName().toUpperCase(Locale.ENGLISH));
		d.spec = e.getAttribute("spec");
		d.code = e.getAttribute("code");
		d.color = color;
		return d;
	}

	/**
	 * The spec with each slot shown as [name].
	 */
	@Override
	public String toString()
	{
		return SLOT.matcher(spec).replaceAll("[$1]");
	}
}
