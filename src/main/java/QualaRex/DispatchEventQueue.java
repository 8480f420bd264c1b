package QualaRex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/** Event queue that clears the EventPump2 state. */
class DispatchEventQueue extends EventQueue
{
  @Override
  protected void dispatchEvent(AWTEvent event)
  {
    super.dispatchEvent(event);
  }
  
  @Override
  public void push(EventQueue nextQueue)
  {
    // Clears EventPump2.eventQueue before the next queue is pushed onto the current chain.
    EventPump2.eventQueue = null;
    super.push(nextQueue);
  }
  
  @Override
  protected void pop()
  {
    super.pop();
    // Clears the shared state after this queue has been removed.
    EventPump2.eventQueue = null;
  }
  
  @Override
  public AWTEvent getNextEvent()
    throws InterruptedException
  {
    // Once mode is above 1 and this is the dispatch thread, the recorded dispatch thread is
    // forgotten.
    if (EventPump2.dispatchThread != null && EventPump2.mode > 1 && EventQueue.isDispatchThread())
      EventPump2.dispatchThread = null;
    return super.getNextEvent();
  }
}
