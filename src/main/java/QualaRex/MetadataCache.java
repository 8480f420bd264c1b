package QualaRex;

import java.util.Hashtable;
import java.util.List;

/**
 * Table, view and column metadata kept by upper-cased name, each entry with the time it was stored;
 * a lookup misses once the entry is older than the age it allows.
 */
public class MetadataCache
{
	private static class Entry
	{
		final Object value;
		final long storedAt = System.currentTimeMillis();

		Entry(Object value)
		{
			this.value = value;
		}

		boolean isOlderThan(int seconds)
		{
			return seconds >= 0 && System.currentTimeMillis() - storedAt > seconds * 1000L;
		}
	}

	private final Hashtable<String, Entry> tables = new Hashtable<String, Entry>();
	private final Hashtable<String, Entry> views = new Hashtable<String, Entry>();
	private final Hashtable<String, Entry> columns = new Hashtable<String, Entry>();

	private static Object get(Hashtable<String, Entry> map, String name, int maxAgeSeconds)
	{
		Entry entry = map.get(name);
		if (entry == null) return null;
		if (entry.isOlderThan(maxAgeSeconds))
		{
			map.remove(name);
			return null;
		}
		return entry.value;
	}

	public ColumnMetadata getTable(String name, int maxAgeSeconds)
	{
		return (ColumnMetadata) get(tables, name, maxAgeSeconds);
	}

	public void putTable(String name, ColumnMetadata table)
	{
		tables.put(name, new Entry(table));
	}

	public ColumnMetadata getView(String name, int maxAgeSeconds)
	{
		return (ColumnMetadata) get(views, name, maxAgeSeconds);
	}

	public void putView(String name, ColumnMetadata view)
	{
		views.put(name, new Entry(view));
	}

	@SuppressWarnings("unchecked")
	public List<ColumnMetadata> getColumns(String name, int maxAgeSeconds)
	{
		return (List<ColumnMetadata>) get(columns, name, maxAgeSeconds);
	}

	public void putColumns(String name, List<ColumnMetadata> cols)
	{
		columns.put(name, new Entry(cols));
	}

	/**
	 * Drops every entry stored more than the given seconds ago.
	 */
	public void expire(int seconds)
	{
		for (Hashtable<String, Entry> map : new Hashtable[] { tables, views, columns })
		{
			for (String name : new java.util.ArrayList<String>(map.keySet()))
			{
				if (map.get(name).isOlderThan(seconds)) map.remove(name);
			}
		}
	}

	public String dump()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n  Tables: ").append(tables.keySet());
		sb.append("\n  Views: ").append(views.keySet());
		sb.append("\n  Columns: ").append(columns.keySet()).append("\n");
		return sb.toString();
	}
}
