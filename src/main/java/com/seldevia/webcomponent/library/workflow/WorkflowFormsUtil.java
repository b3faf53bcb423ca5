package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that create, show, save, lock, unlock and delete XForms form instances for
 * workflow components.
 */
public class WorkflowFormsUtil
{
    /**
     * Bit tested against the user's privilege value in hasSuperUserPrivilege.
     */
    private static final int PRIV_SUPERUSER = 16;
    
   	/**
   	 * True only for an object whose content type is "form" and that is the parent of a
   	 * dm_xfm_instance_form relation. A null session or empty ID gives false.
   	 */
   	public static boolean isFormInstance( IDfSession session, String objectId ) throws DfException
    {
        if ( session!=null && objectId!=null && objectId.length()!=0 )
        {
            IDfSysObject object = (IDfSysObject) session.getObject( new DfId( objectId ) );
            if (!"form".equals(object.getContentType())) {
                return false;
            }
            // The ID is escaped before it is placed in the DQL qualification.
            IDfId id = session.getIdByQualification("dm_relation where relation_name='dm_xfm_instance_form' and parent_id='" + DfUtil.escapeQuotedString(objectId) + "'");
            if ( id != null && !id.isNull() )
                return true;
        }       
        return false;
    }
   	
   	public static String createFormInstance( IDfSession session, String templatedocId, String objectName)
    throws DfException
    {
    	return createFormInstance(session, templatedocId, objectName, null);
    }

   	public static String createFormInstance( IDfSession session, String templatedocId, String objectName, String sFormAcl)
   			throws DfException
    {
        // A null or empty template ID creates nothing and returns null.
        if ( templatedocId!=null && templatedocId.length()!=0 )
        {
            IDfId doc = null;
            IFormService formService = (IFormService) DfClient.getLocalClient().newService( IFormService.class.getName(), session.getSessionManager() );

            // create form instance            
            IDfSysObject templatedoc = (IDfSysObject) session.getObject( new DfId(templatedocId) );
            String formName = templatedoc.getObjectName();
            // The template's own object name is passed as the form name. objectName names the new
            // instance.
            doc = formService.createFormInstance( new DfId(templatedocId), formName, objectName, session.getDocbaseName() );

            String id = doc.getId();

            IDfSysObject formInst = (IDfSysObject)session.getObject( doc );
            // The ACL is applied after creation. Its failures are swallowed, so the new ID is
            // still returned.
            setDefaultFormACL(formInst, sFormAcl, session);
            return id;
        }
        return null;
    }
   	
    /**
     * If an ACL name is specified, that ACL is set on the form.
     */
    private static void setDefaultFormACL(IDfSysObject sysObj,
										  String sFormAcl, IDfSession session) {
    	try {
    		if (sFormAcl != null && sFormAcl.length() > 0 && sysObj != null) {
    			// When the form already carries that ACL name, the lookup and save are skipped. An
    			// ACL name that matches nothing leaves the form unchanged.
    			if (!sysObj.getACLName().equals(sFormAcl)) {
    				// The ACL is matched by object_name alone.
    				String query = "dm_acl where object_name='" + DfUtil.escapeQuotedString(sFormAcl)+"'";
    				IDfACL acl = (IDfACL) session.getObjectByQualification(query );
    				// if acl is found, set it on the form
    				if (acl != null) {
    					sysObj.setACL(acl);
    					sysObj.save();
    				}
    			}
    		}
    	} catch (DfException e) {
    		// ignore - cannot change the ACL, continue
    	}
	}

	/**
	 * Returns true when there is no form, or when it is hidden or read-only. A missing
	 * save-trigger becomes a non-fatal component error and returns false. Any other exception is
	 * rethrown unchecked.
	 */
	public static boolean saveFormInstance( XForms form, Component comp )
    {
        if ( form==null ) {
            return true;
        }

        boolean saved = true;
        try
        {
            if ( form.isVisible() && !form.isReadOnly() )
            {
                // because exception is thrown in save form if no save-trigger is defined.
                saved = form.saveForm();
            }
        }
        catch (Exception e)
        {
            // The missing save-trigger case is recognised only by this message text. Any other
            // wording is rethrown.
            if ( e.getMessage() != null && e.getMessage().indexOf("save-trigger, is not in the form") >= 0 )
            {
                // warn the user that the form has no save-trigger
                String strErrorMsgId = "MSG_ERROR_NO_SAVE_TRIGGER_IN_FORM";
                comp.setReturnError( strErrorMsgId, null, e );
                WebComponentErrorService.getService().setNonFatalError( comp, strErrorMsgId, e ); 
                saved = false;
            }
            else
            {
                throw new WrapperRuntimeException( e );
            }
        }
        return saved;
    }

    public static void deleteFormInstance( IDfSession session, String objectId, Component comp )
    throws DfException
    {
        if ( session==null || objectId==null || objectId.length()==0 ) {
            return;
        }

        IDfSysObject doc = (IDfSysObject) session.getObject( new DfId( objectId ) );
        if ( doc!=null )
        {
            // if its checked out by the user, then cancel checkout
            String user = session.getUser( null ).getUserName();
            // A checkout held by the current user is cancelled first, so that lock does not block
            // the delete.
            if ( user.equals(doc.getLockOwner()) )
            {
                doc.cancelCheckout();
            }
        }
        IDfDeleteOperation op = DfcUtils.getClientX().getDeleteOperation();
        // Remote mode is enabled only when the operation implements the internal interface.
        if ( op instanceof IDfDeleteOperationInternal )
        {
            // use trusted delete if op supports it
            ((IDfDeleteOperationInternal)op).enableRemoteMode( true );
        }
        op.add( doc );
        boolean success = op.execute();

		// if operation failed, report the first error as a non-fatal error
		if( success == false )
		{
			// Only the first error's message is reported, or an empty one when there are none. The
			// method returns normally either way; a failure shows only as a component error.
			String strErrorMessage = "";
                	IDfList errs = op.getErrors();
                	int cnt = errs.getCount();
                	if( cnt > 0 )
                	{
                   	IDfOperationError error = (IDfOperationError) errs.get(0);
                   	strErrorMessage = error.getMessage();
                	}
                	Exception e = new Exception( strErrorMessage );
			comp.setReturnError( "MSG_ERROR_DELETING_DOC", null, e );
			WebComponentErrorService.getService().setNonFatalError( comp, "MSG_ERROR_DELETING_DOC", e ); 
        }
    }

    /**
     * Null ID or component gives true. A DfException gives false.
     */
    public static boolean hasWritePermissionOnForm( String objectId, Component comp )
    {
        if ( objectId==null || comp==null ) {
            return true;
        }
        boolean writable = false;
        try
        {
            IDfSysObject object = (IDfSysObject) comp.getDfSession().getObject(new DfId(objectId));
            if ( object!=null ) {
                // Write permit or any higher permit counts as writable.
                writable = object.getPermit() >= IDfACL.DF_PERMIT_WRITE;
            }
        }
        catch ( DfException e ) {
            // treat as not writable
        }        
        return writable;
    }

    /**
     * Null ID or component counts as locked. A DfException counts as unlocked. Locked means a lock
     * owner other than the current user.
     */
    public static boolean isLockedByOtherUser( String objectId, Component comp )
    {
        if ( objectId==null || comp==null ) {
            return true;
        }
        boolean locked = false;
        try
        {
            IDfSysObject object = (IDfSysObject) comp.getDfSession().getObject(new DfId(objectId));
            if ( object!=null )
            {
                String lockOwner = object.getLockOwner();
                locked = lockOwner!=null && lockOwner.length() > 0 && !comp.getDfSession().getUser(null).getUserName().equals(lockOwner);
            }
        }
        catch ( DfException e ) {
            // treat as not locked
        }
        return locked;
    }
    
    /**
     * return true if and only if the user can create new forms using document forms
     */
    public static boolean canExecuteNewForms(ArgumentList list, Context context, Component comp) {
        // Null context and argument list are replaced with empty ones before the role check.
        if (context == null) {
            context = new Context();
        }
        if (list == null) {
            list = new ArgumentList();
        }

        return hasRolePermission(list, context, comp) && hasXFormsVMVersion();
    }

    /**
     * return true if and only if the user can open existing forms using document forms
     */
    public static boolean canExecuteExistingForms(ArgumentList list, Context context, Component comp) {
        if (context == null) {
            context = new Context();
        }
        if (list == null) {
            list = new ArgumentList();
        }

        return hasRolePermission(list, context, comp) && hasXFormsPermission(list, comp);
    }

    /**
     * Requires the form_user role, or else the superuser privilege bit.
     */
    private static boolean hasRolePermission(ArgumentList list, Context context, Component comp) {
        boolean hasPermission = false;
        IDfSession session = comp.getDfSession();
        final String requiredRole = "form_user";
        hasPermission = RoleService.isUserAssignedRole( null, requiredRole, list, context );

        if (!hasPermission) {
            // check for super user privileges
            hasPermission = hasSuperUserPrivilege(session);
        }
        return hasPermission;
    }

    private static boolean hasXFormsPermission(ArgumentList list, Component comp) {
        return hasXFormsVMVersion();
    }

    private static boolean hasXFormsVMVersion() {
        // Compares up to the first three characters of java.version as strings. For example, "1.6.0_45"
        // gives "1.6" and passes, and "17.0.1" gives "17.", which also sorts after "1.4".
        return StringUtils.left( System.getProperty( "java.version" ), 3 ).compareTo( "1.4" ) >= 0;
    }

    private static boolean hasSuperUserPrivilege(IDfSession session) {
        boolean isSuper = false;
        try {
            IDfUser user = session.getUser( null );
            // Masks the one bit, so other privilege bits do not matter. Failure is rethrown
            // unchecked, unlike the other helpers here.
            isSuper = ( user.getUserPrivileges() & PRIV_SUPERUSER ) != 0;
        }
        catch ( DfException e ) {
            throw new WrapperRuntimeException( "Failed to get user privileges", e );
        }
        return isSuper;
    }

    /**
     * Null when the form has no ID, a null ID, or one that is not an object ID.
     */
    private static IDfSysObject getXFormsObject(XForms form, Component comp) throws DfException {
        IDfSysObject object = null;
        IDfId formId = form.getObjectId();                
        if ( formId!=null && !formId.isNull() && formId.isObjectId() ) {
            object = (IDfSysObject) comp.getDfSession().getObject( formId );
        }
        return object;
    }
    
    /**
     * The form is saved before the user's checkout is cancelled and before it is hidden.
     */
    public static void hideForm(XForms form, Panel containerPanel, Component comp)
    {
        // save and unlock the form
        saveFormInstance( form, comp );        
        unlockForm( form, comp );

        containerPanel.setVisible( false );
        form.setVisible( false );
    }
    
    /**
     * Only the current user's own checkout is cancelled. Errors are ignored.
     */
    public static void unlockForm(XForms form, Component comp)
    {
        // unlock the form
        try
        {
            IDfSysObject object = getXFormsObject( form, comp );
            if ( object!=null )
            {
                // if its checked out by the user, then cancel checkout
                String user = comp.getDfSession().getUser( null ).getUserName();
                if ( user.equals(object.getLockOwner()) )
                {
                    object.cancelCheckout();
                }
            }
        }
        catch ( DfException e )
        {
            // ignore, object is not locked
        }
    }

    public static void showForm(XForms form, Panel containerPanel, Component comp, String formId, String templateId, boolean readOnly, boolean isNew)
    {
        if ( formId==null ) {
            return;
        }

        // before view new form, first close the current form
        saveFormInstance( form, comp );
        try
        {
            IDfSysObject object = getXFormsObject( form, comp );
            if ( object!=null )
            {
                // if its checked out by the user, then cancel checkout
                String lockOwner = object.getLockOwner();
                String user = comp.getDfSession().getUser( null ).getUserName();
                if ( user.equals(lockOwner) )
                {
                    object.cancelCheckout();
                }
            }
        }
        catch ( DfException e )
        {
            // ignore, object is unable to cancel checkout
        }

        DfId idFormId = new DfId( formId );
        // If there is a template have it find the locale specific template or use the specified template
        IDfId idTemplateId = null;
        if(templateId != null && templateId.length() >0)
        {
           DfId idTemplateID = new DfId( templateId );
           // The template is swapped for its locale variant when one exists. An empty templateId
           // leaves the template ID null.
           idTemplateId = getFormTemplateIdWithLocale(comp.getDfSession(), idTemplateID, LocaleService.getLocale());
        }
        // The new IDs are set before the second getXFormsObject call, so that call loads the new
        // form.
        form.setObjectId(idFormId);
        form.setTemplateId(idTemplateId);
        form.setReadOnly(readOnly);
        form.setIsNew(isNew);
        try
        {
            IDfSysObject object = getXFormsObject( form, comp );
            if ( object!=null )
            {
                String lockOwner = object.getLockOwner();
                // if not checked out, check it out automatically
                if ( lockOwner==null || lockOwner.length()==0 )
                {
                    object.checkout();
                }
            }
        }
        catch ( DfException e )
        {
           // ignore, object is unable to checkout
        }
        // once everything is set; we can show the form
        containerPanel.setVisible( true );
        form.setVisible( true );
    }
    
    /**
     * Returns the locale based variant of the passed in XForm template.
     * First looks for a template named with the language and country suffix,
     * then with the language suffix only; falls back to the passed in ID.
     *
     * @param dfSession the session
     * @param objectID the XForm template's object ID
     * @param locale the locale to check for
     * @return ID of the XForm template for the locale
     */
    public static IDfId getFormTemplateIdWithLocale(IDfSession dfSession, IDfId objectID, Locale locale)
    {
    	IDfId localeID = null;
        String queryString;
        try {
            if(objectID != null && !objectID.isNull()){
				IDfPersistentObject persistentobjPersObj =  dfSession.getObject(objectID);
				if(persistentobjPersObj != null)
				{
					String formName = persistentobjPersObj.getString("object_name");
					// The base name is stripped of any locale suffix, so a template such as
					// "expense_de" still finds "expense_fr_CA".
					String originalFormName = getOriginalFormTemplateName( formName );
					// Example: base "expense" with locale fr_CA tries "expense_fr_CA" first, then
					// "expense_fr".
					if (locale.getLanguage() != null && locale.getLanguage().length() > 0 &&
						locale.getCountry() != null && locale.getCountry().length() > 0) {
						queryString = "dm_xfm_form where object_name='" + DfUtil.escapeQuotedString(originalFormName + "_" + locale.getLanguage() + "_" + locale.getCountry()) +"'";
						localeID = ( IDfId ) dfSession.getIdByQualification(queryString);
					}
                    
					if ((localeID==null || localeID.isNull()) && locale.getLanguage() != null && locale.getLanguage().length() > 0) {
						queryString = "dm_xfm_form where object_name='" + DfUtil.escapeQuotedString(originalFormName + "_" + locale.getLanguage()) +"'";
						localeID = ( IDfId ) dfSession.getIdByQualification(queryString);
					}
				}   
            }
                
        }
        catch(DfException e)
        {
            // fall back to the original template
        }

        // Also covers a lookup that threw: the given ID is returned unchanged.
        if (localeID==null || localeID.isNull()) {
        	localeID = objectID; // localized version not found, default to original object    
        }  
        return localeID;      
    }

    /**
     * The purpose of this method is to extract out the original form name (without
     * any indication of locale).
     * 
     * @param name the presumed form name, without indication of file extension
     * @return the original form name (without indication of locale)
     */
    private static String getOriginalFormTemplateName(String name) {
        // Examples: "expense_fr_CA" and "expense_fr" give "expense". "my_form", "new_form_de" and
        // "expense_FR" are returned unchanged. name must not be null.
        String result = name;

		// the last token delimited by an underscore (if present) will be presumed to be an indication of country
        String tokenCountry = null;
        String tokenLanguage = null;

		// last occurrence of an underscore
        int lastUnderscore = result.lastIndexOf("_");
        int firstOccurrence = -1;
		if (lastUnderscore != -1) {
			tokenCountry = result.substring( lastUnderscore+1 );
			firstOccurrence = lastUnderscore;
		}

		if (tokenCountry != null) {
			String remainingName = result.substring( 0, lastUnderscore );
			int prevUnderscore = remainingName.lastIndexOf("_");
			if (prevUnderscore != -1) {
				tokenLanguage = remainingName.substring( prevUnderscore+1 );
				firstOccurrence = prevUnderscore;
			}
		}
			
        // With a single suffix, that suffix is taken as the language.
        if ( tokenCountry!=null && tokenLanguage==null ) {
            tokenLanguage = tokenCountry;
            tokenCountry = null;
        }

        // A suffix counts as locale only when the language is two lowercase letters and the
        // country, if present, is two uppercase letters.
        if ((tokenLanguage == null) || (tokenLanguage.length() == 2 && tokenLanguage.toLowerCase().equals(tokenLanguage) && containsOnlyAlphabet(tokenLanguage))) {
            if ((tokenCountry == null) || (tokenCountry.length() == 2 && tokenCountry.toUpperCase().equals(tokenCountry) && containsOnlyAlphabet(tokenCountry))) {
            	if (tokenLanguage == null) result = name;
            	else result = name.substring(0, firstOccurrence);
            }
        }
		return result;
    }

    /**
     * This method is invoked to verify that the string 'value' contains only alphabetical ASCII characters.
     * @param value
     * @return true if string contains only alphabetical ASCII characters, false otherwise
     */
    private static boolean containsOnlyAlphabet(String value)
    {
        String sAuth = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Callers pass only two-character values. Each character must be an ASCII letter.
        return value.length() == 2 && sAuth.indexOf(value.substring(0,1)) >= 0 && sAuth.indexOf(value.substring(1)) >= 0;
    }
}
