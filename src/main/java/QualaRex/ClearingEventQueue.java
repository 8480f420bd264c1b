/*
 * Alters an AWT event queue: push pops this queue before installing the new one, each pop clears
 * EventPump.eventQueue, and fetching an event on the dispatch thread while EventPump.mode exceeds
 * 1 clears EventPump.dispatchThread.
 */
package QualaRex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class ClearingEventQueue extends EventQueue
{
	@Override
	protected void dispatchEvent(AWTEvent event)
	{
		super.dispatchEvent(event);
	}

	@Override
	public void push(EventQueue queue)
	{
		pop();
		super.push(queue);
	}

	@Override
	protected void pop()
	{
		super.pop();
		EventPump.eventQueue = null;
	}

	@Override
	public AWTEvent getNextEvent()
			throws InterruptedException
	{
		if ((EventPump.dispatchThread != null) && (EventPump.mode > 1) && (EventQueue.isDispatchThread()))
		{
			EventPump.dispatchThread = null;
		}

		return super.getNextEvent();
	}
}
