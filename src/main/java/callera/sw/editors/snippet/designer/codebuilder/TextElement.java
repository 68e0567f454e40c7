package callera.sw.editors.snippet.designer.codebuilder;

/**
 * A piece of a template that is written as it is.
 */
public class TextElement extends CodeElement
{
	private final String code;

	public TextElement(String code)
	{
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}
}
