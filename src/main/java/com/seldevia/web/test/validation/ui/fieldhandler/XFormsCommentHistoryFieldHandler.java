/*
 * Reports "true" or "false" for whether a comment history control holds an entry matching the
 * given user and comment arguments, and hands the control's raw entries to callers as input
 * assistance. getValue splits each stored entry with getTokenizedTexts into three tokens, escapes
 * each token, then compares the first and third tokens with the "user" and "comment" arguments.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsCommentHistoryControl;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.XFormsCommentHistory;
import com.seldevia.web.util.SafeHTMLString;

import java.util.StringTokenizer;

/**
 * Field handler for an XFormsCommentHistoryControl.
 */
public class XFormsCommentHistoryFieldHandler extends UIValidationFieldHandler
{
    /**
     * StringTokenizer treats each character here as its own delimiter, so a lone '|' or '~' also
     * splits, and runs of delimiters collapse.
     */
    private static final String USER_TIME_DELIMITER = "|~";
    
    /**
     * Constructor Default Constructor
     *
     */
    public XFormsCommentHistoryFieldHandler()
    {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getValue(Control control, String property, ArgumentList arguments)
    {
        // Other controls or properties give null, not "false"; property must be non-null.
        if(!(control instanceof XFormsCommentHistoryControl) || (!property.equals("comments")))
        {
            return null;   
        }

        XFormsCommentHistoryControl comments = (XFormsCommentHistoryControl) control;
        String[] values = comments.getValues();
        
        boolean found = false;
        
        // Scanning does not stop at a match; the result only depends on whether any entry matched.
        for(int i=0; i< values.length; i++)
        {

            String usernameCommentText[] = getTokenizedTexts(values[i]);
            for(int j=0; j< usernameCommentText.length; j++)
            {
                // Tokens are escaped before comparison, so the arguments must already be in
                // escaped form to match.
                usernameCommentText[j] = SafeHTMLString.escapeAttribute(usernameCommentText[j]);
                usernameCommentText[j] = EventProducerHelper.escapeReturnCharacters(usernameCommentText[j]);
            }
            
            //If arguments match user and comment then return true
            if(arguments != null && usernameCommentText[0].equals(arguments.get("user")) && usernameCommentText[2].equals(arguments.get("comment")))
            {
                found = true;
            }
        }
        if(found)
        {
            return "true";
        }
        else
        {
            return "false";
        }                               
    }

    /**
     * {@inheritDoc}
     */
    public InputAssistance getInputAssistance(Control control, String property, ArgumentList arguments)
    {
        XFormsCommentHistory xfch = new XFormsCommentHistory();
        
        // The cast is unchecked, so any other control type throws ClassCastException.
        XFormsCommentHistoryControl comments = (XFormsCommentHistoryControl) control;
        xfch.setComments(comments.getValues());
       
        return xfch;
    }


    /**
     * Returns the tokenized texts.
     * @param origString string to split
     * @return texts[]
     */
    public static String[] getTokenizedTexts(String origString)
    {
        // Keeping three slots lets callers index 0 to 2 safely; for example "bob|~t|~hi|~x" gives
        // bob, t, hi and drops x.
        String[] texts = { "", "", "" };

        try
        {
            StringTokenizer tokens = new StringTokenizer(origString, USER_TIME_DELIMITER);
            if (tokens.hasMoreTokens())
            {
                texts[0] = tokens.nextToken();
            }
            if (tokens.hasMoreTokens())
            {
                texts[1] = tokens.nextToken();
            }
            if (tokens.hasMoreTokens())
            {
                texts[2] = tokens.nextToken();
            }
        }
        catch (Exception e)
        {
            // A null origString fails in the StringTokenizer constructor, leaving three empty
            // strings.
            return texts;
        }
        return texts;

    }
}
