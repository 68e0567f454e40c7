package mbs.io;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for an outside binary object format library: a list of records, made empty by
 * allocateNew and then filled one by one through getNextObject.
 */
public class MbsList<T>
{
	private final Supplier<T> factory;
	private final List<T> items = new ArrayList<T>();
	private int next;

	public MbsList(Supplier<T> factory)
	{
		this.factory = factory;
	}

	public void allocateNew(int size)
	{
		items.clear();
		next = 0;
		for (int i = 0; i < size; i++)
		{
			items.add(factory.get());
		}
	}

	public T getNextObject()
	{
		return items.get(next++);
	}

	List<T> items()
	{
		return items;
	}
}
