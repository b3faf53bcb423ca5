/*
 * Builds the locator query for XForms attachments in one of two modes chosen by the constructor.
 * In flat-list mode it adds the caller's where clause; otherwise it limits results to the given
 * content formats and opens at the start folder. The base class calls the overridden hooks while
 * building statements, and each hook adds conditions or changes the view type before delegating to
 * the base version.
 */
package com.seldevia.webcomponent.xforms.locator;

import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

import java.util.ArrayList;
import java.util.Vector;

public class XFormsAttachmentLocatorQuery
  extends SysObjectLocatorQuery
{
  private String m_startInLocation = null;
  private boolean m_isFlatList = false;
  private Vector m_restrictFormats = null;
  private String m_whereClause = null;
  
  public XFormsAttachmentLocatorQuery(String docbaseType, boolean flatList, String whereClause, Vector restrictFormats, String startInLocation)
  {
    setViewDocbaseType(docbaseType);
    if (flatList)
    {
      setFlatListEnabled(true);
      setQueryWhereClause(whereClause);
    }
    else
    {
      setFlatListEnabled(false);
      setRestrictFormats(restrictFormats);
      setStartInLocation(startInLocation);
    }
  }
  
  protected String getContainerStatement(StringBuffer buffer)
  {
    if ((this.m_startInLocation != null) && (this.m_startInLocation.length() > 0))
    {
      // When a start folder is given, dm_folder is the only container type listed.
      ArrayList containerTypes = new ArrayList();
      containerTypes.add("dm_folder");
      setContainerTypes(containerTypes);
    }
    return super.getContainerStatement(buffer);
  }
  
  protected void getNonContainerStatement(StringBuffer buffer, String statement)
  {
    if (isFlatListEnabled())
    {
      if ((this.m_whereClause != null) && (this.m_whereClause.length() > 0)) {
        addWhereClause("AND", new ParsedExpression(this.m_whereClause));
      }
    }
    else
    {
      if ((this.m_restrictFormats != null) && (this.m_restrictFormats.size() > 0)) {
        addFormatWhereClause(this.m_restrictFormats);
      }
      if ((this.m_startInLocation != null) && (this.m_startInLocation.length() > 0)) {
        // When browsing from a start folder, the view type becomes the selectable type for
        // non-container rows.
        setViewDocbaseType(getSelectableDocbaseType());
      }
    }
    super.getNonContainerStatement(buffer, statement);
  }
  
  private void addFormatWhereClause(Vector formats)
  {
    StringBuffer clause = new StringBuffer(256);
    clause.append("(");
    for (int i = 0; i < formats.size(); i++)
    {
      if (i > 0) {
        clause.append(" or ");
      }
      clause.append("a_content_type='");
      // Single quotes are doubled so each value stays one literal; ["pdf","msw8"] gives
      // (a_content_type='pdf' or a_content_type='msw8').
      clause.append(String.valueOf(formats.get(i)).replace("'", "''"));
      clause.append("'");
    }
    clause.append(")");
    addWhereClause("AND", new ParsedExpression(clause.toString()));
  }
  
  public void setQueryWhereClause(String whereClause)
  {
    this.m_whereClause = whereClause;
    // getRootViewStatement reads this local flag, while getNonContainerStatement reads the
    // inherited isFlatListEnabled.
    this.m_isFlatList = true;
  }
  
  public void setRestrictFormats(Vector restrictFormats)
  {
    this.m_restrictFormats = restrictFormats;
    this.m_isFlatList = false;
  }
  
  public void setStartInLocation(String startInLocation)
  {
    this.m_isFlatList = false;
    this.m_startInLocation = startInLocation;
  }
  
  protected String getRootViewStatement()
  {
    // A start location that is empty but not null still passes this check.
    if ((!this.m_isFlatList) && (this.m_startInLocation != null)) {
      setContainerPath(this.m_startInLocation, null);
    }
    return getViewStatement();
  }
  
  protected String getContainerViewStatement()
  {
    return getViewStatement();
  }
  
  protected String getFlatListViewStatement()
  {
    // Clears any container path, such as one set for the root view, before the flat-list statement
    // is built.
    setContainerPath(null, null);
    return getViewStatement();
  }
}
