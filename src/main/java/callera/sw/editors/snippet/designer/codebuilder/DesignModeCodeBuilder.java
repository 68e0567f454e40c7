package callera.sw.editors.snippet.designer.codebuilder;

import callera.core.engine.snippet.ISnippet;

public class DesignModeCodeBuilder extends CodeBuilder
{
	@Override
	public String writeToString(ISnippet s)
	{
		return "";
	}

	@Override
	public boolean wasSuccess()
	{
		return true;
	}
}
