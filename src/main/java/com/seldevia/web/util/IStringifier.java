/*
 * Writes the text form of another object to a given Writer.
 */
package com.seldevia.web.util;

import java.io.IOException;
import java.io.Writer;

public abstract interface IStringifier
{
  public abstract void stringify(Object paramObject, Writer paramWriter)
    throws IOException;
}
