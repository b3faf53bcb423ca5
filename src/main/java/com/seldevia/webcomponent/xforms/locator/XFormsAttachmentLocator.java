/*
 * Configures a document locator for XForms attachments from its init arguments: start folder,
 * flat-list mode, allowed content formats, a where clause and an object type. createQuery then
 * passes these settings to an XFormsAttachmentLocatorQuery, so onInit must run before a query is
 * created.
 */
package com.seldevia.webcomponent.xforms.locator;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

import java.util.StringTokenizer;
import java.util.Vector;

public class XFormsAttachmentLocator
  extends SysObjectLocator
{
  private String m_objectType = null;
  private String m_startInLocation = null;
  private boolean m_isFlatList = false;
  private Vector m_restrictFormats = null;
  private String m_whereClause = null;
  
  public void onInit(ArgumentList args)
  {
    this.m_startInLocation = args.get("startinlocation");
    String arg = args.get("flatlist");
    // Only the exact lowercase string "true" turns on flat-list mode; any other value, or a
    // missing one, leaves it false.
    if ((arg != null) && (arg.equals("true"))) {
      this.m_isFlatList = true;
    }
    arg = args.get("restrictformats");
    if ((arg != null) && (arg.length() > 0))
    {
      this.m_restrictFormats = new Vector();
      // Splits on semicolons, and StringTokenizer skips empty tokens, so "pdf;;msw8" yields two
      // formats.
      StringTokenizer tokenizer = new StringTokenizer(arg, ";");
      while (tokenizer.hasMoreTokens()) {
        this.m_restrictFormats.add(tokenizer.nextToken());
      }
    }
    this.m_whereClause = args.get("whereclause");
    arg = args.get("objecttype");
    if ((arg != null) && (arg.length() > 0))
    {
      setInitialDocbaseType(arg);
      this.m_objectType = arg;
    }
    if ((this.m_startInLocation != null) && (this.m_startInLocation.length() > 0)) {
      setPreviousContainerNavigated(this.m_startInLocation);
    }
    super.onInit(args);
    // At this point arg still holds the objecttype argument, so the type is applied again after
    // base init, even when it is null.
    setInitialDocbaseType(arg);
  }
  
  protected LocatorQuery createQuery()
  {
    XFormsAttachmentLocatorQuery query = new XFormsAttachmentLocatorQuery(getInitialDocbaseType(), this.m_isFlatList, this.m_whereClause, this.m_restrictFormats, this.m_startInLocation);
    query.setPrivateCabinetVisible(this.m_fIsPrivateCabinetVisible);
    return query;
  }
  
  protected String getInitialDocbaseType()
  {
    return this.m_objectType;
  }
}
