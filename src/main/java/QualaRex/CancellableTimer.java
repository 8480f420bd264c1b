package QualaRex;

import java.util.Timer;

/**
 * Timer with a stop() alias for cancel().
 */
class CancellableTimer extends Timer
{
	/**
	 * Stops the timer.
	 *
	 */
	public void stop()
	{
		// Per java.util.Timer, a cancelled timer cannot schedule any further tasks.
		this.cancel();
	}
}
