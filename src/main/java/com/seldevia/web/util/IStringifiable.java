/*
 * Lets an object write its own text form to a given Writer.
 */
package com.seldevia.web.util;

import java.io.IOException;
import java.io.Writer;

public abstract interface IStringifiable
{
  public abstract void stringify(Writer paramWriter)
    throws IOException;
}
