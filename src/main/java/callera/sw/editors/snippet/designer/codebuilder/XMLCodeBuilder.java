/*
 * Gives CodeBuilder its design as the root element of the XML that SnippetsWriter returns as the
 * snippet's saved source.
 */
package callera.sw.editors.snippet.designer.codebuilder;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

import callera.core.engine.snippet.ISnippet;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.util.FileHelper;

/**
 * Builds from the snippet's saved design.
 */
public class XMLCodeBuilder extends CodeBuilder
{
	@Override
	protected Element readDesign(ISnippet s) throws IOException
	{
		// Try-with-resources closes the stream even when parsing throws.
		try (InputStream in = SnippetsWriter.getSourceAsStream(s))
		{
			return FileHelper.readXMLFromStream(in).getDocumentElement();
		}
	}
}
