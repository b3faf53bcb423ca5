package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.Trace;

/**
 * Unchecked exception for data-bound component errors. The error is traced
 * when the exception is created.
 */
public class DataBoundException
    extends RuntimeException
{
  public DataBoundException (String message)
  {
    this (message, null);
  }

  public DataBoundException (Throwable cause)
  {
    // An empty message, not null, goes to the base constructor and to the trace.
    this ("", cause);
  }

  public DataBoundException (String message, Throwable cause)
  {
    super (message, cause);

    // Every construction is traced, even when the exception is later caught.
    Trace.error (Trace.class, message, cause);
  }
}
