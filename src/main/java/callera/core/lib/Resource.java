/*
 * Gives every game resource a Reference, a name, a description and the public shared and onlineID
 * fields; getID reads through the Reference.
 */
package callera.core.lib;

import callera.core.api.Reference;

/**
 * A named resource of a game, identified by its Reference.
 */
public class Resource extends AbstractResource
{
	private Reference ref;
	private String name;
	private String desc;

	public boolean shared;
	public int onlineID = -1;

	public Resource(String name, String desc, Reference r)
	{
		this.name = name;
		this.desc = desc;
		this.ref = r;
	}

	@Override
	public void setTo(AbstractResource r)
	{
		// r must be a Resource or the cast throws ClassCastException; the reference is copied, so
		// the two resources do not share one Reference object.
		Resource other = (Resource) r;
		setReference(other.getReferenceCopy());
		name = other.name;
		desc = other.desc;
		shared = other.shared;
		onlineID = other.onlineID;
	}

	public int getID()
	{
		return ref.getID();
	}

	public Reference getReferenceCopy()
	{
		// Returns a new Reference with the same ID on each call.
		return new Reference(ref.getID());
	}

	public void setReference(Reference r)
	{
		ref = r;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return desc;
	}

	public void setDescription(String desc)
	{
		this.desc = desc;
	}

	public boolean isShared()
	{
		return shared;
	}

	public int getOnlineID()
	{
		return onlineID;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
