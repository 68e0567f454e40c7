package callera.sw.editors.snippet.designer.codebuilder;

import java.util.ArrayList;

/**
 * A code template: its pieces in order.
 */
@SuppressWarnings("serial")
public class CodeElementList extends ArrayList<CodeElement>
{
}
