/*
 * Turns id-valued docbase attributes into readable text for a single object and for several
 * objects at once. If a value control for the attribute on the form holds a changed value, that
 * entered value is formatted instead of the stored one. Each id is loaded and shown by its type:
 * folders as their primary path, ACLs, users and groups by name, other sys objects by object name,
 * and anything else as the raw id. Repeating values are split and joined with a localized
 * separator from the resource bundle.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.util.FindDocbaseAttributesInForm;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class DocbaseAttributeIdValueFormatter
    implements IDocbaseAttributeValueFormatter, IMultiObjectsDocbaseAttributeValueFormatter
{
    /**
     * Supplies the localized separator and the multiple-values message.
     */
    private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseAttributeIdValueFormatterNlsProp");

    public DocbaseAttributeIdValueFormatter()
    {
    }

    /**
     * Finds a DocbaseAttributeValue control for this attribute by a depth-first visit of the form.
     * If that control exists and its value has changed, the entered value is formatted; otherwise
     * the persistent object's stored value is read. A DfException from reading is rethrown wrapped
     * in WrapperRuntimeException.
     */
    public String getAttributeDisplayValue(String attributeName, DocbaseObject object)
    {
        String attributeDisplayValue = null;
        try
        {
            FindDocbaseAttributesInForm visitor = new FindDocbaseAttributesInForm(new String[] {
                attributeName
            }, DocbaseAttributeValue.class.getName());
            object.getForm().visitDepthFirst(visitor);
            DocbaseAttributeValue docbaseAttributeValue = (DocbaseAttributeValue)visitor.getAttributeValue(attributeName);
            if(docbaseAttributeValue != null && docbaseAttributeValue.hasValueChanged())
            {
                String value = docbaseAttributeValue.getValue();
                if(!docbaseAttributeValue.isRepeating())
                {
                    attributeDisplayValue = getAttributeDisplayValue(object.getDfSession(), value);
                } else
                {
                    // Entered repeating values are split on the localized separator, and each
                    // token is trimmed before lookup.
                    StringTokenizer st = new StringTokenizer(value, getSeparator());
                    attributeDisplayValue = getRepeatingAttributeDisplayValue(object.getDfSession(), st);
                }
            } else
            {
                IDfPersistentObject persistentObject = object.getDfObject();
                if(!object.isAttributeRepeating(attributeName))
                {
                    IDfId id = persistentObject.getId(attributeName);
                    attributeDisplayValue = getAttributeDisplayValue(object.getDfSession(), id.toString());
                } else
                {
                    // Stored repeating values are joined with the separator and then split again,
                    // so they share the tokenizer path with entered values.
                    String value = persistentObject.getAllRepeatingStrings(attributeName, getSeparator());
                    StringTokenizer st = new StringTokenizer(value, getSeparator());
                    attributeDisplayValue = getRepeatingAttributeDisplayValue(object.getDfSession(), st);
                }
            }
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException("Could not determine id value", ex);
        }
        return attributeDisplayValue;
    }

    /**
     * A changed value control takes precedence here as well, but it is looked up as a
     * MultiObjectsDocbaseAttributeValue. Otherwise, when the objects hold differing values, the
     * localized multiple-values message is returned instead of any id.
     */
    public String getAttributeDisplayValue(String attributeName, DocbaseMultiObjects objects)
    {
        FindDocbaseAttributesInForm visitor = new FindDocbaseAttributesInForm(new String[] {
            attributeName
        }, MultiObjectsDocbaseAttributeValue.class.getName());
        objects.getForm().visitDepthFirst(visitor);
        MultiObjectsDocbaseAttributeValue docbaseAttributeValue = (MultiObjectsDocbaseAttributeValue)visitor.getAttributeValue(attributeName);
        String attributeDisplayValue = null;
        if(docbaseAttributeValue.hasChanged())
        {
            if(!docbaseAttributeValue.isRepeating())
            {
                attributeDisplayValue = getAttributeDisplayValue(objects.getDfSession(), docbaseAttributeValue.getValue());
            } else
            {
                StringTokenizer st = new StringTokenizer(docbaseAttributeValue.getValue(), getSeparator());
                attributeDisplayValue = getRepeatingAttributeDisplayValue(objects.getDfSession(), st);
            }
        } else
        {
            List attrValues = objects.getAttrValues(attributeName);
            if(DocbaseAttributeValueUtility.hasMultipleValues(attrValues))
                attributeDisplayValue = m_nlsResourceClass.getString("MSG_MULTIPLE_VALUES", LocaleService.getLocale());
            else
            if(!objects.isAttrRepeating(attributeName))
            {
                // Only the first entry of attrValues is formatted.
                String id = (String)attrValues.get(0);
                attributeDisplayValue = getAttributeDisplayValue(objects.getDfSession(), id);
            } else
            {
                attributeDisplayValue = getRepeatingAttributeDisplayValue(objects.getDfSession(), attrValues);
            }
        }
        return attributeDisplayValue;
    }

    /**
     * Null and the all-zero id string both give an empty string. Otherwise the result starts as
     * the id itself and is replaced by a name chosen from the loaded object's type, where the
     * first type test that matches wins. If loading or reading throws DfException, the id text is
     * returned unchanged.
     */
    public static String getAttributeDisplayValue(IDfSession session, String id)
    {
        if(id != null && id.length() >= 0 && !id.equals("0000000000000000"))
        {
            String attrDisplayValue = id;
            try
            {
                IDfPersistentObject target = ObjectCacheUtil.getObject(session, id);
                if(target instanceof IDfFolder)
                    attrDisplayValue = FolderUtil.formatFolderPath(FolderUtil.getPrimaryFolderPath(target.getObjectId().getId(), true));
                else
                if(target instanceof IDfACL)
                    attrDisplayValue = ((IDfACL)target).getObjectName();
                else
                if(target instanceof IDfUser)
                    attrDisplayValue = ((IDfUser)target).getUserName();
                else
                if(target instanceof IDfGroup)
                {
                    attrDisplayValue = ((IDfGroup)target).getGroupName();
                    // A group with a non-null native room id shows its display name instead of its
                    // group name.
                    if(!((IDfGroup)target).getGroupNativeRoomId().isNull())
                        attrDisplayValue = ((IDfGroup)target).getGroupDisplayName();
                } else
                if(target instanceof IDfSysObject)
                    attrDisplayValue = ((IDfSysObject)target).getObjectName();
            }
            catch(DfException ex) { }
            return attrDisplayValue;
        } else
        {
            return "";
        }
    }

    /**
     * Formats each token separately and joins the non-empty results with the separator, so empty
     * results leave no extra separator. For tokens A, the all-zero id and B, the result is nameA,
     * then the separator, then nameB.
     */
    private String getRepeatingAttributeDisplayValue(IDfSession session, StringTokenizer cid)
    {
        String attributeDisplayValue = "";
        while(cid.hasMoreTokens())
        {
            String tokenDisplayValue = getAttributeDisplayValue(session, cid.nextToken().trim());
            if(tokenDisplayValue.length() == 0)
                continue;
            if(attributeDisplayValue.length() == 0)
                attributeDisplayValue = tokenDisplayValue;
            else
                attributeDisplayValue = attributeDisplayValue + getSeparator() + tokenDisplayValue;
        }

        return attributeDisplayValue;
    }

    /**
     * Reads the first element of cids as the list of ids and skips all-zero ids before lookup.
     * Unlike the tokenizer variant, an empty formatted result after the first value is still
     * appended with a separator.
     */
    private String getRepeatingAttributeDisplayValue(IDfSession session, List cids)
    {
        String attributeDisplayValue = "";
        for(Iterator cidIt = ((List)cids.get(0)).iterator(); cidIt.hasNext();)
        {
            String cid = (String)cidIt.next();
            if("0000000000000000".equals(cid))
                continue;
            if(attributeDisplayValue.length() == 0)
                attributeDisplayValue = getAttributeDisplayValue(session, cid);
            else
                attributeDisplayValue = attributeDisplayValue + getSeparator() + getAttributeDisplayValue(session, cid);
        }

        return attributeDisplayValue;
    }

    /**
     * Looked up on every call for the current locale, so splitting and joining within one locale
     * use the same string.
     */
    private String getSeparator()
    {
        return m_nlsResourceClass.getString("MSG_SEPARATOR", LocaleService.getLocale());
    }
}
