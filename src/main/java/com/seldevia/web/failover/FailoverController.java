package com.seldevia.web.failover;

import com.seldevia.web.common.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Starts and ends the replicated session transaction of a request.
 */
public class FailoverController  {  
  /**
   * Called at the beginning of the request.
   * We recover session here if needed  and start new session transaction
   */
  public void doStartRequest(HttpServletRequestWrapper req, HttpServletRequest res) {
	
	  // Assumes the request wrapper returns a ReplicatedSession; any other session type fails this
	  // cast.
	  ReplicatedSession session = (ReplicatedSession)req.getSession(); 
	  //if session data was not stored in the session then
	  //we are picking up the session from a different server
	  //do the rollback now so we can pick up the right objects
	  synchronized(session){
	    // No original session means this server did not create the session, so its state is
	    // restored through rollback before the transaction begins.
	    if(session.getOrigSession() == null) {
		    HttpSession reqSession = res.getSession(false);
		    if (Trace.FAILOVER) {
		      Trace.println("Session recovered, " + reqSession.getId() + ", starting the WDK recovery");
		    }
		    session.rollbackTransaction(reqSession, req);
		    if (Trace.FAILOVER) {
		      Trace.println("Session recovered, " + session.getId() + ", completed the WDK recovery");
		    }	    	
	    }
	  }
	  // Runs on every request, after any recovery, outside the session lock.
	  session.startTransaction();    
  }

  /**
   * Called at the end of the request - so we can commit session
   */
  public void doEndRequest(HttpServletRequest req) {
    //we should have a wrapper
    HttpSession reqSession = req.getSession(false);
    // Only sessions wrapped as ReplicatedSession are committed; a request without a session does
    // nothing.
    if((reqSession != null) && ((reqSession instanceof ReplicatedSession))) {
  	    ((ReplicatedSession)reqSession).endTransaction();
    }
  }

}
