/*
 * Presents a rich-text attribute of a repository object as a form control value. The owning
 * DocbaseObject control, found on the form through getObject(), supplies the underlying object and
 * session. Content comes from the RichTextService singleton's manager, looked up by attribute name
 * and object id. Read-only status comes from the object's permit, immutability, freeze and lock
 * state, and is cached for each instance. getRichTextValue also records whether the filtered
 * output had formatting tags, which hasFormattingTag reports afterwards.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.util.IRichTextFormattingTagFinder;
import com.seldevia.web.util.RichTextService;

public class RichTextDocbaseAttributeValue extends DocbaseAttributeValue
{

	public RichTextDocbaseAttributeValue()
	{
        // Overriding these settings here means that they can't be overridden
        // with the attribute tag.  Since we don't use these attributes
        // internally we can prevent them from seeming to have an effect
        // externally.

        setRepeating(false);
        setIsHidden(false);
        setVisible(true);
        setReadonly(false);
        setRequired(false);
        setMask(null);
	}

    // Rich text attributes are by nature readonly and the globally
    // readonly property is ignored.  However, the form APIs should
    // be aware of a read-write status for other reasons.  One way to
    // get this destinction is by making isReadonly() return an
    // accurate reading.
    public boolean isReadonly() 
    {
        // This is the inverse of the cached modifiability check, so a failed object read surfaces
        // here as a WrapperRuntimeException rather than a false result.
        if(isObjModifiable())
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    private boolean isObjModifiable()
    {   
        // The check runs on the first call only, and later calls return the stored Boolean without
        // reading the object again.
        if(m_bIsObjModifiable == null)
        {
             boolean bIsObjModifiable = false;
             // This assumes the control registered under getObject() is a DocbaseObject; any other
             // control type throws ClassCastException.
             DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        
             try
            {
                IDfPersistentObject dfObject = docbaseObject.getDfObject();
            
                // the test for permissions only applies to SysObjects since
                // they are the only kind of objects which have this property
                // we assume all other objects are always modifiable.
                if(dfObject instanceof IDfSysObject)
                {
                    // The only tricky part is if the object is checked out
                    // then only the document owner (the differs from the
                    // session user) can modify it through checkout version.
                
                    int iPermit =((IDfSysObject)dfObject).getPermit();
                    // A SysObject with a permit below 5, or one that is immutable or frozen, skips
                    // this block and stays unmodifiable.
                    if( iPermit >= 5 &&
                       !((IDfSysObject)dfObject).isImmutable() &&
                       !((IDfSysObject)dfObject).isFrozen()
                     )
                    {

                       // Example: with permit 6 and no lock owner, the first branch passes. Permit
                       // exactly 5 passes only when the login user holds the lock and
                       // isModifyOnVersion() is true. A lock held by another user fails both
                       // branches.
                       String strLockOwner = ((IDfSysObject)dfObject).getLockOwner();
                       String strLoginName = docbaseObject.getDfSession().getLoginUserName();

                       // unlocked or locked by the current user with a permit above 5,
                       // or locked by the current user when modifying on a new version
                       if(((strLockOwner == null || strLockOwner.equals("") || strLockOwner.equals(strLoginName))
                           && iPermit > 5)
                         ||(strLockOwner != null && strLockOwner.equals(strLoginName) && docbaseObject.isModifyOnVersion()))
                       {
                           bIsObjModifiable = true;
                       }

                    }
                }
                else
                {
                    bIsObjModifiable = true;
                }
            }
            catch(DfException e)
            {
                // Any DfException from the reads above is rethrown unchecked.
                throw new WrapperRuntimeException
                    ("Failed to get ignore_immutable attribute", e);
            }

            m_bIsObjModifiable = bIsObjModifiable;
        }

        return m_bIsObjModifiable.booleanValue();
    }

    public IRichText getRichTextInterface() throws DfException
    {
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        IDfSysObject mySysObject = null;
        // The underlying object must be an IDfSysObject, or this cast throws ClassCastException.
        mySysObject = (IDfSysObject)docbaseObject.getDfObject();
        RichTextService rtService = RichTextService.getInstance();
        IRichTextManager richSvc = rtService.getRichTextManager();
        String sAttrib = getAttribute();

        // The callers below treat a null result as an empty value.
        IRichText richtext = richSvc.getRichText(sAttrib, mySysObject.getObjectId());

        return richtext;
    }

    public String getRichTextValue()
    {
        // This empty string is returned when the attribute has no rich text.
        String strValue = "";

        IRichText richtext = null;
        try
        {
            richtext = getRichTextInterface();
            if(richtext == null)
            {
                return strValue;
            }

            RichTextService rtService = RichTextService.getInstance();
            IRichTextFilter outputFilter = rtService.getOutputFilter();
            // The same output filter is passed to the formatting tag finder, so the tag flag
            // describes this read.
            strValue = richtext.getContent(outputFilter);

            IRichTextFormattingTagFinder formattingTagFinder = rtService.getFormattingTagFinder(outputFilter);
            m_bHasFormattingTag = formattingTagFinder.hasFormattingTag();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return strValue;
    }
    
    public boolean hasFormattingTag()
    {
        // This is false until getRichTextValue has run and found tags. A null rich text leaves the
        // earlier value unchanged.
        return m_bHasFormattingTag;
    }

    public String getPlainTextValue()
    {
        String strValue = "";

        IRichText richtext = null;
        try
        {
            richtext = getRichTextInterface();
            if(richtext == null)
            {
                return strValue;
            }
            // This reads the content without the output filter and never updates the formatting
            // tag flag.
            strValue = richtext.getContentAsText();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return strValue;
    }

    public String getDisplayValue(String strValue)
    {
        // The value is returned unchanged.
        String strDisplayValue = strValue;

        return strDisplayValue;
    }

    public boolean hasCompleteList()
    {
        return true;
    }

    /** Return true if value assistance is available. */
    public boolean hasValueAssistance()
    {
        return false;
    }

    /** Determines if attribute name that was set is a valid one. */
    public boolean isAttributeExists()
    {
        // The attribute is always reported as existing, so its name is not checked.
        return true;
    }

    public String getAttributeLabel()
    {
        // This returns the raw attribute name and does not consult the pseudo-attribute label.
        return getAttribute();
    }

	protected boolean isControlInitialized()
	{
		return true;
	}

    /**
     * Null means the modifiability check has not run yet.
     */
    private Boolean m_bIsObjModifiable = null;
    /**
     * Only getRichTextValue sets this.
     */
    private boolean m_bHasFormattingTag = false;
}
