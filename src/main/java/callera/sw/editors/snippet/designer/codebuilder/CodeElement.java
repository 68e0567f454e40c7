package callera.sw.editors.snippet.designer.codebuilder;

/**
 * A piece of a code template.
 */
public abstract class CodeElement
{
}
