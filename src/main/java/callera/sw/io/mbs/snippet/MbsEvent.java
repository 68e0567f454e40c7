/*
 * Holds one event record, filled through setters named after the fields that Typedefs lists for
 * MbsEvent.
 */
package callera.sw.io.mbs.snippet;

/**
 * An event of a snippet in snippets/list.mbs.
 */
public class MbsEvent
{
	private int id;
	private int order;
	private String name;
	private String displayName;
	private boolean repeats;
	private boolean enabled;

	public void setId(int id)
	{
		this.id = id;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setRepeats(boolean repeats)
	{
		this.repeats = repeats;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
