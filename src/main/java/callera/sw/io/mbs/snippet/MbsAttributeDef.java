/*
 * Holds one attribute record, filled through setters named after the fields that Typedefs lists
 * for this class; getMbs is the only getter.
 */
package callera.sw.io.mbs.snippet;

import mbs.io.MbsIO;

/**
 * An attribute (variable) of a snippet in snippets/list.mbs.
 */
public class MbsAttributeDef
{
	/**
	 * The MbsIO the record was made with; MbsSnippetDef.createAttributes passes its own writer
	 * here.
	 */
	private final MbsIO mbs;
	private String type;
	private int id;
	private int order;
	private String name;
	private String fullname;
	private String description;
	private String dropdown;
	/**
	 * Typed Object, so any kind of default value can be stored.
	 */
	private Object defaultValue;
	private boolean hidden;

	/**
	 * Package-private, so records are made inside this package, as MbsSnippetDef.createAttributes
	 * does.
	 */
	MbsAttributeDef(MbsIO mbs)
	{
		this.mbs = mbs;
	}

	public MbsIO getMbs()
	{
		return mbs;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setFullname(String fullname)
	{
		this.fullname = fullname;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setDropdown(String dropdown)
	{
		this.dropdown = dropdown;
	}

	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
