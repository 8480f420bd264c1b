package QualaRex;

import java.awt.EventQueue;

/**
 * State shared by the application's event queues: the queue that is active, the component a modal
 * loop waits on, and how deeply such loops are nested.
 */
class EventQueueState
{
	static EventQueue activeQueue = null;

	static Object modalTarget = null;

	static int nestingLevel = 0;
}
