package QualaRex;

import java.io.File;
import java.util.Vector;

/**
 * Runs the event scripts found in the events directory.
 * <p/>
 * Events can be run directly with <code>runEvent</code>, or queued with
 * <code>queueEvent</code> for an <code>EventWorker</code> that dispatches
 * them in a separate thread.
 * <p/>
 * The Event Worker instance is waiting on changes in the Event Queue.
 */

public class EventQueue2 {

    /**
     * Name of the events directory
     */
    public static final String EVENTS_DIR = "events";

    /**
     * The first choice is ~/events in the current session. Without a session, the events directory
     * sits beside the config name, or under "." when there is none.
     */
    private String directory; // directory holding the event scripts

    private String tempDirectory;

    private String logDirectory;

    /** The data source that is used by the EventWorker. */
    public Connection3 dataSource = null;    //the datasource

    /** The <code>EventWorker</code>. It is created in the constructor; its thread
     * is started by the <code>queueEvent</code> method.
     */
    private EventWorker dispatcher = null;
    private Vector pending = null;

    /** The thread running the dispatcher */
    private Thread worker = null;
    /**
     * @param ds The Connection3 used to run the events.
     */

    public EventQueue2(Connection3 ds) {
        SessionContext ctx = RequestContext2.getContext();
        if (ctx != null) {
            directory = ctx.resolveName("~/" + EVENTS_DIR);
        } else {
            if (ds.getConfigName() != null)
                directory = FileUtil2.resolvePath(ds.getConfigName(), EVENTS_DIR);
            else
                directory = FileUtil2.resolvePath(".", EVENTS_DIR);
        }
        dataSource = ds;

        pending = new Vector();
        String logName = FileUtil2.resolvePath(directory, "log.rsb");
        // The worker shares the pending vector. Its log file is log.rsb in the events directory.
        dispatcher = new EventWorker(dataSource, pending, logName);
    }


    // Tells the worker to stop dispatching.
    public void stopDispatching() {
        // The flag is set under the same lock queueEvent holds while adding events and notifying
        // the worker.
        synchronized (pending) {
            dispatcher.stopped = true;
        }
    }

    /**
     * Tells whether an event name names a script below the events directory.
     */
    private static boolean isEventName(String name) {
        // This rejects home, rooted or absolute names and any "/" or "\" segment that is exactly
        // "..". For example, "sub/evt" passes, while "a/../b" and "~/x" fail.
        if (name.startsWith("~") || name.startsWith("/") || name.startsWith("\\")
                || new File(name).isAbsolute()) {
            return false;
        }
        String[] parts = name.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("..")) {
                return false;
            }
        }
        return true;
    }

    public boolean hasEvent(String name) {
        if (name != null && !isEventName(name)) {
            return false;
        }
        String fn = FileUtil2.resolvePath(directory, name);
        // Because ".rsb" is appended when missing, "x" and "x.rsb" name the same file.
        if (!fn.endsWith(".rsb")) fn += ".rsb";
        File f = new File(fn);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the results collected by the script. It returns null for an empty or rejected name,
     * a missing data source or file, or any failure.
     */
    public Vector runEvent(String name, AttributeItem args) {
        SchemaAccessor req = null;
        try {
            if (name == null || name.length() < 1) {
                return null;
            }
            if (!isEventName(name)) {
                return null;
            }
            if (dataSource == null) {
                return null;
            }
            FeedResponder responder = new FeedResponder(null);
            responder.setCollecting(true);
            req = dataSource.createRequest(responder, null, null);

            RequestContext vctx = ((RsbRequest) req).getContext();
            String fn = FileUtil2.resolvePathInContext(vctx, directory, name);

            if (!fn.endsWith(".rsb")) fn += ".rsb";
            File f = new File(fn);
            if (!f.exists()) {
                return null;
            }
            vctx.options.fromEvent = true; // flag the context before the event script runs
            dataSource.setInputRecord(req, new Arguments(args));
            ((RsbRequest) req).call(fn);

            return responder.getCollectedResults();

        } catch (Throwable e) {
            //Don't allow events to cause recursive errors
            String message = "Exception caused when trying to execute the event " + name + ".\n" + ErrorUtil.getStackTraceString(e);
            // Failures of "log" itself are not reported again, which would recurse. name is
            // non-null here, since a null name returns before anything can throw.
            if (!name.toLowerCase().equals("log")) {
                // Log the stack in an error event.
                AttributeItem errorItem = new AttributeItem();
                errorItem.setValueRaw("message", message);
                errorItem.setValueRaw("type", "error");
                errorItem.setValueRaw("timestamp", ErrorLog.currentTimestamp());
                runEvent("log", errorItem);
            }
        }
        return null;
    }


    /**
     * Queue an event. The event is added to the pending queue and the
     * worker thread is started if it is not running.
     * Errors are reported through the "log" event.
     *
     * @param name          The name of the event
     * @param itemMessage   The <code>AttributeItem</code> that contains the values for the event.
     * @param callback      The <code>VectorCallback</code> handed to the event
     */

    public void queueEvent(String name, AttributeItem itemMessage, VectorCallback callback) {
        // On App Engine nothing is queued, and the callback is never called.
        if (FileUtil2.isAppEngine()) return;
        try {
            if (name == null || name.length() < 1 || dataSource == null) {
                // Only an empty name or a missing data source hands null to the callback. A
                // rejected name or a missing file returns silently.
                callback.process(null);
                return;
            }
            if (!isEventName(name)) {
                return;
            }
            // Need to fake out a request so that we can resolve the appropriate directory context.
            FeedResponder responder = new FeedResponder(null);
            SchemaAccessor fake = dataSource.createRequest(responder, null, null);

            RequestContext vctx = ((RsbRequest) fake).getContext();
            String fn = FileUtil2.resolvePathInContext(vctx, directory, name);

            // So event names don't have to end in .rsb.
            if (!fn.endsWith(".rsb")) fn += ".rsb";
            File file = new File(fn);
            if (!file.exists()) {
                return;
            }

            Event event = new Event(fn, name, itemMessage, callback);

            // Adding, starting and notifying share one lock. A new daemon thread is started when
            // none exists or the previous one has ended, so the worker never keeps the JVM alive.
            synchronized (pending)

            {
                pending.add(event);

                if (worker == null || !worker.isAlive()) {
                    worker = new Thread(dispatcher);
                    worker.setDaemon(true);
                    worker.start();
                }

                Sync.notifyWaiters(pending);
            }
        } catch (Throwable e) {
            //Don't allow events to cause recursive errors
            String message = "Exception caused when trying to execute the event " + name + ".\n" + ErrorUtil.getStackTraceString(e);
            if (!name.toLowerCase().equals("log")) {
                // Log the stack in an error event.
                AttributeItem errorItem = new AttributeItem();
                errorItem.setValueRaw("message", message);
                errorItem.setValueRaw("type", "error");
                errorItem.setValueRaw("timestamp", ErrorLog.currentTimestamp());
                // A failed event is reported through a queued "log" event with the same callback.
                queueEvent("log", errorItem, callback);
            }
        }
    }

}
