/*
 * Builds the PATH-style value for a child process environment by putting the given directories in
 * front of the existing path. The system's own spelling of the key is used, "Path" or "PATH".
 */
package callera.sw.util;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class Environment
{
	private static Map<String,String> sysenv = System.getenv();
	
	public static String getPathKey()
	{
		return sysenv.containsKey("Path") ? "Path" : "PATH";
	}
	
	public static void prependPaths(Map<String,String> env, String... paths)
	{
		String pathKey = getPathKey();
		if ( !env.containsKey(pathKey) )
		{
			// If the target map has no path entry yet, it is seeded from the system value, so the
			// existing search path is kept after the prepended entries.
			env.put(pathKey, sysenv.get(pathKey));
		}
		env.put(pathKey, joinPaths(ArrayUtils.add(paths, env.get(pathKey))));
	}

	// Joins the items with the path separator and collapses doubled separators.
	public static String joinPaths(String... items)
	{	
		// For example, on a system whose separator is ":", joining "a", "" and "b" gives "a::b",
		// which becomes "a:b".
		return StringUtils.join(items, File.pathSeparator)
			       .replace(File.pathSeparator + File.pathSeparator, File.pathSeparator);	
	}

}
