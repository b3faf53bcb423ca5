package com.seldevia.web.contentxfer.server;

import com.seldevia.web.common.Trace;

/*
  PURPOSE:
  To allow selective handling of missing content when fetching n-many
  selections for download.

  DISCUSSION:
  This class is basically the same as a NullPointerException, but offers a
  logical distinction between this and null argument errors.


 */
public class ObjectDoesNotExistException extends RuntimeException {
  public ObjectDoesNotExistException() {
    // record the error with the trace facility
    Trace.error(traceClass == null ? (traceClass = classForName("com.seldevia.web.common.Trace")) : traceClass, "ObjectDoesNotExistException", null);
  }

  public ObjectDoesNotExistException(String message) {
    super(message);
    // record the message with the trace facility
    Trace.error(traceClass == null ? (traceClass = classForName("com.seldevia.web.common.Trace")) : traceClass, message, null);
  }

  static Class traceClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing trace class is turned into an Error because a constructor cannot throw the
      // checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
