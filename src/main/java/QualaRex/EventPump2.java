/*
 * Pumps AWT events by hand for a RecordingController, in one of two ways chosen by the JDK version
 * code held in mode. The first call of pumpEvents only attaches: it fetches the system event
 * queue, marks the GUI unavailable if that fails, and then either uses the system queue itself
 * (mode 1) or pushes a DispatchEventQueue on top of it. Later calls dispatch whatever has piled
 * up. eventQueue, dispatchThread and mode are static, so all controllers share one attachment.
 */
package QualaRex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPump2
{
    public static EventQueue eventQueue = null;
    public static Thread dispatchThread = null;

    public static int mode = RecordingController.jdkVersion();

    private static final AWTEvent wakeupEvent = new WakeupEvent();


    public static void pumpEvents(RecordingController ri)
    {
        // first call: attach to the right event queue
        if (eventQueue == null)
        {
            // grab the system event queue
            EventQueue sysQ = null;
            try
            {
                sysQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
            }
            catch (Throwable t)
            {
            }

            if (sysQ == null)
            {  // bail out
                ri.setGuiAvailable(false);
                return;
            }

            // grab the right event queue
            if (mode == 1)
            {
                eventQueue = sysQ;
            }
            else
            {
                if (EventQueue.isDispatchThread())
                {
                    dispatchThread = Thread.currentThread();
                }

                // The queue is pushed only when the controller asks for a custom queue or when
                // running on the dispatch thread; otherwise eventQueue stays null and the next
                // call tries to attach again.
                if (ri.getCustomEventQueue() || dispatchThread != null || EventQueue.isDispatchThread())
                {
                    eventQueue = new DispatchEventQueue();
                    sysQ.push(eventQueue);
                }
            }

            return;
        }

        // dispatch accumulated events into the target component
        if (mode == 1)
        {
            // Mode 1 handles at most one event per call, sending it straight to its source
            // component or menu component; onEventDispatched runs even when dispatching throws.
            if (eventQueue.peekEvent() != null)
            { // got another event for pumping
                try
                {
                    AWTEvent e = eventQueue.getNextEvent();
                    Object src = e.getSource();

                    if (src instanceof Component)
                    {
                        ((Component)src).dispatchEvent(e);
                    }
                    else if (src instanceof MenuComponent)
                    {
                        ((MenuComponent)src).dispatchEvent(e);
                    }
                }
                catch (Throwable t)
                {
                    // ignored
                }
                finally
                {
                    ri.onEventDispatched();
                }
            }
        }
        else if (dispatchThread != null || EventQueue.isDispatchThread())
        {
            try
            {
                // Other modes drain every pending event through the pushed queue, but when nothing
                // is pending they post the wakeup event so that a thread waiting on the queue is
                // woken.
                if (eventQueue.peekEvent() != null)
                {
                    while (eventQueue.peekEvent() != null)
                    { // drain accumulated events
                        ((DispatchEventQueue)eventQueue).dispatchEvent(eventQueue.getNextEvent());
                    }
                }
                else
                {
                    // wake up dispatch thread
                    eventQueue.postEvent(wakeupEvent);
                }
            }
            catch (Throwable t)
            {
                // ignored
            }
        }
    }

}
