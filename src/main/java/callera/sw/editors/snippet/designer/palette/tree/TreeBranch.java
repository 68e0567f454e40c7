package callera.sw.editors.snippet.designer.palette.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the palette holding items in order.
 */
public class TreeBranch<T>
{
	private final List<T> items = new ArrayList<T>();

	public void addItem(int index, T item)
	{
		items.add(index, item);
	}

	public List<T> getItems()
	{
		return items;
	}
}
