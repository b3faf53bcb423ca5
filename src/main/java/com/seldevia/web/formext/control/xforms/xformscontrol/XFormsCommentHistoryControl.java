/*
 * Holds the server-side state of a comment-history control: layout strings and the stored comment
 * entries. When the form is submitted, updateXFormsElement reads the newly typed text and prefixes
 * it with the login user name and a local timestamp, joined by USER_TIME_DELIMITER. It stores that
 * combined string through setValue. getTokenizedTexts splits such an entry back into user, time
 * and comment, and XFormsCommentHistoryControlTag calls it for every entry it renders. The tag
 * fills the layout setters and setValues before rendering.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;

import java.util.Calendar;
import java.util.StringTokenizer;

public class XFormsCommentHistoryControl extends XFormsControl
{
    //HTML attributes
    private String m_strWidth               = null;
    private String m_strCommentHeight       = null;
    private String m_strInputHeight         = null;
    private String m_strCommentHeightAutoFit = null;
    private String m_strMaxLength           = null;
    private String m_strWrap                = null;
    /**
     * Stored comment entries, one formatted string per element. setValues fills this with a fresh
     * array, so later edits to the caller's array do not reach it.
     */
    private String[] m_strValues;


    /**
     * StringTokenizer treats each character of this string as a delimiter, so a '|' or '~' inside
     * the user name also splits the entry.
     */
    protected final static String USER_TIME_DELIMITER = "|~";

    public static final String EVENT_ONVALUECHANGE = "onvaluechange";
    public static final String EVENT_ONPROPERTYCHANGE = "onPropertyChange";


    public void updateXFormsElement()
    {
        // Blank or whitespace-only input returns early, so an empty submit neither adds an entry
        // nor changes the bound value.
        String strVal = getRequestParameter(getNonRenderElementName());

        if (strVal == null || strVal.trim().length() == 0)
            return;//do not do anything

        //get the current user
        IDfSession dfSession = ((Component)getForm()).getDfSession();
        // Kept as the author name when getLoginUserName throws DfException, which the catch below
        // swallows.
        String strCurUser = "unknown user";

        try
        {
            strCurUser = dfSession.getLoginUserName();
        }
        catch (DfException ex)
        {
        }

        //append "user name", "time", and "new comment text"
        StringBuffer sbValBuff = new StringBuffer();

        // Builds user, delimiter, timestamp, delimiter, text; for user u1 and comment ok this
        // gives u1, then |~, the timestamp, |~ and ok.
        sbValBuff.append(strCurUser).
                append(USER_TIME_DELIMITER).
                append(getStringForTodayAsDate()).
                append(USER_TIME_DELIMITER).
                append(strVal);

        //setValue
        setValue(sbValBuff.toString());
    }

    /**
     * Builds a zero-padded yyyy-MM-dd HH:mm:ss string from the default-locale Calendar. The tag's
     * toDateTimeString parses exactly this layout.
     */
    public String getStringForTodayAsDate()
    {

        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so 1 is added; index 2 becomes 3, padded to 03.
        int month = cal.get(Calendar.MONTH) + 1 ;

        String stringForTodayDate =
           cal.get(cal.YEAR)+
           "-" +
           (month  < 10 ? "0" : "") + month +
           "-" +
           (cal.get(cal.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(cal.DAY_OF_MONTH)+
           " " +
           ((cal.get(cal.HOUR_OF_DAY) < 10 ? "0" : "") + cal.get(cal.HOUR_OF_DAY))+
           ":" +
           ((cal.get(cal.MINUTE) < 10 ? "0" : "") + cal.get(cal.MINUTE))+
           ":" +
           ((cal.get(cal.SECOND) < 10 ? "0" : "") + cal.get(cal.SECOND));

        return stringForTodayDate;
    }

    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    public String getWidth()
    {
        return m_strWidth;
    }

    public void setCommentHeight(String commentHeight)
    {
        m_strCommentHeight = commentHeight;
    }

    public String getCommentHeight()
    {
        return m_strCommentHeight;
    }

    public void setCommentHeightAutoFit(String commentHeightAutoFit)
    {
        m_strCommentHeightAutoFit = commentHeightAutoFit;
    }

    public String getCommentHeightAutoFit()
    {
        return m_strCommentHeightAutoFit;
    }

    public void setInputHeight(String inputHeight)
    {
        m_strInputHeight = inputHeight;
    }

    public String getInputHeight()
    {
        return m_strInputHeight;
    }

    public void setWrap(String wrap)
    {
        m_strWrap = wrap;
    }

    public String getWrap()
    {
        return m_strWrap;
    }


    public String[] getValues()
    {
        return m_strValues;
    }

    public void setValues(String[] values)
    {
        // Null input leaves the field null. An empty array yields an empty copy, not null.
        m_strValues = null;
        if (values != null)
        {
            m_strValues = new String[values.length];           
            if(values.length > 0) {
                 System.arraycopy(values, 0, m_strValues, 0, values.length);
            }      
        }
    }

    /**
     * Adds both event names to the inherited list so that handlers can be registered for them and
     * the tag can render them.
     */
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), new String[] {EVENT_ONVALUECHANGE,
                                                                       EVENT_ONPROPERTYCHANGE});
    }

     /**
     *  Parse the value string
     *  <p/>
     *  0: user_name
     *  1: time string
     *  2: comment
     */
     public String[] getTokenizedTexts(String strVal)
     {
        // The empty-string defaults are what the caller gets for any part not found. The catch
        // returns whatever was filled before the failure, so null input gives three empty strings
        // and a bare u1 gives u1 followed by two empty strings.
        String[] sArray = {"","",""};

         try{
             StringTokenizer st = new StringTokenizer(strVal,USER_TIME_DELIMITER);

             if (st.hasMoreTokens())
                 sArray[0] = st.nextToken();

             if (st.hasMoreTokens())
                 sArray[1] = st.nextToken();

             // The comment is the rest of the entry, kept whole even if it contains '|' or '~'.
             String strRest = st.nextToken("");
             // nextToken("") returns the rest of the string including the delimiter characters
             // after the time, so the leading two-character delimiter is removed; for u1, |~, T,
             // |~, a|b the rest |~a|b becomes a|b.
             sArray[2] = strRest.startsWith(USER_TIME_DELIMITER) ? strRest.substring(USER_TIME_DELIMITER.length()) : strRest;

          }
          catch(Exception e){
          }

           return sArray;
     }

     /**
     * Gets the focus ID of this control
     *
     * @return the element name of this control
     */
    public String getFocusId()
    {
        return getElementName();

    }

    public String getMaxLength()
    {
        return m_strMaxLength;
    }

    public void setMaxLength(String maxLength)
    {
        this.m_strMaxLength = maxLength;
    }
}
