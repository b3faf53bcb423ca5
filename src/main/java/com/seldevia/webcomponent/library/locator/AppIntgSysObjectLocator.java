/*
 * Sysobject locator that lets the user browse into virtual documents as well as folders. A click
 * on a container flagged isVdm, or a breadcrumb path that maps to an id starting with "09", marks
 * the next query as a virtual document listing. getQueryStatement then collects the ids of the
 * root node's direct children, hands them to the query and resets the marker. The last container
 * id navigated is kept in session state per initial docbase type. When IRM is enabled, formats
 * whose second value starts with IRM are hidden from the formats list.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.IRMService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class AppIntgSysObjectLocator extends SysObjectLocator
{
  public AppIntgSysObjectLocator()
  {
    m_blnIsVdm = false;
    m_strVdmId = null;
    m_strVdmChildIds = null;
    m_strChildIds = null;
  }

  public void onClickContainer(Link pControl, ArgumentList args)
  {
    String isVdm = args.get("isVdm");
    // Only the exact value "1" sets the flag, and it is not cleared here, so it stays set until
    // getQueryStatement consumes it.
    if(isVdm != null && isVdm.equals("1"))
      m_blnIsVdm = true;
    String localString = args.get("objectId");
    if(m_blnIsVdm && localString != null)
      m_strVdmId = localString;
    super.onClickContainer(pControl, args);
  }

  public void onClickUpOneLevel(Button pControl, ArgumentList args)
  {
    String objectId = null;
    String strParentPath = getBreadcrumbPath();
    String strUpPath = null;
    if(strParentPath != null && strParentPath.length() > 0)
    {
      // Cuts the last path segment at the final '/' (character 47), so "/Cab/Doc" gives "/Cab". A
      // slash at index 0, or no slash, leaves strUpPath null.
      int index = strParentPath.lastIndexOf(47);
      if(index > 0)
        strUpPath = strParentPath.substring(0, index);
    }
    String strKeyPath = null;
    if(strUpPath != null)
    {
      strKeyPath = stripRootPath(strUpPath);
      objectId = (String)getHashContainerPathToObjId().get(strKeyPath);
      // A parent id starting with 09 is treated as a virtual document, so the next query lists its
      // children.
      if(objectId != null && objectId.startsWith("09"))
      {
        m_blnIsVdm = true;
        m_strVdmId = objectId;
      }
    }
    clearNameStartsWith();
    updateControlsFromPath(strUpPath, objectId);
  }

  public void onRefreshData()
  {
    setSelections((String)null);
    super.onRefreshData();
  }

  protected LocatorQuery createQuery()
  {
    AppIntgSysObjectLocatorQuery query = new AppIntgSysObjectLocatorQuery();
    query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
    return query;
  }

  protected String updateControlsFromPath(String strParentPath, String strObjectId)
  {
    if(strObjectId == null)
    {
      String strPrevObjectId = getPreviousContainerIdNavigated();
      String strPrevPath = getPreviousContainerNavigated();
      String strFolderPath = stripRootPath(strParentPath);
      // When no id is known and the path equals the previous path, whose id was a virtual
      // document, the listing jumps back to the root list.
      if(strFolderPath.equals(strPrevPath) && strPrevObjectId != null && strPrevObjectId.startsWith("09"))
        strParentPath = getRootListName();
    }
    // Records the new id before delegating, or clears the session entry when the id is null.
    setPreviousContainerIdNavigated(strObjectId);
    return super.updateControlsFromPath(strParentPath, strObjectId);
  }

  protected void updateQuery()
  {
    String strParentPath = getBreadcrumbPath();
    String strFolderPath = stripRootPath(strParentPath);
    String strObjectId = null;
    if(strFolderPath != null)
    {
      strObjectId = (String)getHashContainerPathToObjId().get(strFolderPath);
      if(strObjectId != null && strObjectId.startsWith("09"))
      {
        m_blnIsVdm = true;
        m_strVdmId = strObjectId;
      }
    }
    updateControlsFromPath(strParentPath, strObjectId);
  }

  protected String getQueryStatement()
  {
    if(m_blnIsVdm)
    {
      // The VDM state is consumed once: child ids are computed and copied onto the query, then all
      // four fields are reset so the following query is an ordinary listing.
      findAllChildIdsByVdmId(m_strVdmId);
      AppIntgSysObjectLocatorQuery query = (AppIntgSysObjectLocatorQuery)getQuery();
      query.setIsVdm(m_blnIsVdm);
      query.setChildIds(m_strChildIds);
      query.setVdmChildIds(m_strVdmChildIds);
      m_blnIsVdm = false;
      m_strVdmId = null;
      m_strChildIds = null;
      m_strVdmChildIds = null;
    }
    return super.getQueryStatement();
  }

  protected String getPreviousContainerIdNavigated()
  {
    // The key joins the session variable name, a newline and the initial docbase type, so each
    // type keeps its own previous container id.
    return (String)SessionState.getAttribute(getDocbaseSessionVariableKey("previouscontaineridchoosen\n" + getInitialDocbaseType()));
  }

  protected void setPreviousContainerIdNavigated(String pValue)
  {
    String str = getDocbaseSessionVariableKey("previouscontaineridchoosen\n" + getInitialDocbaseType());
    if(pValue == null || pValue.length() == 0)
      SessionState.removeAttribute(str);
    else
      SessionState.setAttribute(str, pValue);
  }

  protected TableResultSet createFormatsResultSet()
  {
    TableResultSet original = super.createFormatsResultSet();
    if(IRMService.getInstance().isIRMEnabled())
    {
      TableResultSet result = new TableResultSet(new String[] {
        "name", "description"
      });
      // Copies rows from the original set into a two-column set, dropping any whose value at index
      // 2 starts with "IRM"; the original is read to its end.
      while(original.next()) 
      {
      	String irmType = original.getObject(2).toString();
        if(!irmType.startsWith("IRM"))
          result.add(new String[] {
            original.getObject(1).toString(), irmType
          	});
      }
      return result;
    } else
    {
      return original;
    }
  }

  /**
   * Reads the CURRENT version of the virtual document and splits the root node's direct children
   * into two quoted, comma-separated id lists, one for virtual documents and one for plain
   * objects; grandchildren are not visited.
   */
  private void findAllChildIdsByVdmId(String pVdmId)
  {
    IDfSessionManager sManager = SessionManagerHttpBinding.getSessionManager();
    IDfSession dSession = null;
    StringBuffer strChildIds = new StringBuffer(20);
    StringBuffer strVdmChildIds = new StringBuffer(20);
    try
    {
      dSession = sManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
      IDfId tmpId = new DfId(pVdmId);
      IDfSysObject sysObj = (IDfSysObject)dSession.getObject(tmpId);
      IDfVirtualDocument vdm = sysObj.asVirtualDocument("CURRENT", false);
      IDfVirtualDocumentNode rootNode = vdm.getRootNode();
      int totalChildren = rootNode.getChildCount();
      for(int i = 0; i < totalChildren; i++)
      {
        IDfVirtualDocumentNode node = rootNode.getChild(i);
        if(node.isVirtualDocument())
        {
          strVdmChildIds.append("'");
          strVdmChildIds.append(node.getSelectedObject().getObjectId().getId());
          strVdmChildIds.append("',");
        } else
        {
          strChildIds.append("'");
          strChildIds.append(node.getSelectedObject().getObjectId().getId());
          strChildIds.append("',");
        }
      }

      // Trims the trailing comma, so children a and b yield 'a','b'. An empty list leaves the
      // field unset.
      if(strVdmChildIds.length() > 1)
        m_strVdmChildIds = strVdmChildIds.substring(0, strVdmChildIds.length() - 1);
      if(strChildIds.length() > 1)
        m_strChildIds = strChildIds.substring(0, strChildIds.length() - 1);
    }
    catch(DfException th)
    {
      // On failure the trace is printed and both id fields are left unchanged; the session is
      // released in finally either way.
      th.printStackTrace();
    }
    finally
    {
      sManager.release(dSession);
    }
  }

 

  private static final String CONTAINER_ID_SESSION_VAR = "previouscontaineridchoosen";
  private static final String CURRENT = "CURRENT";
  private static final String START_WITH_09 = "09";
  private boolean m_blnIsVdm;
  private String m_strVdmId;
  private String m_strVdmChildIds;
  private String m_strChildIds;
}
