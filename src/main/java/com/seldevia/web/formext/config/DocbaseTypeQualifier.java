package com.seldevia.web.formext.config;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Hashtable;
import java.util.Map;

/**
 * Qualifier for the "type" scope: its value is the repository object type named by the context
 * value "type", else the type of the object named by the context value "objectId" in the current
 * repository. The parent of a type is its supertype, so configuration scoped to a type applies to
 * its subtypes too, e.g. <code>&lt;scope type="dm_sysobject"&gt;</code> to a dm_document.
 */
public class DocbaseTypeQualifier implements IQualifier
{
    private static final String TYPE = "type";
    private static final String OBJECT_ID = "objectId";
    private static final String[] CONTEXT_NAMES = { TYPE, OBJECT_ID };

    /**
     * Repository name and type name to the supertype name ("" at the top).
     */
    private static final Map s_superTypes = new Hashtable();

    public String[] getContextNames()
    {
        return CONTEXT_NAMES;
    }

    public String getScopeName()
    {
        return TYPE;
    }

    /**
     * @return the context's type, else the type of the context's object, else null
     */
    public String getScopeValue(QualifierContext context)
    {
        String type = context.get(TYPE);
        if (type == null || type.length() == 0)
        {
            // An empty type counts as absent, so the object id is tried.
            type = null;
            String objectId = context.get(OBJECT_ID);
            // Only a well-formed object id leads to a repository query.
            if (objectId != null && new DfId(objectId).isObjectId())
            {
                try
                {
                    type = TypeUtil.getObjectType(objectId);
                }
                catch (RuntimeException e)
                {
                    // no object of that id in the current repository (or no repository session)
                }
            }
        }
        return type;
    }

    /**
     * @return the supertype of the type in the current repository, null at the top or for a name
     *         that is no type there
     */
    public String getParentScopeValue(String strScopeValue)
    {
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();
        if (docbase == null)
        {
            return null;
        }
        // Type hierarchies can differ between repositories, so the repository name is part of the
        // key, e.g. "repo1/dm_document".
        String key = docbase + '/' + strScopeValue;
        String superType = (String)s_superTypes.get(key);
        if (superType == null)
        {
            IDfSessionManager sessionManager = null;
            IDfSession session = null;
            try
            {
                sessionManager = SessionManagerHttpBinding.getSessionManager();
                session = sessionManager.getSession(docbase);
                IDfType type = session.getType(strScopeValue);
                if (type == null)
                {
                    // An unknown type is not cached, so it is queried again on the next lookup.
                    return null;
                }
                superType = type.getSuperName();
                // "" marks a top type in the cache, because Hashtable cannot hold null and a miss
                // must stay distinguishable from "no supertype".
                superType = (superType == null) ? "" : superType;
                s_superTypes.put(key, superType);
            }
            catch (Exception e)
            {
                // A failed query gives no parent and caches nothing.
                return null;
            }
            finally
            {
                if (session != null)
                {
                    sessionManager.release(session);
                }
            }
        }
        return (superType.length() == 0) ? null : superType;
    }

    public String[] getAliasScopeValues(String strScopeValue)
    {
        return null;
    }
}
