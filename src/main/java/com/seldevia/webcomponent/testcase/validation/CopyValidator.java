package com.seldevia.webcomponent.testcase.validation;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Used to validate a Copy action.
*/
public class CopyValidator extends AbstractDocbaseActionValidator
{
    /**
     * Localized name templates used to recognise names built with a copy prefix; both helper
     * methods below read MSG_COPY_OF and MSG_NTH_COPY_OF from it for the current locale.
     */
    private static NlsResourceBundle s_nameBundle =
            new NlsResourceBundle("com.seldevia.web.formext.clipboard.ObjectNameNlsProp");
    private String  m_folderPath      = null;
    private IClipboard m_clipboard        = null;

    /**
     * Capture group holding the bare name in the patterns built by getOriginalObjectName; that
     * method puts its only capturing group around the name argument.
     */
    private static int NAME_GROUP_NUMBER = 1;

    /**
     * Just grabs misc state required for later validation.  Access to the folder
     * path and clipboard is needed.
     */
    public void saveInitialState(String actionName, ArgumentList args, Context context, Form form)
    {
        // The clipboard is reached through Component, so any other Form type is rejected before
        // anything is stored.
        if (!(form instanceof Component))
        {
            throw new IllegalArgumentException("CopyValidator.saveInitialState() expects a Component as the fourth argument");
        }

        m_folderPath = args.get("folderPath");
        IClipboard clipboard = ((Component)form).getClipboard();
        m_clipboard = clipboard;
    }

    /**
     * Checks that every item on the clipboard has a copy in the destination folder.
     */
    public void validateDocbaseAction(IDfSession session, String actionName, boolean successful, Map returnValues)
    {
        IDfClientX clientx            = new DfClientX();
        // The clipboard is read at validation time, so it must still hold the copied items after
        // the action runs.
        Iterator   clipboardItems = m_clipboard.ids();
        Vector vContents = new Vector();

        try
        {
            //get contents of folder to copy into 
            IDfCollection col = (session.getFolderByPath(m_folderPath)).getContents("object_name");
            // Names are gathered once so each clipboard item can be matched against them without
            // another query.
            try
            {
                while (col.next())
                {
                    String strObjectName = col.getString("object_name");
                    vContents.addElement(strObjectName);
                }
            }
            finally
            {
                col.close();
            }

            //match the name in the folder contents with the name on the clipboard
            //while dealing with the "Copy(n) Of " and "Copy Of " prefixes
            //if the action failed, there is no name to match - so we fail here
            while (clipboardItems.hasNext())
            {
                String objectId = clipboardItems.next().toString();
                IDfSysObject object = (IDfSysObject) session.getObject(clientx.getId(objectId));
                String objectName = object.getObjectName();
                boolean found = false;
                int i_found = (-1);
                
                //search using actual clipboard object_name
            	found = vContents.contains(objectName);
            	
            	if (found)
            	{
            		// A matched name is removed so two clipboard items with the same name cannot
            		// both be satisfied by one folder entry.
            		vContents.remove(objectName);
            	}
            	else
            	{
            		// A clipboard item that already has a copy prefix is reduced to its bare name
            		// first, so a copy of "Copy Of foo.doc" still matches the same pattern family
            		// as a copy of "foo.doc".
            		String originalObjectName = getOriginalObjectName(objectName);
	                Pattern namePattern = getEquivalentNamesPattern(originalObjectName);
	                for (int i=0; i<vContents.size();i++)
	                {
	                    // find() is unanchored, so a folder name that only contains the prefixed
	                    // form somewhere inside it also counts as a match.
	                    Matcher matcher = namePattern.matcher(""+vContents.get(i));
	                    if (matcher.find())
	                    {
	                        found = true;
	                        i_found = i;
	                        break;
	                    }
	                }
	                if (found)
	                {
	                	// Removal is by index because only the loop knows which entry matched.
	                	vContents.remove(i_found);
	                }
	                else
	                {
	                    TestCase.fail("The object "+objectName+" was not copied to folder  "+m_folderPath+"!");
	                }
            	}            	
            }
        }
        catch (DfException ex)
        {
            throw new TestCaseError("Could not determine if the document was copied.", ex);
        }
    }

    /**
     * Uses a regular expression to test if the contents include one of the desired
     * equivalent names.  The object name and prefix list that defines the
     * equivalent names is as follows:
     * <ul>
     * <li>"Copy Of Name"</li>
     * <li>"Copy(2) Of Name"</li>
     * <li>"Copy(3) Of Name"</li>
     * <li>"Copy(...) Of Name"</li>
     * </ul>
     *
     * @param   objectName The name of the object - "foo.doc"
     *
     * @return  A pattern that tests one of the names in the list as defined above.
     */
    private static Pattern getEquivalentNamesPattern(String objectName)
    {
        String nameCopyOf = (String)s_nameBundle.getString("MSG_COPY_OF", new String[]{Pattern.quote(objectName)}, LocaleService.getLocale());
        // ".*" fills the copy-number slot, so "Copy(2) Of foo.doc" and "Copy(17) Of foo.doc" match
        // alike; the object name is inserted quoted, so regex characters in it such as "." match
        // literally.
        String nameNthCopyOf = (String)s_nameBundle.getString("MSG_NTH_COPY_OF", new String[]{".*",Pattern.quote(objectName)}, LocaleService.getLocale());
        return Pattern.compile("("+nameCopyOf+")|("+nameNthCopyOf+")");
    }

    /**
     * Strips a "Copy Of " or "Copy(n) Of " prefix from the name, if present.
     */
    private static String getOriginalObjectName(String objectName)
    {
        String strReturn = "";
        // "(.*)" becomes capture group 1, which holds the bare name; the outer "(?:...)" adds no
        // group of its own.
        String nameCopyOf = "(?:"+s_nameBundle.getString("MSG_COPY_OF", new String[]{"(.*)"}, LocaleService.getLocale())+")";
        // "?:.*" placed just inside the template's own parentheses makes the copy number
        // non-capturing, which leaves "(.*)" as group 1.
        String nameNthCopyOf = "(?:"+s_nameBundle.getString("MSG_NTH_COPY_OF", new String[]{"?:.*","(.*)"}, LocaleService.getLocale())+")";
        Pattern patternCopyOf = Pattern.compile(nameCopyOf);
        Matcher matcherCopyOf = patternCopyOf.matcher(objectName);

        Pattern patternNthCopyOf = Pattern.compile(nameNthCopyOf);
        Matcher matcherNthCopyOf = patternNthCopyOf.matcher(objectName);

        // The simple prefix is tried first; if neither pattern matches, the name is returned
        // unchanged.
        if (matcherCopyOf.find())
        {
            strReturn = matcherCopyOf.group(NAME_GROUP_NUMBER);
        }
        else if (matcherNthCopyOf.find())
        {
            strReturn = matcherNthCopyOf.group(NAME_GROUP_NUMBER);
        }
        else
        {
            strReturn = objectName;
        }

        return strReturn;
    }
}
