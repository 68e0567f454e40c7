/*
 * Describes one attribute variable of a snippet, built only through the package-level read that
 * ISnippet.read calls for each child whose tag names an AttributeType. The written default stays
 * in value, while realValue holds either that same string or, for LIST and MAP, the parsed
 * entries.
 */
package callera.core.engine.snippet;

import java.util.ArrayList;

import org.w3c.dom.Element;

import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.editors.snippet.designer.AttributeType;
import callera.sw.util.FileHelper;
import callera.sw.util.Util;

/**
 * An attribute of a snippet, with its default value.
 */
public class IVariable
{
	private final AttributeType type;
	private int id;
	private int order;
	private String name;
	private String displayName;
	private String description;
	private String dropdownData;
	private String value;
	private Object realValue;
	private boolean hidden;

	/**
	 * Private, so read is the only way to build one; type is fixed here and read fills in the
	 * rest.
	 */
	private IVariable(AttributeType type)
	{
		this.type = type;
	}

	/**
	 * From its element in snippets/list.xml, tagged with the type's tag.
	 */
	static IVariable read(AttributeType type, Element e)
	{
		IVariable v = new IVariable(type);
		v.id = Util.parseInt(e.getAttribute("id"), -1);
		v.order = Util.parseInt(e.getAttribute("order"), 0);
		v.name = e.getAttribute("name");
		v.displayName = e.getAttribute("fullname");
		v.description = e.getAttribute("desc");
		v.dropdownData = e.getAttribute("dropdown");
		v.value = e.getAttribute("default");
		v.hidden = Boolean.parseBoolean(e.getAttribute("hidden"));
		// Starts as the default string; only LIST and MAP replace it below.
		v.realValue = v.value;
		if (type == AttributeType.LIST || type == AttributeType.MAP)
		{
			ArrayList<Object> elements = new ArrayList<Object>();
			for (Element c : FileHelper.childElements(e, null))
			{
				// Each child's own tag gives its entry type; a LIST entry takes its value
				// attribute, a MAP entry takes its key and value attributes.
				AttributeType t = AttributeType.forTag(c.getTagName());
				elements.add(type == AttributeType.LIST ? new ActorTypeReader.ListElement(t, c.getAttribute("value"))
						: new ActorTypeReader.MapElement(t, c.getAttribute("key"), c.getAttribute("value")));
			}
			// A LIST or MAP with no children ends with an empty list, not the default string.
			v.realValue = elements;
		}
		return v;
	}

	public AttributeType getType()
	{
		return type;
	}

	public int getID()
	{
		return id;
	}

	public int getOrder()
	{
		return order;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDropdownData()
	{
		return dropdownData;
	}

	/**
	 * The default value as written in the file.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * For LIST an ArrayList of ListElement, for MAP an ArrayList of MapElement, else getValue().
	 */
	public Object getRealValue()
	{
		return realValue;
	}

	public boolean isHidden()
	{
		return hidden;
	}
}
