package callera.sw.editors.snippet.designer.codebuilder;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.engine.snippet.ISnippet;
import callera.sw.app.issues.Issue;
import callera.sw.app.issues.IssueList;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileHelper;

/**
 * Writes a design-mode snippet's Haxe class from its design (the .design XML) and the snippet's
 * template, and reports the issues it finds on the way. The design is read once per builder, so
 * the fixes of the issues reach the next build.
 */
public abstract class CodeBuilder
{
	private static final Logger log = Logger.getLogger(CodeBuilder.class);
	private static final LanguagePack lang = LanguagePack.get();

	public IssueList issues = new IssueList();
	private Element design;
	private boolean success;

	/**
	 * One TextElement a line of the template.
	 */
	public static CodeElementList split(String template)
	{
		CodeElementList list = new CodeElementList();
		for (String line : template.split("\r?\n", -1))
		{
			list.add(new TextElement(line));
		}
		return list;
	}

	/**
	 * The design's root element.
	 */
	protected abstract Element readDesign(ISnippet s) throws IOException;

	public String writeToString(ISnippet s)
	{
		try
		{
			if (design == null)
			{
				design = readDesign(s);
			}
			success = true;
		}
		catch (IOException e)
		{
			log.warn("Could not read the design of " + s.getNiceName() + ": " + e.getMessage());
			success = false;
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (CodeElement e : getTemplate(s).list)
		{
			if (e instanceof SpecialCodeElement)
			{
				((SpecialCodeElement) e).write(this, s, out);
			}
			else
			{
				out.append(((TextElement) e).getCode()).append('\n');
			}
		}
		return out.toString();
	}

	public boolean wasSuccess()
	{
		return success;
	}

	DesignModeTemplate getTemplate(ISnippet s)
	{
		return s.getType() == ISnippet.SnippetType.SCENE ? DesignModeTemplate.sceneScript : DesignModeTemplate.actorScript;
	}

	static String getSimpleClassname(ISnippet s)
	{
		return s.getClassname().substring("scripts.".length());
	}

	/**
	 * The code of each group that starts with an event; blocks outside an event never run.
	 */
	void writeEvents(ISnippet s, StringBuilder out)
	{
		for (Element g : FileHelper.childElements(design, "group"))
		{
			List<Element> blocks = FileHelper.childElements(g, "block");
			Definition event = blocks.isEmpty() ? null : SnippetDesigner.findDefinition(blocks.get(0).getAttribute("tag"));
			if (event != null && event.kind == Definition.Kind.EVENT)
			{
				out.append(code(s, event, blocks.get(0), blocks.subList(1, blocks.size()), "\t\t"));
			}
		}
	}

	/**
	 * The block's code with its fields filled in and, in place of {body}, the code of the body's
	 * blocks on lines of their own.
	 */
	private String code(ISnippet s, Definition d, Element block, List<Element> body, String indent)
	{
		StringBuilder inner = new StringBuilder();
		for (Element b : body)
		{
			Definition bd = SnippetDesigner.findDefinition(b.getAttribute("tag"));
			if (bd == null)
			{
				log.warn("No block " + b.getAttribute("tag") + "; left out of " + s.getNiceName());
				continue;
			}
			List<Element> inside = FileHelper.childElements(b, "group");
			inner.append(code(s, bd, b, inside.isEmpty() ? List.of() : FileHelper.childElements(inside.get(0), "block"), indent + "\t"));
		}

		String code = d.code;
		Matcher m = Definition.SLOT.matcher(d.spec);
		while (m.find())
		{
			String name = m.group(1);
			String def = m.group(2) == null ? "" : m.group(2);
			Element field = FileHelper.childElements(block, "field").stream().filter(f -> f.getAttribute("name").equals(name)).findFirst().orElse(null);
			String value = field == null ? def : field.getAttribute("value");
			if (value.trim().isEmpty())
			{
				issues.list.add(new Issue(lang.get("codebuilder.issue.emptyfield", name, d.toString(), s.getName()), () -> field.setAttribute("value", def)));
			}
			code = code.replace("{" + name + "}", value);
		}

		String[] parts = code.split("\\{body\\}", -1);
		if (parts.length == 1)
		{
			return indent + code + "\n";
		}
		return line(indent, parts[0]) + inner + line(indent, parts[1]);
	}

	private static String line(String indent, String code)
	{
		return code.isBlank() ? "" : indent + code.trim() + "\n";
	}
}
