/*
 * Answers, for each docbase, whether categories are supported and configured, by reading that
 * repository's dm_ci_config object. isCategoryCapable checks that four object types exist, and
 * getCategoryConfig fetches the config only when that check passes. isCategoryEnabled,
 * getManualUser and getRootCategoryFolder then read attributes from that config. Each method that
 * opens a session takes it from the HTTP-bound session manager and releases it in a finally block,
 * and every DfException is rethrown wrapped in WrapperRuntimeException.
 */
package com.seldevia.webcomponent.navigation.category;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;

public final class CategoryService
{

    /**
     * Root category paths keyed by docbase, shared by every user of the class, unlike the
     * SessionState flags. Access goes through synchronized blocks on this map.
     */
    private static final HashMap s_pathCache = new HashMap(17, 1.0F);
    private static final String TYPE_CI_CONFIG = "dm_ci_config";
    private static final String TYPE_TAXONOMY = "dm_taxonomy";
    private static final String TYPE_CATEGORY = "dm_category";
    private static final String TYPE_CATEGORY_ASSIGN = "dm_category_assign";
    private static final String ATTR_CI_ENABLED = "ci_enabled";
    private static final String ATTR_ROOT_CAT_PATH = "root_category_path";
    private static final String ATTR_USER_MANUAL = "manual_user";
    private static final String KEY_CAT_ENABLED = "catEnabledKey";
    private static final String KEY_CAT_CAPABLE = "catCapableKey";

    /**
     * Reads ci_enabled from the config once per session and docbase. The key is KEY_CAT_ENABLED
     * followed by the docbase, so "repo1" is stored under "catEnabledKeyrepo1".
     */
    public static boolean isCategoryEnabled(String docbase)
    {
        Boolean categoryEnabled = (Boolean)SessionState.getAttribute((new StringBuilder()).append(KEY_CAT_ENABLED).append(docbase).toString());
        if(categoryEnabled == null)
        {
            // A docbase that is not capable, or has no config object, is cached as false so the
            // lookup is not repeated.
            categoryEnabled = Boolean.FALSE;
            IDfSysObject categoryConfig = getCategoryConfig(docbase);
            if(categoryConfig != null)
                try
                {
                    categoryEnabled = new Boolean(categoryConfig.getBoolean(ATTR_CI_ENABLED));
                }
                catch(DfException ex)
                {
                    throw new WrapperRuntimeException(ex);
                }
            SessionState.setAttribute((new StringBuilder()).append(KEY_CAT_ENABLED).append(docbase).toString(), categoryEnabled);
        }
        return categoryEnabled.booleanValue();
    }

    /**
     * Returns null when the docbase lacks the category types or has no dm_ci_config object.
     */
    public static IDfSysObject getCategoryConfig(String docbase)
    {
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession sess = null;
        IDfSysObject config = null;
        if(isCategoryCapable(docbase))
            try
            {
                sess = sessMgr.getSession(docbase);
                config = (IDfSysObject)sess.getObjectByQualification(TYPE_CI_CONFIG);
                // The object is bound to the session manager before the session is released in
                // finally, because callers read its attributes afterwards.
                if(config != null)
                    config.setSessionManager(sessMgr);
            }
            catch(DfException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
            finally
            {
                if(sess != null)
                    sessMgr.release(sess);
            }
        return config;
    }

    /**
     * Looks up the user whose name is stored in the config's manual_user attribute; returns null
     * when there is no config or no such user.
     */
    public static IDfUser getManualUser(String docbase)
    {
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession sess = null;
        IDfUser user = null;
        IDfSysObject config = getCategoryConfig(docbase);
        if(config != null)
            try
            {
                sess = sessMgr.getSession(docbase);
                user = sess.getUser(config.getString(ATTR_USER_MANUAL));
                if(user != null)
                    user.setSessionManager(sessMgr);
            }
            catch(DfException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
            finally
            {
                if(sess != null)
                    sessMgr.release(sess);
            }
        return user;
    }

    /**
     * Unlike the flags, a path found here is cached for the life of the class and is never
     * refreshed.
     */
    public static String getRootCategoryFolder(String docbase)
    {
        Object configCache = null;
        String path = null;
        synchronized(s_pathCache)
        {
            path = (String)s_pathCache.get(docbase);
            // A missing config leaves nothing in the cache, so the next call queries the
            // repository again.
            if(path == null)
            {
                IDfSysObject config = getCategoryConfig(docbase);
                if(config != null)
                {
                    try
                    {
                        path = config.getString(ATTR_ROOT_CAT_PATH);
                    }
                    catch(DfException ex)
                    {
                        throw new WrapperRuntimeException(ex);
                    }
                    s_pathCache.put(docbase, path);
                }
            }
        }
        return path;
    }

    /**
     * True only when dm_ci_config, dm_taxonomy, dm_category and dm_category_assign all exist. The
     * result is cached in SessionState under KEY_CAT_CAPABLE plus the docbase.
     */
    private static boolean isCategoryCapable(String docbase)
    {
        Boolean categoryCapable = (Boolean)SessionState.getAttribute((new StringBuilder()).append(KEY_CAT_CAPABLE).append(docbase).toString());
        if(categoryCapable == null)
        {
            categoryCapable = Boolean.FALSE;
            // The && chain stops at the first missing type, so a docbase without dm_ci_config
            // costs one session, not four.
            if(validateType(TYPE_CI_CONFIG, docbase) && validateType(TYPE_TAXONOMY, docbase) && validateType(TYPE_CATEGORY, docbase) && validateType(TYPE_CATEGORY_ASSIGN, docbase))
                categoryCapable = Boolean.TRUE;
            SessionState.setAttribute((new StringBuilder()).append(KEY_CAT_CAPABLE).append(docbase).toString(), categoryCapable);
        }
        return categoryCapable.booleanValue();
    }

    /**
     * Opens a session on the docbase and reports whether the named type is defined there.
     */
    private static boolean validateType(String name, String docbase)
    {
        boolean theBoolean = false;
        // A null docbase falls back to the current docbase of the HTTP session.
        if(docbase == null)
            docbase = SessionManagerHttpBinding.getCurrentDocbase();
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession sess = null;
        try
        {
            sess = sessMgr.getSession(docbase);
            if(sess.getType(name) != null)
                theBoolean = true;
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        finally
        {
            if(sess != null)
                sessMgr.release(sess);
        }
        return theBoolean;
    }

}
