package mbs.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/**
 * Stand-in for an outside binary object format library's writer. The root list is written in a
 * plain tagged form: "MBS1", then each value as a tag byte and its data. A record is its class's
 * simple name and its fields in the order the types define; a list or a map is its size and its
 * entries.
 */
public class MbsWriter implements MbsIO
{
	private static final Logger log = Logger.getLogger(MbsWriter.class);

	private static final int NULL = 0, BOOLEAN = 1, INT = 2, NUMBER = 3, STRING = 4, LIST = 5, MAP = 6, RECORD = 7;

	private final MbsTypes types;
	private final boolean compressed;
	private MbsList<?> root;
	private byte[] output;

	public MbsWriter(MbsTypes types, boolean compressed)
	{
		this.types = types;
		this.compressed = compressed;
	}

	public void setRoot(MbsList<?> root)
	{
		this.root = root;
	}

	public void prepareForOutput()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream o = compressed ? new GZIPOutputStream(bytes) : bytes)
		{
			DataOutputStream out = new DataOutputStream(o);
			out.writeBytes("MBS1");
			writeValue(out, root);
			out.flush();
		}
		catch (IOException | ReflectiveOperationException e)
		{
			log.error(e.getMessage(), e);
		}
		output = bytes.toByteArray();
	}

	public void writeToFile(File file)
	{
		try
		{
			Files.write(file.toPath(), output);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	private void writeValue(DataOutputStream out, Object v) throws IOException, ReflectiveOperationException
	{
		if (v == null)
		{
			out.writeByte(NULL);
		}
		else if (v instanceof Boolean)
		{
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) v);
		}
		else if (v instanceof Integer)
		{
			out.writeByte(INT);
			out.writeInt((Integer) v);
		}
		else if (v instanceof Number)
		{
			out.writeByte(NUMBER);
			out.writeDouble(((Number) v).doubleValue());
		}
		else if (v instanceof String)
		{
			out.writeByte(STRING);
			out.writeUTF((String) v);
		}
		else if (v instanceof MbsList || v instanceof List)
		{
			List<?> list = v instanceof MbsList ? ((MbsList<?>) v).items() : (List<?>) v;
			out.writeByte(LIST);
			out.writeInt(list.size());
			for (Object o : list)
			{
				writeValue(out, o);
			}
		}
		else if (v instanceof Map)
		{
			out.writeByte(MAP);
			out.writeInt(((Map<?, ?>) v).size());
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
			{
				out.writeUTF(String.valueOf(e.getKey()));
				writeValue(out, e.getValue());
			}
		}
		else
		{
			out.writeByte(RECORD);
			out.writeUTF(v.getClass().getSimpleName());
			for (String name : types.fieldsOf(v.getClass()))
			{
				Field f = v.getClass().getDeclaredField(name);
				f.setAccessible(true);
				writeValue(out, f.get(v));
			}
		}
	}
}
