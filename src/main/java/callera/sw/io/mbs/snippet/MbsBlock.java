package callera.sw.io.mbs.snippet;

/**
 * A custom block (receiver) of a snippet in snippets/list.mbs.
 */
public class MbsBlock
{
	private String type;
	private int id;
	private int blockID;

	public void setType(String type)
	{
		this.type = type;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setBlockID(int blockID)
	{
		this.blockID = blockID;
	}
}
