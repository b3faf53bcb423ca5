/*
 * Abstract base for page processors: it holds a reader and a writer, set through final setters and
 * read through getters, while subclasses supply init, process and deinit.
 */
package com.seldevia.web.env;

import java.io.Reader;
import java.io.Writer;

public abstract class PageProcessor
{
  // Objects to enable streaming
 
  protected Reader m_in = null;
  protected Writer m_out = null;

  public PageProcessor()
  {
  }

  public Reader getInputStream()
  {
   return m_in;
  }

  public final void setInputStream(Reader reader)
  {
   m_in = reader;
  }

  public Writer getOutputStream()
  {
   return m_out;
  }

  public final void setOutputStream(Writer writer)
  {
   m_out = writer;
  }

  abstract public void init();
  abstract public void process(Reader reader, Writer writer);
  abstract public void deinit();
}
