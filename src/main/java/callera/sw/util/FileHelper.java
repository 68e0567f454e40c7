/*
 * Reads and writes XML documents and text files, and makes backups and deletes files. Every parser
 * or transformer failure becomes an IOException, with the path in its message when a path is
 * known, so callers catch one exception type. Each call builds a fresh factory, so the methods
 * share no state except the logger.
 */
package callera.sw.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class FileHelper
{
	private FileHelper()
	{}

	private static final Logger log = Logger.getLogger(FileHelper.class);

	public static Document readXMLFromFile(String path) throws IOException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		}
		catch (ParserConfigurationException | SAXException e)
		{
			// Both parser failures become IOException, with the message prefixed by the path, e.g.
			// "game.xml: Premature end of file."
			throw new IOException(path + ": " + e.getMessage(), e);
		}
	}

	public static Document readXMLFromStream(InputStream in) throws IOException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			// A stream has no path to name, so only the parser's message is kept.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The element children of parent with the tag, or all of them when tag is null.
	 */
	public static List<Element> childElements(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		// Walking siblings, not getElementsByTagName, keeps only direct children, never deeper
		// ones; text and comment nodes fail the instanceof test and are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	public static Document newDocument()
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			// Made unchecked so callers need no throws clause for a setup failure they cannot
			// handle.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the document as indented UTF-8, making the file's folder if needed.
	 */
	public static void writeXMLToFile(Document doc, File file) throws IOException
	{
		// The absolute form always has a parent, while a bare name such as "out.xml" would give
		// null; if mkdirs fails, the write below fails instead.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(file));
		}
		catch (TransformerException e)
		{
			throw new IOException(file + ": " + e.getMessage(), e);
		}
	}

	public static void writeStringToFile(String path, String contents) throws IOException
	{
		// The commons-io call creates missing parent folders and replaces an existing file.
		FileUtils.writeStringToFile(new File(path), contents, StandardCharsets.UTF_8);
	}

	/**
	 * Copies the file to PATH.bak, when it exists.
	 */
	public static void createBackup(String path)
	{
		File f = new File(path);
		if (!f.exists())
		{
			return;
		}
		try
		{
			// An earlier PATH.bak is overwritten, so only the latest backup is kept.
			FileUtils.copyFile(f, new File(path + ".bak"));
		}
		catch (IOException e)
		{
			// Only logged, so a failed backup never stops the caller.
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Deletes a file or a whole folder; a missing one is no error.
	 */
	public static void delete(File f)
	{
		// deleteQuietly never throws; its false result on failure is dropped here.
		FileUtils.deleteQuietly(f);
	}
}
