package callera.sw.app.issues;

/**
 * A fault found in the game, with the change that fixes it.
 */
public class Issue
{
	private final String infoText;
	private final Runnable fix;

	public Issue(String infoText, Runnable fix)
	{
		this.infoText = infoText;
		this.fix = fix;
	}

	public String getInfoText()
	{
		return infoText;
	}

	public void applyFix()
	{
		fix.run();
	}
}
