/*
 * Pumps AWT events for a BaseConnection, keeping the chosen queue and dispatch thread in static
 * fields shared by every caller. The first call that finds no queue only sets one up. In mode 1 it
 * adopts the system queue; otherwise it pushes a ClearingEventQueue when pumping is forced or the
 * caller is the dispatch thread. Later calls dispatch one event in mode 1, or otherwise drain the
 * pushed queue.
 */
package QualaRex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/**
 * Handles the event pumping code
 */
class EventPump {
    public static EventQueue eventQueue = null;
    public static Thread dispatchThread = null;
    /**
     * Read once when the class is initialized, so later values from
     * BaseConnection.getEventPumpMode are not picked up.
     */
    public static int mode = BaseConnection.getEventPumpMode();
    private static final AWTEvent wakeupEvent = new WakeupEvent();

    public static void pumpEvents(BaseConnection connection) {

        if (eventQueue == null) {
            EventQueue system = null;
            //toolkits sometimes throw exceptions
            try {
                system = Toolkit.getDefaultToolkit().getSystemEventQueue();
            } catch (Throwable t) {
            }
            // Without a system queue the connection's pumping is switched off and eventQueue stays
            // null.
            if (system == null) {
                connection.setEventPumpEnabled(false);
            } else if (mode == 1) {
                eventQueue = system;
            } else {
                //handle other modes
                if (EventQueue.isDispatchThread()) {
                    dispatchThread = Thread.currentThread();
                }
                // If none of these hold, eventQueue stays null and the next call runs this setup
                // again.
                if (connection.isEventPumpForced() || dispatchThread != null || EventQueue.isDispatchThread()) {
                    eventQueue = new ClearingEventQueue();
                    system.push(eventQueue);
                }
            }
        } else {
            //mode 1: dispatch one event from the system queue
            if (mode == 1) {
                if (eventQueue.peekEvent() != null) {
                    try {
                        AWTEvent event = eventQueue.getNextEvent();
                        Object source = event.getSource();
                        if (source instanceof Component) {
                            ((Component) source).dispatchEvent(event);
                        } else if (source instanceof MenuComponent) {
                            ((MenuComponent) source).dispatchEvent(event);
                        }
                    } catch (Throwable e) {
                    } finally {
                        // Runs in finally so the connection is told even when dispatch throws; the
                        // error itself is swallowed.
                        connection.onEventDispatched();
                    }
                }
            } else if (dispatchThread != null || EventQueue.isDispatchThread()) {
                try {
                    if (eventQueue.peekEvent() != null) {
                        // dispatchThread is never cleared once set, so after it is recorded this
                        // branch drains the queue from any calling thread.
                        while (eventQueue.peekEvent() != null) {
                            ((ClearingEventQueue) eventQueue).dispatchEvent(eventQueue.getNextEvent());
                        }
                    } else {
                        // An empty queue gets the single shared wakeupEvent posted instead.
                        eventQueue.postEvent(wakeupEvent);
                    }
                } catch (Throwable t) {

                }
            }
        }
    }
}
