package QualaRex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class AppEventQueue extends EventQueue
{  
  @Override
  protected void dispatchEvent(AWTEvent e)
  {
    super.dispatchEvent(e);
  }

  @Override
  public void push(EventQueue newEventQueue)
  {
    // The active queue state is cleared before the new one is pushed onto the current chain.
    EventQueueState.activeQueue = null;
    super.push(newEventQueue);
  }

  @Override
  protected void pop()
  {
    super.pop();
    EventQueueState.activeQueue = null;
  }

  @Override
  public AWTEvent getNextEvent() throws InterruptedException
  {
    // Clears the modal target on the dispatch thread once nesting is deeper than one level.
    if (EventQueueState.modalTarget != null && EventQueueState.nestingLevel>1)
    {
      if (EventQueue.isDispatchThread())
      {
        EventQueueState.modalTarget = null;
      }
    }
    
    return super.getNextEvent();
  }
}
