package com.seldevia.webcomponent.admin.type;

import com.seldevia.admin.object.DfTypeEx;
import com.seldevia.admin.object.IDfTypeEx;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;

/**
 * Title:        Drop a type
 * Description:  a page to delete a type
 */

public class TypeDelete extends TypeComponent
{

    /**
     * initialize the delete type page
     *
     * @param argumentlist contains the type object name and the type object id
     */
    @Override
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

        // This value is overwritten by initTypeInfo, which reads the name from the object
        // identified by objectId.
        m_typeName = argumentlist.get("objectname");

        m_objectId = argumentlist.get("objectId");

        // Must run after m_objectId is set, since it loads the type by that id.
        initTypeInfo();
    }

    /**
     *  delete the type
     *
     * @return boolean, true if the drop was attempted, false otherwise
     */
    @Override
    public boolean onCommitChanges()
    {
        boolean result = false;

        String app = (String) SessionState.getAttribute("app");
        // The relation is removed only after a successful drop; if the drop fails the type keeps
        // its relation to the application.
        if (getIsValid())
        {
           // dropType reports its own DQL failure as a non-fatal error, so true means the drop was
           // attempted, not that it succeeded.
           boolean typeDropped = dropType(m_typeName);
           result = true;

           // Remove the type's relation to the application once it has been dropped
           if (typeDropped)
           {
              try {
                 ArchiveUtil.findFromApplicationName(getDfSession(), app)
                         .removeChildRelative(((IDfRelationType) getDfSession().getObjectByQualification("dm_relation_type where relation_name = 'ts_type_rel'")).getRelationName(), new DfId(m_objectId), null);
              } catch (DfException e) {
                 throw new WrapperRuntimeException("Unable to get the relation type", e);
              }
           }
        }

        return result;
    }

    /**
     * drop the type by executing a DQL call.
     *
     * @param typeName type object name
     * @return true if the DROP TYPE statement ran without error
     */
    private boolean dropType(String typeName)
    {
       IDfCollection typeCollection = null;
       boolean dropped = false;

        try
        {
            DfQuery typeQuery = new DfQuery();
            // The type name is concatenated unquoted into the DQL, so it must be a valid type name
            // as stored in the repository.
            typeQuery.setDQL("DROP TYPE " + typeName);
            typeCollection = typeQuery.execute(getDfSession(), IDfQuery.DF_EXEC_QUERY);
            dropped = true;
        }
        catch(DfException e)
        {
           // The message differs when the type is a shareable one with lightweight subtypes, as
           // found in initTypeInfo.
           if (m_containsLightWtType)
           {
              ErrorMessageService.getService().setNonFatalError(this ,"MSG_ERROR_DROPPING_SHAREABLE_TYPE", e);
           }
           else
           {
              ErrorMessageService.getService().setNonFatalError(this ,"MSG_ERROR_DROPPING_TYPE", e);
           }
        }
        finally
        {
           if (typeCollection != null)
              closeCollection(typeCollection);
        }
        return dropped;
    }

    /**
     * initialize the label which displays the type name.
     */
    private void initTypeInfo()
    {
        try
        {
            // The name is read from the repository object so the label and the later DROP TYPE use
            // the stored value.
            m_typeName = getDfSession().getObject(new DfId(m_objectId)).getString("name");
            ( (Label) getControl(TYPE_NAME, Label.class)).setLabel(m_typeName);

            IDfTypeEx typeEx = new DfTypeEx();

            typeEx.initialize(getDfSession(), new DfId(m_objectId));
            // The flag is set only when category "2" holds and a category 4 subtype exists;
            // otherwise it stays false.
            if ( ( (typeEx.getTypeCategory()).equals("2")) && (shareableHasLtwtType(m_typeName)))
            {
                m_containsLightWtType = true;
            }
        }
        catch(DfException dfex)
        {
            throw new WrapperRuntimeException(dfex);
        }
    }

    /**
     * check if a type has lightweight subtypes or not
     *
     * @param typeName String type object name
     * @return boolean  true if it has, false if not.
     */
    public boolean shareableHasLtwtType(String typeName)
    {
        IDfCollection typeQueryicollection = null;
        IDfQuery typeQuery = new DfQuery();
        boolean hasLtwt = false;

        try
        {
            // Single quotes are doubled so a name such as o'x becomes 'o''x' inside the DQL
            // literal.
            typeQuery.setDQL("select count(*) from dm_type where super_name = '"+typeName.replace("'", "''")+"' and type_category = " + "4" );

            typeQueryicollection = typeQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

            if (typeQueryicollection != null)
            {
                while (typeQueryicollection.next())
                {
                    // A count query yields one row; any count above zero sets the flag.
                    if (typeQueryicollection.getDouble(typeQueryicollection.getAttr(0).getName()) > 0 )
                    {
                        hasLtwt = true;
                    }
                }
            }
        }
        catch ( DfException e)
        {
            // The finally block closes the collection again; closeCollection tolerates null, and
            // the second close of an already closed collection is the caller's concern.
            closeCollection(typeQueryicollection);
            throw new WrapperRuntimeException(e);

        }
        finally
        {
            closeCollection(typeQueryicollection);
        }

        return hasLtwt;
    }

    @Override
    public void closeCollection(IDfCollection coll)
    {
        try
        {
            if(coll!=null)
            coll.close();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Failed to close the collection "+e.getMessage());
        }

    }

     private String m_typeName = null;
     private String m_objectId = null;
     private boolean m_containsLightWtType = false;

     public final static String TYPE_NAME = "typename";
     public final static String MSG_DELETE_INFO1 = "MSG_DELETE_INFO_1";

}
