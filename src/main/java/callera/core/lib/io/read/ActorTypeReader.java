package callera.core.lib.io.read;

import callera.sw.editors.snippet.designer.AttributeType;

public class ActorTypeReader
{
	/**
	 * An entry of a LIST attribute's value.
	 */
	public static class ListElement
	{
		public AttributeType type;
		public Object value;

		public ListElement(AttributeType type, Object value)
		{
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * An entry of a MAP attribute's value.
	 */
	public static class MapElement
	{
		public AttributeType type;
		public String key;
		public Object value;

		public MapElement(AttributeType type, String key, Object value)
		{
			this.type = type;
			this.key = key;
			this.value = value;
		}
	}
}
