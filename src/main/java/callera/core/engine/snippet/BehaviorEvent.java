/*
 * Carries one event of a snippet, built by ISnippet.read from a child of an events element; every
 * field is final and set once by the constructor.
 */
package callera.core.engine.snippet;

/**
 * An event of a snippet, as listed in snippets/list.xml.
 */
public class BehaviorEvent
{
	private final int id;
	/**
	 * Comes from the order attribute, with 0 passed to the parser as the fallback.
	 */
	private final int order;
	private final String name;
	private final String displayName;
	private final boolean repeats;
	private final boolean enabled;

	public BehaviorEvent(int id, int order, String name, String displayName, boolean repeats, boolean enabled)
	{
		this.id = id;
		this.order = order;
		this.name = name;
		this.displayName = displayName;
		this.repeats = repeats;
		this.enabled = enabled;
	}

	public int getID()
	{
		return id;
	}

	public int getOrder()
	{
		return order;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public boolean isRepeats()
	{
		return repeats;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
