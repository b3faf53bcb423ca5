/*
 * Sets and protects the r_version_label attribute of repository sysobjects, for one form object or
 * for a list of objects. Setting the attribute removes every existing label that is not numeric,
 * CURRENT or _NEW_, then marks each new label, skipping those same kinds, so those labels can
 * never be changed from here. The single-object read-only check looks at the permit level, the
 * immutable and frozen flags, the lock owner and modify-on-version, while the multi-object check
 * defers to DocbaseMultiObjects. Any other attribute name is ignored when setting and always
 * reported as read-only.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;

/**
 * Sets the value of the version_label attribute.
 *
 */
public class DocbaseAttributeVersionLabelSetValueHandler implements IDocbaseAttributeSetValueHandler, IMultiObjectsDocbaseAttributeSetValueHandler
{
    private static final String VERSION_LABEL_ATTRIBUTE = "r_version_label";
    private static final String CURRENT_LABEL = "CURRENT";
    private static final String NEW_LABEL = "_NEW_";
    private static final char PERIOD = '.';

    /** {@inheritDoc}
     *  @see com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler#setAttributeValue(java.lang.String, com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler.IValue, com.seldevia.web.formext.control.docbase.DocbaseObject)
     */
    public void setAttributeValue(String attributeName,
                                  IDocbaseAttributeSetValueHandler.IValue value, 
                                  DocbaseObject docbaseObject) throws DfException
    {
        String[] versionLabels = null;
        
        if ( attributeName.equals(VERSION_LABEL_ATTRIBUTE) )
        {
            IDfPersistentObject object = docbaseObject.getDfObject();
            
            // Only value type 0 supplies labels. Any other type leaves versionLabels null, so the
            // existing labels are still removed but none are added.
            if ( value.getType() == 0 )
            {
                versionLabels = value.getStringArray();
            }
            
            updateVersionLabelForObject(object, attributeName, versionLabels);
        }
    }
    
    /** {@inheritDoc}
     *  @see com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler#isAttributeReadOnly(java.lang.String, com.seldevia.web.formext.control.docbase.DocbaseObject)
     */
    public boolean isAttributeReadOnly(String attributeName, 
                                       DocbaseObject docbaseObject)
    {
        // The attribute stays read-only unless every check below passes.
        boolean isReadOnly = true;
        
        if ( attributeName.equals(VERSION_LABEL_ATTRIBUTE) )
        {
            try
            {
                IDfPersistentObject po = docbaseObject.getDfObject();
                
                if ( po instanceof IDfSysObject )
                {
                    IDfSysObject sys = (IDfSysObject)po;
                    
                    boolean isImmutable = sys.isImmutable();
                    boolean isFrozen = sys.isFrozen();
                    int permit = sys.getPermit();
                    
                    if ( permit >= 5 ) //user can version the object
                    {
                        boolean ignoreImmutable = DocbaseAttributeCache.getDfTypedObject(attributeName, 
                                                                                         docbaseObject).getBoolean("ignore_immutable");
                        
                        // ignore_immutable, read from the cached attribute data, lets an immutable
                        // object's labels still be edited; a frozen object always stays read-only.
                        if ( (isImmutable == false || ignoreImmutable == true) &&
                             isFrozen == false )
                        {
                            String currentUser = docbaseObject.getDfSession().getLoginUserName();
                            String owner = sys.getLockOwner();
                            
                            // Labels are editable when the object is unlocked or locked by this
                            // user and the permit is above 5, or when this user holds the lock and
                            // modify-on-version is set. For example, permit 5 with the user's own
                            // lock and modify-on-version is editable, but permit 5 with no lock is
                            // read-only.
                            if ( ((owner == null || owner.equals("") || owner.equals(currentUser)) && 
                                  permit > 5) ||
                                 (owner != null && owner.equals(currentUser) && 
                                  docbaseObject.isModifyOnVersion()) )
                            {
                                isReadOnly = false;
                            }
                        }
                    }
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Error determining if object is modifiable", e);
            }
        }
        
        return isReadOnly;
    }
    
    /** {@inheritDoc}
     *  @see com.seldevia.web.formext.control.docbase.IDocbaseAttributeSetValueHandler#isAttributeReadOnly(java.lang.String, com.seldevia.web.formext.control.docbase.DocbaseMultiObjects)
     */
    public boolean isAttributeReadOnly(String attributeName, 
                                       DocbaseMultiObjects handler)
    {
        boolean isReadOnly = true;
        
        if ( VERSION_LABEL_ATTRIBUTE.equals(attributeName) )
        {
            // Editable only when DocbaseMultiObjects reports all the objects as modifiable for
            // this attribute.
            isReadOnly = !handler.areObjectsModifiable(attributeName);
        }

        return isReadOnly;    
    }

    /** {@inheritDoc}
     *  @see com.seldevia.web.formext.control.docbase.IMultiObjectsDocbaseAttributeSetValueHandler#setAttributeValue(java.lang.String, com.seldevia.web.formext.control.docbase.IMultiObjectsDocbaseAttributeSetValueHandler.IMultiObjectsValue, java.util.List)
     */
    public void setAttributeValue(String attrName, 
                                  IMultiObjectsDocbaseAttributeSetValueHandler.IMultiObjectsValue value, 
                                  List<IDfPersistentObject> listOfObjects) throws DfException
    {
        if ( VERSION_LABEL_ATTRIBUTE.equals(attrName) &&
             listOfObjects != null )
        {
            String[] versionLabels = null;
            
            // Only type code 6 supplies labels here; otherwise null is passed, which removes the
            // existing labels without marking any.
            if ( value.getType() == 6 )
            {
                versionLabels = value.getStringArray();
            }
            
            // Every object gets the same label list. A failure throws out of the loop at that
            // object, so later objects are not updated.
            for (int ii = 0; ii < listOfObjects.size(); ii++)
            {
                IDfPersistentObject object = (IDfPersistentObject)listOfObjects.get(ii);

                updateVersionLabelForObject(object, attrName, versionLabels);
            }
        }
    }
    
    private void updateVersionLabelForObject(IDfPersistentObject object, 
                                             String attrName, 
                                             String[] versionLabels)
    {
        try
        {
            // Objects that are not sysobjects are skipped without any change.
            if ( object instanceof IDfSysObject )
            {                
                int count = object.getValueCount(attrName);
                StringBuffer tmpStr = new StringBuffer();
                
                for (int ii = 0; ii < count; ii++)
                {
                    // Reads r_version_label by name while counting attrName; the callers pass only
                    // that attribute, so the two agree.
                    String label = object.getRepeatingString(VERSION_LABEL_ATTRIBUTE, ii);
                    
                    if ( isNumericLabel(label) == false &&
                         label.equals(CURRENT_LABEL) == false &&
                         label.equals(NEW_LABEL) == false )
                    {
                        // The labels are joined with commas so one unmark call removes them all.
                        // For example, [1.0, CURRENT, draft, review] gives unmark("draft,review").
                        if ( tmpStr.length() > 0 )
                        {
                            tmpStr.append(",");
                        }
    
                        tmpStr.append(label);
                    }
                }
                
                IDfSysObject sys = (IDfSysObject)object;
                
                if ( tmpStr.length() > 0 )
                {
                    //Unmark everything but CURRENT, also ignore any numeric labels
                    
                    sys.unmark(tmpStr.toString());
                }
                
                if ( versionLabels != null )
                {
                    //Mark it as whatever the new version label is
                    
                    for (int ii = 0; ii < versionLabels.length; ii++)
                    {
                        String label = versionLabels[ii];
    
                        // The same filter applies to new labels. For example, [CURRENT, approved,
                        // 2.0] marks only "approved".
                        if ( isNumericLabel(label) == false &&
                             label.equals(CURRENT_LABEL) == false &&
                             label.equals(NEW_LABEL) == false )
                        {
                            sys.mark(label);
                        }
                    }
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Error in updating the version label for object", e);
        }
    }
    
    // a label made only of digits and periods, with at least one digit
    private boolean isNumericLabel(String versionLabel)
    {
        boolean hasDigit = false;
        boolean allDigitsAndPeriods = true;
        
        // The label must not be null, because the iterator cannot be built from null.
        StringCharacterIterator iter = new StringCharacterIterator(versionLabel);
        for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next())
        {
            if ( Character.isDigit(c) )
            {
                hasDigit = true;
            }
            else if ( c != PERIOD )
            {
                allDigitsAndPeriods = false;
            }
        }
        
        // Both flags are needed: "1.2" is numeric, while "..." (no digit), "1.a" (a letter) and ""
        // (no digit) are not.
        return allDigitsAndPeriods && hasDigit;
    }
}
