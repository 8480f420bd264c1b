/*
 * Runs queued events one at a time against a Connection3 engine and hands each call's collected
 * results to the event's callback. The worker takes events from the front of a Vector it shares
 * with producers, locking on it and notifying waiters after each take or wait. It ends when
 * stopped is set, or after 20 consecutive timed waits leave the queue empty. While the engine has
 * no transport it only sleeps, and those sleeps do not count as idle.
 */
package QualaRex;

import java.util.Vector;

class EventWorker implements Runnable
{
    private Connection3 engine;
    private Vector queue = null;
    private String logName = null;

    public boolean stopped = false;

    public EventWorker(Connection3 engine, Vector queue, String logName)
    {
        this.engine = engine;
        this.queue = queue;
        this.logName = logName;
    }

    public void run()
    {
        Event ev;
        int idle = 0;
        while ((!stopped) && (idle < 20))
        {
            ev = null;

            if (engine.getTransport() != null)
            {
                synchronized (queue)
                {
                    if (queue.size() > 0)
                    {
                        ev = (Event)queue.get(0);
                        queue.removeElementAt(0);
                    }
                    else
                    {
                        Sync.waitFor(queue, 100);
                        if (queue.size() == 0)
                            idle++;
                    }

                    Sync.notifyWaiters(queue);
                }

                if (ev == null)
                    continue;

                idle = 0;

                try
                {
                    // The responder gathers results in memory and they are read back once call
                    // returns; the request is flagged as an event before its input record is set.
                    FeedResponder fr = new FeedResponder(null);
                    fr.setCollecting(true);

                    SchemaAccessor rb = engine.createRequest(fr, null, null);
                    ((RequestWrapper)rb).getContext().options.isEvent = true;
                    engine.setInputRecord(rb, new Arguments(ev.input));
                    ((RequestWrapper)rb).call(ev.name);

                    Vector vec = fr.getCollectedResults();

                    if (ev.callback != null)
                        ev.callback.process(vec);
                }
                catch (Exception ex)
                {
                    // On failure the callback still runs, but it receives null instead of a result
                    // vector.
                    if (ev.callback != null)
                        ev.callback.process(null);

                    // report the failure as a log event, unless the failed event was a log event itself
                    if (!ev.type.toLowerCase().equals("log") &&
                        logName != null && !logName.equals(""))
                    {
                        // The error becomes a new event of type log named logName and is queued,
                        // so this same loop runs it later; skipping this for failed log events
                        // keeps a failing log handler from feeding itself.
                        AttributeItem el = new AttributeItem();
                        el.setValueRaw("message", "Exception caused when trying to execute the event " + ev.name +
                                       ".\n" + ExceptionText.describe(ex));
                        el.setValueRaw("type", "error");
                        el.setValueRaw("timestamp", ErrorLog.currentTimestamp());

                        ev = new Event(logName, "log", el, null);

                        synchronized (queue)
                        {
                            queue.add(ev);

                            Sync.notifyWaiters(queue);
                        }
                    }
                }
            }
            else
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception ex)
                {
                    // Interruption while waiting for a transport ends the worker.
                    break;
                }
            }
        }
    }
}
