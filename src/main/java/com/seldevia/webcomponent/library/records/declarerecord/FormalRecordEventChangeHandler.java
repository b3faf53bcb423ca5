/*
 * Base for handlers that react to changes in an XForms form. initialize binds the component and
 * its "xform1" control. update (for a changed control) and onClickButton (for a trigger) store the
 * state list and then call execute, which is empty here, so nothing happens unless a subclass
 * overrides it. The helpers read the form's backing object to reset a date control, test its type
 * hierarchy, find a security level by name and format times. initialize must run before any other
 * call, because every helper reads m_component or m_xFormControl.
 */
package com.seldevia.webcomponent.library.records.declarerecord;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.List;

public abstract class FormalRecordEventChangeHandler
{
    
    protected XFormsComponent m_component = null;
    protected XForms m_xFormControl = null;
    protected ArgumentList m_arg = null;
    /**
     * Holds the last XForms element id that was found; update never clears it, so once it is set,
     * later changes on non-XForms controls still reach execute.
     */
    protected String m_attachmentControlId = null;
    protected String m_buttonControlId = null;
    
    public FormalRecordEventChangeHandler()
    {
     super();
    }

    public void initialize(XFormsComponent component) 
    {
     m_component = component;
     m_xFormControl = (XForms)m_component.getControl("xform1", XForms.class);
    }
    
    public void update(ArgumentList stateList) throws DfException 
    {
     m_arg = stateList;
     String controlId = stateList.get("changedControlId");
     Control control = m_component.getControl(controlId);
     if (control != null && control instanceof XFormsControl)
     {
      XFormsControl controlToCheck = (XFormsControl)control;
      m_attachmentControlId = controlToCheck.getXFormsElementId();
     }
     // If the changed control is missing or not an XForms control, execute is skipped, but only
     // while no earlier id has been stored.
     if (m_attachmentControlId != null) 
     {
         execute();
     }
    }
    
    public void onClickButton(ArgumentList stateList) throws DfException 
    {
        m_arg = stateList;
        m_buttonControlId = stateList.get("triggerId");        
        // A missing or empty trigger id skips execute.
        if (m_buttonControlId != null && m_buttonControlId.length() > 0) 
        {
            execute();
        }
       }

    protected void execute() throws DfException
    {
    }
    
    protected XFormsControl getElementControl(String elementName)
    {
     return m_xFormControl.getIncludedFormsControl(elementName);
    }
    
protected void resetDate(String elementName) throws DfException
{
 XFormsControl ctl = getElementControl(elementName);
 if (ctl != null)
 {
  IDfSession session = m_component.getDfSession();
  IDfPersistentObject sysObj = session.getObject(m_xFormControl.getObjectId());
  
  // The element name doubles as the attribute name read from the backing object.
  ctl.setValue(convertToXMLDateTime(sysObj.getTime(elementName)));
 }
}

protected boolean isSubTypeOf(String typeName) throws DfException
{
 IDfSession session = m_component.getDfSession();
    IDfPersistentObject sysObj = session.getObject(m_xFormControl.getObjectId());
    String docType = sysObj.getType().getName();
    List hierarchyList = DataDictionaryUtil.getSuperTypeList(session, docType);
    // The object's own type is added so that a type counts as a subtype of itself.
    hierarchyList.add(docType);
    
    return(hierarchyList.contains(typeName));
}

   protected IDfPersistentObject getSecurityLevel(IDfSession session, String name) throws DfException
   {
    IDfPersistentObject persistentObject = null;
    IDfCollection collection = null;
    // quotes are doubled so the name stays inside the DQL string literal
    String safeName = (name == null) ? null : name.replace("'", "''");
    String qualification = "select r_object_id from dmc_rm_security_level where object_name = '" + safeName + "'";
    DfQuery query = new DfQuery();
    query.setDQL(qualification);
    
    try
    {
     collection = query.execute(session, 1);
     // Only the first matching row is used; with no match the method returns null.
     if (collection.next())
     {
      persistentObject = session.getObject(collection.getId("r_object_id"));
     }
    }
    finally
    {
     // Runs even when the query or the fetch throws, so the collection is always released.
     DocbaseUtil.cleanupCollection(collection);
    }
    
    return(persistentObject);
   }

   protected String convertToXMLDateTime(IDfTime time)
   {
    String retVal = "";
    String dfDateStr = time.asString("yyyy/mm/dd hh:mi:ss");
    // Slashes become hyphens and the space becomes "T", which gives the yyyy-mm-ddThh:mi:ss form
    // of XML dateTime with no time zone.
    dfDateStr = dfDateStr.replace('/', '-');
    retVal = dfDateStr.replace(' ', 'T');
    return(retVal);
   }

   
}
