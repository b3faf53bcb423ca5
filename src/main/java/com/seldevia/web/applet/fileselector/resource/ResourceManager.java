/*
 * Base for managers that become usable only after a one-time initialization, tracked by an inner
 * latch. Subclasses call assertNotInitialized while configuring, setInitialized when done and
 * checkInitialized before each read. Reads from other threads block until release. If the creating
 * thread reads first, it gets a DeadlockException instead of waiting.
 */
package com.seldevia.web.applet.fileselector.resource;

import com.seldevia.web.common.Trace;

public abstract class ResourceManager
{
        
  final public void setInitialized() 
  {
    m_latch.release();
  }
  
  final protected void checkInitialized() 
  {
    try
    {
      m_latch.acquire();
    }
    catch(InterruptedException ignore)
    {
    }
  }
  
  final protected void assertNotInitialized() 
  {
      if ( m_latch.isReleased())
          throw new IllegalStateException("This manager has already been initialized.");
  }
  
  public boolean isInitialized()
  {
    return m_latch.isReleased();
  }
  
  private class SafeLatch
  {
      public SafeLatch() 
      { 
          m_creator = Thread.currentThread(); 
      }
  
      public synchronized void release() 
      {
        m_bReleased = true;
        // Wakes every thread blocked in acquire; releasing again only sets the flag once more.
        notifyAll();
      }
      
      public synchronized boolean isReleased() 
      {
          return m_bReleased;
      }
  
      public void acquire() throws InterruptedException 
      {
          if (Thread.interrupted()) 
          {
              throw new InterruptedException();
          }
          // The constructing thread is refused rather than left waiting for a release it may be
          // the one expected to make.
          if ( !isReleased() && ( m_creator == Thread.currentThread() ) )
          {   
              throw new DeadlockException(ResourceManager.this,
              "The current thread cannot use the manager until it has initialized it.");
          }
          //block until released
          synchronized(this) 
          {
              // The loop rechecks the flag after each wake-up, so a spurious wake-up cannot end
              // the wait early.
              while (!m_bReleased)
                  wait();
          }   
      }
      
      private boolean     m_bReleased = false;
      private final Thread    m_creator;  
  }
  
  private static class DeadlockException extends RuntimeException 
  {
      DeadlockException(ResourceManager owner, String msg) 
      {
          super(msg);
          this.owner = owner;
          //debugging
          Trace.error((traceClass == null ? (traceClass = classForName("com.seldevia.web.common.Trace")): traceClass), msg, null);
      }

      final private ResourceManager owner;
  }
  
   static Class classForName(String className)  

   {
        try 
        {
            return Class.forName(className);

        } 
        catch (ClassNotFoundException e)
        {
            // The checked exception becomes an Error, so callers need not declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private final SafeLatch m_latch = new SafeLatch();

    static Class traceClass;

   
}
