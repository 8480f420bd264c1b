package QualaRex;

import java.awt.AWTEvent;

/**
 * The event EventPump posts to an empty event queue so that a thread waiting on it wakes up.
 */
class WakeupEvent extends AWTEvent
{
	static final int WAKEUP_EVENT = AWTEvent.RESERVED_ID_MAX + 1;

	WakeupEvent()
	{
		super(new Object(), WAKEUP_EVENT);
	}
}
