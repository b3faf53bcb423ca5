/*
 * Presents an ordered list of repository object ids as a scrollable result set. Its columns are
 * the attributes of a given object type plus four synthetic columns. Only the ids are held in
 * memory. Each value read opens a session on the current docbase, loads the object and releases
 * the session, including the two reads made for every comparison during a sort. A row cursor that
 * starts at -1 drives first, next, previous and last, and getObject reads the row under that
 * cursor. Column indexes start at 1. add ignores duplicates and, once a maximum size is set,
 * evicts the oldest id when the list is full.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocatorItemResultSet extends ScrollableResultSet
{
    /**
     * Holds the column names in the same order given to the superclass; findColumn and
     * getObject(int) depend on that order.
     */
    private List m_listColNames = null;
    private List m_listIds = new ArrayList(10);
    /**
     * A value of -1 means the cursor is before the first row, so next or first must run before any
     * values are read.
     */
    private int m_nRowIdx = -1;
   /**
    * A value of -1 means unbounded, because the list size can never equal it.
    */
   private int m_nMaxSize = -1;

    /**
     * Builds the column list in this order: synthetic columns, type attributes, then extra names
     * not already present. For example, a type with attributes object_name and title plus the
     * extras title and owner gives r_object_id, selectable, navigatable, notnavigatable,
     * object_name, title, owner.
     */
    private static String[] getColumnsNames(String type, String aAddAttrList[])
    {
        
        String[] aColsName = null;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;

        try {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfType dftype = (IDfType)session.getType(type);
            int count = 0;
            // If the type lookup yields null, the columns are only the synthetic ones and the
            // extras.
            if (dftype != null){
                count = dftype.getTypeAttrCount();
            }
            ArrayList list = new ArrayList(count + 10);

            // add here the special columns
            list.add("r_object_id");
            list.add("selectable");
            list.add("navigatable");
            list.add("notnavigatable");

            for (int i = 0; i < count; i++){
                list.add(dftype.getTypeAttrNameAt(i));
            }

            if (aAddAttrList != null){
               for (int i = 0; i < aAddAttrList.length; i++){
                 // Extras that repeat an existing column, or each other, are added only once.
                 if (list.indexOf(aAddAttrList[i]) < 0){
                     list.add(aAddAttrList[i]);
                 }
               }
            }
               
            aColsName = new String[list.size()];
            list.toArray(aColsName);
        } 
        catch (DfException dfexception) 
        {
            throw new WrapperRuntimeException("Failed to get attributes", dfexception);
        }
        finally 
        {
            // The finally block releases the session even when an attribute lookup fails.
            if (session != null)
                sessionManager.release(session);
        }
        return aColsName;
    }

    public LocatorItemResultSet(String type)
    {
        this(type, null);
    }

    protected LocatorItemResultSet(String type, String aAddAttrList[]){    
        
        super(getColumnsNames(type, aAddAttrList));
       // Kept as a List so findColumn can look up a column's position by name.
       m_listColNames = Arrays.asList(getColumnsNames(type, aAddAttrList));
   }

   public void setMaxSize(int iMaxSize){
      m_nMaxSize = iMaxSize;
   }
   
    public void add(String id)
    {
       if (m_listIds.indexOf(id) < 0){
         // With a maximum of 3 and ids [a, b, c], adding d first removes a, giving [b, c, d].
         // Re-adding an id that is already present changes nothing, not even its position.
         if (m_nMaxSize == m_listIds.size()){
            remove((String)m_listIds.get(0));
         }
            m_listIds.add(id);            
        }
    }

    public void add(IDfPersistentObject item)
    {
        try{
            add(item.getObjectId().getId());
        }
        catch(DfException dfexception){
            throw new WrapperRuntimeException(dfexception);
        }
    }
    
    public void remove(String id)
    {
        int i = m_listIds.indexOf(id);
        // Removing an id that is not present is ignored.
        if (i > -1){
            m_listIds.remove(i);
        }
    }
    
    public void remove(IDfPersistentObject item)
    {
        try{
            remove(item.getObjectId().getId());
        }
        catch(DfException dfexception){
            throw new WrapperRuntimeException(dfexception);
        }
    }

    public int getItemIndex(String id){
        return m_listIds.indexOf(id);
    }

    public void moveUp(String id){

        int idx = m_listIds.indexOf(id);

        // An id that is already first, or is absent, is left alone.
        if (idx <= 0){
            return;
        }
        m_listIds.remove(idx);
        m_listIds.add(idx-1, id);
    }

    public void moveDown(String id)
    {
        int idx = m_listIds.indexOf(id);
        // An id that is absent or already last is left alone.
        if ((idx < 0) || (idx == m_listIds.size()-1)){
            return;
        }

        m_listIds.remove(idx);
        m_listIds.add(idx+1, id);        
    }
    
    public int findColumn(String columnName){
        int i = m_listColNames.indexOf(columnName);
        // Converts the 0-based list position to the 1-based column index used by getObject(int):
        // "r_object_id" gives 1, and an unknown name gives -1.
        return (i < 0) ? i : i + 1;
    }

    
    public void close()
    {
        // nothing to do
    }
    
    public void setCursor(int rowIndex)
    {
        // An index at or past the row count is ignored, and the cursor stays where it was.
        if (rowIndex < m_listIds.size()){
            m_nRowIdx = rowIndex;
        }
    }
    
    public int getResultsCount()
    {
        return m_listIds.size();
    }

    protected Object getObjectAttributeValue(String id, String attributeName)
    {
        Object result  = null;
        if (id != null)
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            try 
            {
                session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                // Each single value costs one session acquire and release, plus one object load.
                result = getObjectAttributeValue(session.getObject(new DfId(id)), attributeName);
            } 
            catch (DfException dfexception) 
            {
                throw new WrapperRuntimeException(dfexception);
            }
            finally 
            {
                if (session != null)
                    sessionManager.release(session);
            }
        }
        return result;
    }

    protected Object getObjectAttributeValue(IDfPersistentObject dfpersistentobject, String attributeName)
    {    
        Object result = null;
        try 
        {
            // handling of special attributes
            if (attributeName.equals("r_object_id")){
                result = dfpersistentobject.getObjectId().getId();
            }
            else if (attributeName.equals("navigatable")){
                    result = "";
            }
            else if (attributeName.equals("notnavigatable") || attributeName.equals("selectable")){
                    result = "y";
                }
            else {                
                IDfValue value = dfpersistentobject.getValue(attributeName);
                // A null IDfValue leaves the result null.
                if(value != null)
                    if(value.getDataType() != 4)
                        result = value.asString();
                    else
                        result = value.asTime().getDate();  // time values are returned as Date
            }
        }
        catch(DfException dfexception) {
            throw new WrapperRuntimeException(dfexception);
        }    
        return result;
    }

    protected IDfPersistentObject getPersistentObject(String id)
    {
        IDfPersistentObject persistentObject = null;
        if (id != null)
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            try{
                session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                persistentObject = session.getObject(new DfId(id));
            }catch (DfException dfexception){
                throw new WrapperRuntimeException("Failed to get folder path", dfexception);
            }finally{
                if (session != null)
                    sessionManager.release(session);
            }
        }
        return persistentObject;
    }

    public String getPersistentObjectId()
    {
        // Reads the id under the cursor, so a row must have been positioned first.
        return (String)m_listIds.get(m_nRowIdx);
    }

    public IDfPersistentObject getPersistentObject()
    {
        return getPersistentObject((String)m_listIds.get(m_nRowIdx));
    }

    public boolean containsPersistentObject(IDfPersistentObject item){

        try{
            return containsPersistentObject(item.getObjectId().getId());
        }catch (DfException dfexception){
            throw new WrapperRuntimeException(dfexception);
        }    
    }

    public boolean containsPersistentObject(String id){        
        return (m_listIds.indexOf(id) >= 0);
    }

    public Object getObjectAttributeValue(int rowIndex, String attributeName)
    {
        return getObjectAttributeValue((String)m_listIds.get(rowIndex), attributeName);
    }
       
    public Object getObject(int columnIndex)
    {
        // Subtracts 1 to undo the 1-based offset that findColumn adds.
        return getObject((String)m_listColNames.get(columnIndex-1));
    }

    public Object getObject(String attributeName)
    {
        return getObjectAttributeValue(m_nRowIdx, attributeName);
    }

    public boolean first()
    {
        // The cursor is reset to -1, so next moves it to row 0. The method returns false when the
        // list is empty.
        m_nRowIdx = -1;
        return next();
    }

    public boolean last()
    {
        // The cursor is placed one past the end, so previous moves it to the last row. The method
        // returns false when the list is empty.
        m_nRowIdx = m_listIds.size();
        return previous();
    }

    public boolean next()
    {
        m_nRowIdx++;
        return (m_nRowIdx < m_listIds.size());
    }

    public boolean previous()
    {
        m_nRowIdx--;
        return (m_nRowIdx > -1);
    }

    public void sort(String column, int sortAction, int sortType)
    {
      // Reorders the ids in place, and each comparison fetches two attribute values from the
      // repository.
      Collections.sort(m_listIds, new RowComparator(column, sortAction, sortType));        
    }

    private class RowComparator implements Comparator, IDataboundParams {

        private String m_strColumn = null;
        private int m_iSortDirection = 0;
        private int m_iSortMode = 1;

        RowComparator(String columnName, int sortAction, int componentMode){        
            m_strColumn = columnName;
            m_iSortDirection = sortAction;
            m_iSortMode = componentMode;
        }

        /**
         * Two Date values compare chronologically. Otherwise the string forms are compared: mode 1
         * ignores case, mode 0 respects it, and any other mode treats the values as equal.
         * Direction 1 negates the result. For example, "apple" against "Banana" in mode 1 is
         * negative, so apple sorts first; with direction 1, Banana sorts first.
         */
        public int compare(Object o1, Object o2)
        {
            Object va = getObjectAttributeValue((String)o1, m_strColumn);
            Object vb = getObjectAttributeValue((String)o2, m_strColumn);               
            
            int iRes = 0;
            
            // sort mode 1 ignores case, 0 is case sensitive
            if (va instanceof Date && vb instanceof Date){
                iRes = ((Date)va).compareTo((Date)vb);
            }else if (m_iSortMode == 1){
                iRes = va.toString().compareToIgnoreCase(vb.toString());
            }else if (m_iSortMode == 0){
                iRes = va.toString().compareTo(vb.toString());
            }
            
            // direction 1 reverses the order
            return ((m_iSortDirection == 1) ? -iRes : iRes);
        }
    }    
}
