package com.seldevia.web.env.multipart;

/**
 * One part of a multipart/form-data request: a parameter (ParamPart) or an uploaded file
 * (FilePart).
 */
public abstract class Part
{
  private String m_strName;

  /**
   * The constructor is package-private, so only classes of this package can create parts.
   */
  Part(String name)
  {
    m_strName = name;
  }

  /**
   * @return the form field name of the part
   */
  public String getName()
  {
    return m_strName;
  }

  /**
   * @return true for a file part
   */
  public boolean isFile()
  {
    return false;
  }

  /**
   * @return true for a parameter part
   */
  public boolean isParam()
  {
    return false;
  }
}
