package callera.sw.app.issues;

import java.util.ArrayList;
import java.util.List;

/**
 * The issues one pass over the game found.
 */
public class IssueList
{
	public final List<Issue> list = new ArrayList<Issue>();
}
