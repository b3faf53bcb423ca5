package com.seldevia.webcomponent.admin.utilities;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ContentServerVersion 
{
  ArrayList m_tokenList = new ArrayList();
  ArrayList m_tokenSubList = new ArrayList();
  private String m_versionString = "";
  
  public static double VERSION525 = 5.25;
  public static double VERSION525SP1 = 5.251;
  public static double VERSION525SP2 = 5.252;
  public static double VERSION53 = 5.3;
  public static double VERSION53SP1 = 5.301;
  public static double VERSION53SP2 = 5.302;
  public static double VERSION53SP3 = 5.303;
  public static double VERSION53SP4 = 5.304;
  public static double VERSION53SP5 = 5.305;
  public static double VERSION60 = 6.0;

  /**
   * The string must have at least four dot-separated parts, or parsing throws
   * IndexOutOfBoundsException here.
   */
  ContentServerVersion(IDfSession session) throws DfException
  {
    m_versionString = session.getServerVersion();
    // split the version string into its parts
    parseVersionString();
  }

  public String getVersionString() 
  {
    return m_versionString;
  }

  public String getMajorVersion() 
  {
    //a - a.b.c...
    return m_tokenList.get(0).toString();
  }

  public String getFirstMinorVersion() 
  {
    //b - a.b.c...
    return m_tokenList.get(1).toString();
  }

  public String getSecondMinorVersion() 
  {
    //c - a.b.c...
    return m_tokenList.get(2).toString();
  }

  /**
   * Keeps only the digits of the first sub-part, so "2a" gives "2", and a sub-part with no digits
   * gives "".
   */
  public String getThirdMinorVersion() 
  {
    //digits of the first word of d - a.b.c.[d]
    StringBuffer ret = new StringBuffer();
    String value = m_tokenSubList.get(0).toString();
    
    for(int i = 0; i < value.length(); i++)
    {
      char tempStr = value.charAt(i);
      if(Character.isDigit(tempStr))
      {
        ret.append(tempStr);
      }
    }
    
    return ret.toString();
  }

  public String getSPReleaseVersion() 
  {
    //second word of d - a.b.c.[d]
    return m_tokenSubList.get(1).toString();
  }

  public String getServerOS() 
  {
    return m_tokenSubList.get(2).toString();
  }

  /**
   * Throws IndexOutOfBoundsException unless the string has at least five dot-separated parts.
   */
  public String getServerDB() 
  {
    //fifth dot separated part
    return m_tokenList.get(4).toString();
  }
  
  /**
   * The second, third and fourth numbers are appended after one dot, so the example string gives
   * "5." + "3" + "0" + "2" = 5.302.
   */
  public double getServerNumericVersion()
  {
    // major.minor digits, used for version relative comparisons
    String strVersion = getMajorVersion() + "." + getFirstMinorVersion() + getSecondMinorVersion() + getThirdMinorVersion();
    
    return Double.parseDouble(strVersion);
  }

  private void parseVersionString()
  {    
    StringTokenizer st = new StringTokenizer(m_versionString, ".");
    int i = 0;
    
    //Parse the version numbers, j.k.l.m
    while (st.hasMoreTokens()) 
    {
      m_tokenList.add(i++, st.nextToken());
    }
    
    int j = 0;
    // Only the fourth part is split, so a space inside any other part stays in that part.
    String searchStr = m_tokenList.get(3).toString();
    st = new StringTokenizer(searchStr, " ");

    //Split the fourth part on spaces
    while (st.hasMoreTokens()) 
    {
      m_tokenSubList.add(j++, st.nextToken());
    }
  }
  
  
}
