package callera.core.engine.snippet;

/**
 * A snippet as attached to an actor type or scene.
 */
public class SnippetInstance
{
	private final ISnippet snippet;

	public SnippetInstance(ISnippet snippet)
	{
		this.snippet = snippet;
	}

	public ISnippet getSnippet()
	{
		return snippet;
	}
}
