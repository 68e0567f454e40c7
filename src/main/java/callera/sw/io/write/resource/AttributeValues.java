package callera.sw.io.write.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mbs.io.MbsIO;

import org.apache.commons.lang3.math.NumberUtils;

import callera.core.engine.snippet.IVariable;
import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.editors.snippet.designer.AttributeType;

/**
 * The default values of snippet attributes as MBS values: numbers as Double, text as String,
 * booleans as Boolean, lists as a List and maps as a Map of their elements' values.
 */
public final class AttributeValues
{
	private AttributeValues()
	{}

	@SuppressWarnings("unchecked")
	public static Object createObject(MbsIO mbs, IVariable v)
	{
		if (v.getType() == AttributeType.LIST)
		{
			List<Object> list = new ArrayList<Object>();
			for (ActorTypeReader.ListElement e : (List<ActorTypeReader.ListElement>) v.getRealValue())
			{
				list.add(value(e.type, e.value));
			}
			return list;
		}
		if (v.getType() == AttributeType.MAP)
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (ActorTypeReader.MapElement e : (List<ActorTypeReader.MapElement>) v.getRealValue())
			{
				map.put(e.key, value(e.type, e.value));
			}
			return map;
		}
		return value(v.getType(), v.getValue());
	}

	private static Object value(AttributeType type, Object value)
	{
		if (type == AttributeType.NUMBER)
		{
			return NumberUtils.toDouble(String.valueOf(value));
		}
		if (type == AttributeType.BOOLEAN)
		{
			return Boolean.valueOf(String.valueOf(value));
		}
		return String.valueOf(value);
	}
}
