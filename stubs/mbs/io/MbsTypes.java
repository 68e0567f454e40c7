package mbs.io;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an outside binary object format library: the record types a file may hold, each
 * with its fields in the order they are written.
 */
public class MbsTypes
{
	private final Map<Class<?>, List<String>> types = new HashMap<Class<?>, List<String>>();

	protected void define(Class<?> type, String... fields)
	{
		types.put(type, List.of(fields));
	}

	List<String> fieldsOf(Class<?> type)
	{
		List<String> fields = types.get(type);
		if (fields == null)
		{
			throw new IllegalArgumentException("No MBS type defined for " + type.getName());
		}
		return fields;
	}
}
