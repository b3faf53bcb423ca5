/*
 * Puts access checks in front of LaunchComponent's launch. execute first repeats the existence
 * check, then refuses OLE compound documents when the action's olecompound element is disabled. It
 * then compares the object's permit with the permit named in config and passes the call to the
 * superclass only when that permit is met. The FOLDER_LINK_PERMIT case consults the docbase's
 * folder_security flag, which is cached per docbase in a synchronized static map that a timer
 * empties periodically. Every refusal is recorded both in the completion map and as a non-fatal
 * error.
 */
package com.seldevia.web.formext.action;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.TimerService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.ExceptionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class LaunchComponentWithPermitCheck extends LaunchComponent {

    public boolean execute(String strAction, IConfigElement argActionConfig, ArgumentList argArguments, Context argContext, Component argComponent, Map argCompletionInfo) {
        if(Trace.COMPONENT)
            Trace.println((new StringBuilder()).append("LaunchComponentWithPermitCheck.execute('").append(strAction).append("'...'").append(argContext.toString()).append("' called").toString());
        try
        {
            if(!doesObjectExistInDocbase(argComponent, argArguments.get("objectId")))
            {
                ActionExecutionUtil.setCompletionError(argCompletionInfo, s_lookup, "MSG_OBJECT_NO_LONGER_EXIST", argComponent, null, null);
                ErrorMessageService.getService().setNonFatalError(s_lookup, "MSG_OBJECT_NO_LONGER_EXIST", argComponent, null, null);
                return false;
            }
        }
        catch(WrapperRuntimeException e)
        {
            ExceptionUtils.getTailCause(e);
            Object aobjCheckArgs[] = {
                e.getLocalizedMessage()
            };
            ActionExecutionUtil.setCompletionError(argCompletionInfo, s_lookup, "MSG_UNEXPECTED_ERROR", argComponent, aobjCheckArgs, null);
            ErrorMessageService.getService().setNonFatalError(s_lookup, "MSG_UNEXPECTED_ERROR", argComponent, aobjCheckArgs, null);
            return false;
        }
        IDfSession dfSession = argComponent.getDfSession();
        IConfigElement olecompoundConfig = argActionConfig.getChildElement("olecompound");
        // The compound check runs only when an olecompound element exists with enabled set to
        // false. A failed lookup inside isObjectOLECompound counts as not compound, so the launch
        // continues.
        if(olecompoundConfig != null && !olecompoundConfig.getAttributeValueAsBoolean("enabled") && isObjectOLECompound(argArguments.get("objectId"), dfSession))
        {
            ActionExecutionUtil.setCompletionError(argCompletionInfo, s_lookup, "MSG_ERROR_COMPOUND_DOCUMENT_NOT_ALLOWED", argComponent, null, null);
            ErrorMessageService.getService().setNonFatalError(s_lookup, "MSG_ERROR_COMPOUND_DOCUMENT_NOT_ALLOWED", argComponent, null, null);
            return false;
        }
        boolean hasRequiredPermit = false;
        String strObjectId = null;
        // Without a permit element no check runs and hasRequiredPermit stays false, so the launch
        // is refused with a null object name in the message.
        String strPermit = argActionConfig.getChildValue("permit");
        if(strPermit != null)
        {
            // FOLDER_LINK_PERMIT passes outright when the docbase has no folder security.
            // Otherwise it passes when compareDocbaseVersion(6, 0) holds and the user's extended
            // permit has the CHANGE_FOLDER_LINKS bit; failing that, it falls back to requiring
            // write permit.
            if(strPermit.toUpperCase().equals("FOLDER_LINK_PERMIT"))
            {
                if(!hasFolderSecurity(dfSession))
                    hasRequiredPermit = true;
                else
                {
                    strObjectId = argArguments.get("objectId");
                    int xPermit = getObjectExtendedPermit(strObjectId, dfSession);
                    if(ServerUtil.compareDocbaseVersion(6, 0) && (xPermit & 0x100000) == 0x100000)
                        hasRequiredPermit = true;
                    else
                        strPermit = "write_permit";
                }
            }
            if(!hasRequiredPermit)
            {
                // Names are matched ignoring case, so "write_permit" maps to 6, and a name not in
                // the table maps to -1.
                int requiredPermit = convertPermitValueToInt(strPermit);
                strObjectId = argArguments.get("objectId");
                int objectPermit = getObjectPermit(strObjectId, dfSession);
                // Delete can also be granted by the extended permit with a lower basic permit, as
                // canDelete shows. Other levels compare basic permits numerically; for example,
                // requiring 3 (READ) with an object permit of 6 passes.
                if(requiredPermit == 7)
                    hasRequiredPermit = canDelete(objectPermit, getObjectExtendedPermit(strObjectId, dfSession));
                else
                    hasRequiredPermit = objectPermit >= requiredPermit;
            }
        }
        boolean bOK;
        if(hasRequiredPermit)
            bOK = super.execute(strAction, argActionConfig, argArguments, argContext, argComponent, argCompletionInfo);
        else
        {
            bOK = false;
            // The failure message names the action, the object name (null if it cannot be read)
            // and the required permit, including the write_permit fallback.
            Object aobjCheckArgs[] = {
                strAction, getObjectName(strObjectId, dfSession), strPermit
            };
            ActionExecutionUtil.setCompletionError(argCompletionInfo, s_lookup, "MSG_EXECUTE_FAILED_PARTIAL", argComponent, aobjCheckArgs, null);
            ErrorMessageService.getService().setNonFatalError(s_lookup, "MSG_EXECUTE_FAILED_PARTIAL", argComponent, aobjCheckArgs, null);
        }
        return bOK;
    }

    /**
     * Declares objectId as a required parameter, whereas the superclass declares none.
     */
    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    /**
     * Any non-empty compound architecture that does not start with "XML" counts as OLE compound.
     * Null, empty or XML-prefixed values, and lookup errors, do not.
     */
    private boolean isObjectOLECompound(String strObjectId, IDfSession dfSession)
    {
        boolean bOLECompound = false;
        try
        {
            IDfSysObject sysObj = (IDfSysObject)ObjectCacheUtil.getObject(dfSession, strObjectId);
            String strFormatArch = sysObj.getCompoundArchitecture();
            if(strFormatArch != null && strFormatArch.length() > 0 && !strFormatArch.startsWith("XML"))
                bOLECompound = true;
        }
        catch(DfException dfe)
        {
            bOLECompound = false;
        }
        return bOLECompound;
    }

    /**
     * Returns 7 (DELETE) when no id is given, and 1 (NONE) when the object is missing or cannot be
     * read; repository errors are also traced.
     */
    private int getObjectPermit(String strObjectId, IDfSession dfSession)
    {
        int objectPermit = 7;
        if(strObjectId != null)
            try
            {
                IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(dfSession, strObjectId);
                objectPermit = sysObject.getPermit();
            }
            catch(DfObjectNotFoundException onfe)
            {
                objectPermit = 1;
            }
            catch(DfException dfe)
            {
                objectPermit = 1;
                Trace.error("failed determining permissions", dfe);
            }
        return objectPermit;
    }

    /**
     * Returns the login user's extended permit bits, or -1 when there is no id or the lookup
     * fails; canDelete treats -1 as having no extended rights.
     */
    private int getObjectExtendedPermit(String strObjectId, IDfSession dfSession)
    {
        int extendedPermit = -1;
        if(strObjectId != null)
            try
            {
                IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(dfSession, strObjectId);
                String strUserName = dfSession.getLoginUserName();
                extendedPermit = sysObject.getXPermit(strUserName);
            }
            catch(DfException dfe)
            {
                extendedPermit = -1;
            }
        return extendedPermit;
    }

    /**
     * Delete is granted by a basic permit of 7 or more, or by a non-negative extended permit with
     * bit 0x80000 set.
     */
    private boolean canDelete(int objectPermit, int extendedPermit)
    {
        boolean hasDeletePermit = false;
        if(objectPermit >= 7)
            hasDeletePermit = true;
        else
        if(extendedPermit >= 0 && (extendedPermit & 0x80000) == 0x80000)
            hasDeletePermit = true;
        return hasDeletePermit;
    }

    private static int convertPermitValueToInt(String strPermit)
    {
        int userPermit = -1;
        String permitValue = strPermit.toUpperCase();
        Integer permit = (Integer)s_permitHash.get(permitValue);
        if(permit != null)
            userPermit = permit.intValue();
        return userPermit;
    }

    /**
     * Resolves the docbase from the HTTP session binding and falls back to the session's docbase
     * name; if that also fails, it answers true without caching. A cached answer is returned
     * directly. Otherwise folder_security is read from the docbase config, and the finally block
     * caches the outcome, which is the default true when the read fails.
     */
    private boolean hasFolderSecurity(IDfSession dfSession)
    {
        boolean bHasSecurity = true;
        String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        if(currentDocbase == null)
            try
            {
                currentDocbase = dfSession.getDocbaseName();
            }
            catch(DfException dfe)
            {
                return bHasSecurity;
            }
        Boolean useFolderSecurity = useFolderSecurity(currentDocbase);
        if(useFolderSecurity != null)
        {
            bHasSecurity = useFolderSecurity.booleanValue();
            return bHasSecurity;
        }
        try
        {
            bHasSecurity = dfSession.getDocbaseConfig().getBoolean("folder_security");
            boolean hasSecurity = bHasSecurity;
            return hasSecurity;
        }
        catch(DfException dfe)
        {
            boolean hasSecurity = bHasSecurity;
            return hasSecurity;
        }
        finally
        {
            setUseFolderSecurity(currentDocbase, bHasSecurity);
        }
    }

    /**
     * Returns null when the id is null or the object cannot be read; only errors other than
     * not-found are traced.
     */
    private String getObjectName(String strObjectId, IDfSession dfSession)
    {
        String strObjectName = null;
        if(strObjectId != null)
            try
            {
                IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(dfSession, strObjectId);
                strObjectName = sysObject.getObjectName();
            }
            catch(DfObjectNotFoundException e) { }
            catch(DfException dfe)
            {
                Trace.error("failed determining object name", dfe);
            }
        return strObjectName;
    }

    public void refresh() { }

    /**
     * These synchronized accessors guard the static map, which every instance shares with the
     * timer thread that clears it.
     */
    private static synchronized Boolean useFolderSecurity(String strDocbase)
    {
        return (Boolean)s_docbaseFolderSecurityMap.get(strDocbase);
    }

    private static synchronized void setUseFolderSecurity(String strDocbase, Boolean useFolderSecurity)
    {
        s_docbaseFolderSecurityMap.put(strDocbase, useFolderSecurity);
    }

    private static synchronized void clearFolderSecurity()
    {
        s_docbaseFolderSecurityMap.clear();
    }

    public static final String STR_PERMIT = "permit";
    /**
     * Message bundle used for every refusal in execute; it is visible to the package.
     */
    static final NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.web.formext.action.ActionDispatcherComponentNLSProp");
    private static HashMap s_docbaseFolderSecurityMap = new HashMap();
    protected static final String FOLDER_LINK_PERMIT = "FOLDER_LINK_PERMIT";
    public static final int DELETE_PERMIT = 7;
    public static final int WRITE_PERMIT = 6;
    public static final int VERSION_PERMIT = 5;
    public static final int RELATE_PERMIT = 4;
    public static final int READ_PERMIT = 3;
    public static final int BROWSE_PERMIT = 2;
    public static final int NONE_PERMIT = 1;
    public static final int CHANGE_FOLDER_LINKS = 0x100000;
    /**
     * Maps upper-case permit names to the levels 1 to 7, and becomes unmodifiable once the static
     * block finishes.
     */
    private static final Map s_permitHash;

    static 
    {
        HashMap permitMap = new HashMap(7);
        permitMap.put("DELETE_PERMIT", Integer.valueOf(7));
        permitMap.put("WRITE_PERMIT", Integer.valueOf(6));
        permitMap.put("VERSION_PERMIT", Integer.valueOf(5));
        permitMap.put("RELATE_PERMIT", Integer.valueOf(4));
        permitMap.put("READ_PERMIT", Integer.valueOf(3));
        permitMap.put("BROWSE_PERMIT", Integer.valueOf(2));
        permitMap.put("NONE_PERMIT", Integer.valueOf(1));
        s_permitHash = Collections.unmodifiableMap(permitMap);
        // Periodically discard the cached per-docbase folder security flags
        long time = 600000L;
        TimerService.getTimer().schedule(new TimerTask() {

            public void run()
            {
                clearFolderSecurity();
            }

        }, time, time);
    }
}
