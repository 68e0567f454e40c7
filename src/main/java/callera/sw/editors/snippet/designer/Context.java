package callera.sw.editors.snippet.designer;

/**
 * What a generated class is placed in: a library it imports, the class it extends, or a member it
 * has (name:type).
 */
public class Context
{
	public static enum Kind
	{
		STATIC_IMPORT, CLASS, HAS
	}

	public final Kind kind;
	public final String value;

	private Context(Kind kind, String value)
	{
		this.kind = kind;
		this.value = value;
	}

	public static Context getStaticImport(String className)
	{
		return new Context(Kind.STATIC_IMPORT, className);
	}

	public static Context getClass(String className)
	{
		return new Context(Kind.CLASS, className);
	}

	/**
	 * @param member name:type, e.g. "engine:com.callera.Engine"
	 */
	public static Context getHas(String member)
	{
		return new Context(Kind.HAS, member);
	}
}
