/*
 * Lets a user dematerialize one lightweight repository object named by the objectId argument.
 * onInit stores the id, loads the object and records its name. onCommitChanges then calls
 * unmaterialize, which loads the object again by that id, so onInit must run first. Repository
 * failures in either step are reported through setReturnError and the non-fatal error service
 * rather than thrown.
 */
package com.seldevia.webcomponent.library.imaging.lightweightobject;

import com.seldevia.fc.client.IDfLightObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class Dematerialize extends Component
{
    /**
     * Repository id from the objectId argument; onInit and unmaterialize both load the object with
     * it.
     */
    private String m_strObjectId       = null;
    private String m_strObjectName     = null;





    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

        m_strObjectId = argumentlist.get( "objectId" );

        boolean bCheckedOut      = false;
        boolean bCheckedOutByMe  = false;
        boolean bReplica         = false;
        boolean bReference       = false;
        boolean bMaterialized    = false;

        try
        {
            // The cast assumes the id names a sysobject; a failing lookup lands in the catch
            // below.
            IDfSysObject document =(IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId) );
            document.fetch( "" );
            if( document.isCheckedOut() )
                bCheckedOut = true;

            if( document.isCheckedOutBy( getDfSession().getLoginUserName() ) )
                bCheckedOutByMe = true;

            m_strObjectName =  document.getObjectName();

            bReplica = document.isReplica();

            bReference = document.isReference();

            // Only a lightweight type may be cast to IDfLightObject, so the materialized state is
            // read just for that category.
            if(document.getType().getInt( "type_category" ) == 4)  // LW
            {
                bMaterialized = ((IDfLightObject) document).isMaterialized();
            }

        }
        catch( DfException ex )
        {
            setReturnError( "MSG_ERROR_DEMATERIALIZE", null, ex );
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DEMATERIALIZE", ex);
        }
    }


    public boolean onCommitChanges()
    {
        // The action runs only when the form is valid, and the method returns true even when
        // unmaterialize reported an error, so failures show only through the return error.
        if( getIsValid() )
        {
            unmaterialize();
        }

        return true;
    }

    private void unmaterialize()
    {
        IDfSysObject document = null;
        try
        {
            // A fresh load rather than onInit's instance, so the current repository state decides
            // whether to act.
            document = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId) );

            if( document.getType().getInt( "type_category" ) == 4 ) // LW
            {
                // Objects already dematerialized, and objects of any other type category, are left
                // unchanged, so repeating the action saves nothing.
                if( ((IDfLightObject) document).isMaterialized() )
                {
                    ((IDfLightObject) document).dematerialize();
                    document.save();
                }
            }
        }
        catch( DfException ex )
        {
            setReturnError( "MSG_ERROR_DEMATERIALIZE", null, ex );
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DEMATERIALIZE", ex);
        }

    }


}
