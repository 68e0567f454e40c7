/*
 * Small static helpers: operating-system checks, splitting lines into a map, finding a local IPv4
 * address, SHA-1 hashing and parsing with fallbacks. The OS name is read once, when the class
 * loads, and the three checks reuse it.
 */
package callera.sw.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public final class Util
{
	private Util()
	{}

	private static final Logger log = Logger.getLogger(Util.class);

	/**
	 * Lower-cased with Locale.ENGLISH so that the prefix tests do not depend on the default
	 * locale; a Turkish locale would change the i in "windows".
	 */
	private static final String OS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);

	public static boolean isWindows()
	{
		return OS.startsWith("windows");
	}

	public static boolean isMacOSX()
	{
		return OS.startsWith("mac");
	}

	public static boolean isLinux()
	{
		return OS.startsWith("linux");
	}

	/**
	 * Splits each line at the first separator into key and value. Lines without it are skipped.
	 */
	public static void putLinesInMap(List<String> lines, Map<String, String> map, String separator)
	{
		for (String line : lines)
		{
			// Only the first separator counts: "a=b=c" with "=" gives key "a" and value "b=c". A
			// repeated key overwrites the earlier value.
			int i = line.indexOf(separator);
			if (i < 0)
			{
				continue;
			}
			// Skipping separator.length() also works for separators longer than one character,
			// e.g. ": ".
			map.put(line.substring(0, i), line.substring(i + separator.length()));
		}
	}

	/**
	 * The first IPv4 address of an interface that is up and not loopback, else 127.0.0.1.
	 */
	public static String getLocalIpv4Address()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!ni.isUp() || ni.isLoopback())
				{
					continue;
				}
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
				{
					if (a instanceof Inet4Address)
					{
						// Interfaces and addresses are tried in enumeration order, so with several
						// up interfaces the first one listed wins.
						return a.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			log.error(e.getMessage(), e);
		}
		return "127.0.0.1";
	}

	public static byte[] getSHA1HashBytes(String text)
	{
		try
		{
			// Always 20 bytes; UTF-8 makes the hash the same on every platform.
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide SHA-1, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static int parseInt(String s, int fallback)
	{
		try
		{
			// The trim lets " 42 " parse as 42; null, "4.2" and an out-of-range value such as
			// "3000000000" all fall to the fallback.
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return fallback;
		}
	}

	/**
	 * "true" or "false" in any case; anything else gives the fallback.
	 */
	public static boolean parseBool(String s, boolean fallback)
	{
		if ("true".equalsIgnoreCase(s))
		{
			return true;
		}
		if ("false".equalsIgnoreCase(s))
		{
			return false;
		}
		return fallback;
	}
}
