package callera.sw.editors.snippet.designer;

/**
 * The kinds of snippet attributes; the tag names their elements in snippets/list.xml.
 */
public enum AttributeType
{
	NUMBER("number"), TEXT("text"), BOOLEAN("boolean"), LIST("list"), MAP("map");

	private final String tag;

	AttributeType(String tag)
	{
		this.tag = tag;
	}

	public String getTag()
	{
		return tag;
	}

	/**
	 * The type with the given tag, or null.
	 */
	public static AttributeType forTag(String tag)
	{
		for (AttributeType t : values())
		{
			if (t.tag.equals(tag))
			{
				return t;
			}
		}
		return null;
	}
}
