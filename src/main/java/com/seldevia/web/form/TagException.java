/*
 * A JSP tag exception that can wrap another throwable. When it does, the message, string form,
 * stack trace filling and printing are all delegated to the wrapped throwable, so it reports as
 * the original error while still being a JspTagException.
 */
package com.seldevia.web.form;

import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.jsp.JspTagException;

public class TagException extends JspTagException
{
	public TagException(String strMessage)
	{
		super( strMessage );
	}
	
   public TagException(Throwable e)
   {
      // The throwable must be non-null, since its message is read immediately.
      super(e.getMessage());
      m_except = e;
   }
   
   public Throwable fillInStackTrace()
   {
      // The superclass constructor calls fillInStackTrace before m_except is assigned, so that
      // first call takes the super branch; later calls refill the wrapped throwable's trace
      // instead.
      return m_except==null ? super.fillInStackTrace() : m_except.fillInStackTrace();
   }
   
   public String getLocalizedMessage() 
   {
      return m_except==null ? super.getLocalizedMessage() : m_except.getLocalizedMessage();
   }
   
   public String getMessage() 
   {
      return m_except==null ? super.getMessage() : m_except.getMessage();
   }
   
   public void printStackTrace()
   {
      if(m_except==null)
         super.printStackTrace();
      else
         m_except.printStackTrace();
   }
   
   public void printStackTrace(PrintStream s)
   {
      if(m_except==null)
         super.printStackTrace(s);
      else
         m_except.printStackTrace(s);
   }
   
   public void printStackTrace(PrintWriter s)
   {
      if(m_except==null)
         super.printStackTrace(s);
      else
         m_except.printStackTrace(s);
   }
   
   public String toString() 
   {
      return m_except==null ? super.toString() : m_except.toString();
   }
   
   
   public Throwable getException()
   {
      return m_except;
   }
   private Throwable m_except = null;
}
