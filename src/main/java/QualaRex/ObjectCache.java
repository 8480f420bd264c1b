/*
 * Caches session tickets keyed by their encoded form, with every put and get guarded by one lock
 * object. put adds a ticket and, once the count passes capacity, clears invalid tickets and the
 * oldest one. get looks up a ticket by session id and clears it if it is no longer valid.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

public class ObjectCache
{
  public static final int DEFAULT_CAPACITY = 200;

  private Hashtable table = new Hashtable();
  private Object lock = new Object();
  private int capacity = DEFAULT_CAPACITY;

  public int getCapacity()
  {
    return capacity;
  }

  public void setCapacity(int capacity)
  {
    this.capacity = capacity;
  }

  public ObjectCache() {}

  public void put(SessionTicket ticket)
  {
    synchronized (lock)
    {
      Sync.put(table, ticket.getEncodedTicket(), ticket);

      // Eviction runs only after an insert passes capacity; with the default of 200, that happens
      // on the 201st entry.
      if (Sync.size(table) > capacity)
        evictStale();
    }
  }

  public SessionTicket get(byte[] sessionId)
  {
    SessionTicket ticket;

    synchronized (lock)
    {
      String time = SessionTicket.encodeTicket(sessionId);
      ticket = (SessionTicket) Sync.get(table, time);

      // An expired ticket is overwritten with null and reported as absent.
      if ((ticket != null) && (!ticket.isValid()))
      {
        Sync.put(table, time, null);
        ticket = null;
      }
    }

    return ticket;
  }

  /**
   * Called from put while the lock is held.
   */
  private void evictStale()
  {
    SessionTicket oldest = null;
    ValueCursor enumuration = Sync.keys(table);
    Vector removeKeys = new Vector();

    while (enumuration.hasNext())
    {
      String key = (String) enumuration.next();
      SessionTicket ticket = (SessionTicket) Sync.get(table, key);

      if (!ticket.isValid())
        removeKeys.add(key);

      // oldest starts as null, so the first ticket is compared against null. The oldest is picked
      // from all tickets, valid or not.
      if (ticket.isOlderThan(oldest))
        oldest = ticket;
    }

    if (oldest != null)
      Sync.put(table, oldest.getEncodedTicket(), null);

    // Invalid keys are cleared after the scan, not during it, so the table is not changed while
    // its keys are walked.
    for (int i = 0; i < removeKeys.size(); i++)
      Sync.put(table, (String) removeKeys.get(i), null);
  }
}
