package QualaRex;

import java.io.File;
import java.lang.ref.Reference;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for state shared between threads: locked access to the tables of connections and names,
 * waiting on and waking a lock object, and the remote end of a socket.
 */
class Sync
{
	/**
	 * Stores value under key; a null value removes the key.
	 */
	static void put(Map table, Object key, Object value)
	{
		synchronized (table)
		{
			if (value == null)
				table.remove(key);
			else
				table.put(key, value);
		}
	}

	static Object get(Map table, Object key)
	{
		synchronized (table)
		{
			return table.get(key);
		}
	}

	static int size(Map table)
	{
		synchronized (table)
		{
			return table.size();
		}
	}

	static int count(Map table)
	{
		return size(table);
	}

	/**
	 * The keys as they are now; later changes to the table don't show in the cursor.
	 */
	static ValueCursor keys(Map table)
	{
		final Iterator it;
		synchronized (table)
		{
			it = new java.util.ArrayList(table.keySet()).iterator();
		}
		return new ValueCursor()
		{
			public boolean hasNext()
			{
				return it.hasNext();
			}

			public Object next()
			{
				return it.next();
			}
		};
	}

	/**
	 * Wakes every thread waiting on lock.
	 */
	static void notifyWaiters(Object lock)
	{
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	static void enterWait(Object lock)
	{
		notifyWaiters(lock);
	}

	/**
	 * Waits on lock until woken or millis have passed; an interrupt ends the wait early and stays
	 * set on the thread.
	 */
	static void waitFor(Object lock, int millis)
	{
		synchronized (lock)
		{
			try
			{
				lock.wait(millis);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	static void waitStep(Object lock, int millis)
	{
		waitFor(lock, millis);
	}

	static Thread currentThread()
	{
		return Thread.currentThread();
	}

	static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length)
	{
		System.arraycopy(src, srcOffset, dest, destOffset, length);
	}

	static String getRemoteAddress(Socket socket)
	{
		return socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress();
	}

	static String getRemoteHost(Socket socket)
	{
		return getRemoteAddress(socket);
	}

	static int getRemotePort(Socket socket)
	{
		return socket.getPort();
	}

	/**
	 * The object a cache entry holds: the referent when the entry is a (soft or weak) reference,
	 * else the entry itself. A cleared reference gives null.
	 */
	static Object resolve(Object entry)
	{
		if (entry instanceof Reference)
			return ((Reference) entry).get();
		return entry;
	}

	/**
	 * True when value, a single line, names an existing file.
	 */
	static boolean isFilePath(String value)
	{
		return value != null && value.length() > 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0
				&& new File(value).isFile();
	}
}
