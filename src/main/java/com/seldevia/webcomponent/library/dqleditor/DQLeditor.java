/*
 * A web component that runs a read query and shows the result set as a table of padded,
 * fixed-width columns, in either a text area or an HTML label. onInit loads the control values
 * from the member defaults and keeps any non-empty "query" argument, which onRender runs once. The
 * button, radio and column-width handlers update the member state and then re-run whatever is in
 * the DQL text area. executeQuery writes one header row of attribute names, then up to
 * m_iMaxResults value rows, and always closes the collection.
 */
package com.seldevia.webcomponent.library.dqleditor;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

public class DQLeditor extends Component
{
    // Control name constants.
    public static final String CONTROL_DQL            = "txtDQL";
    public static final String CONTROL_RESULTS_TEXT   = "txtResults";
    public static final String CONTROL_RESULTS_HTML   = "lblResults";
    public static final String CONTROL_SHOWASTEXT     = "radShowAsText";
    public static final String CONTROL_SHOWASHTML     = "radShowAsHTML";
    public static final String CONTROL_COLUMNWIDTH    = "txtColumnWidth";
    public static final String CONTROL_MAXRESULTS     = "ddlMaxResults";

    // Member Variables.
    private String  m_strInitialQuery   = null;
    /**
     * False sends results to the HTML label and true to the text area; it sets both the radios'
     * starting state and which result control updateOutputControls shows.
     */
    private boolean m_bOutputText       = false;
    /**
     * Width used for columns whose data type is neither 4 nor 5; onSetColumnWidth keeps it within
     * 8 to 256.
     */
    private int     m_iColumnWidth      = 32;
    /**
     * Limits the number of value rows written; the header row does not count toward it.
     */
    private int     m_iMaxResults       = 100;


    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
        
        // An empty argument is treated like a missing one, so only a real query is kept for
        // onRender.
        String strQuery = argList.get("query");
        
        if ((strQuery != null) && (strQuery.length() != 0))
            m_strInitialQuery = strQuery;

        ((Radio)this.getControl(CONTROL_SHOWASTEXT, Radio.class)).setValue(m_bOutputText);
        ((Radio)this.getControl(CONTROL_SHOWASHTML, Radio.class)).setValue(!m_bOutputText);

        // Runs after the radios are set, so the visible result control matches the mode they show.
        updateOutputControls();

        ((Text)this.getControl(CONTROL_COLUMNWIDTH, Text.class)).setValue(Integer.toString(m_iColumnWidth));
        ((DropDownList)this.getControl(CONTROL_MAXRESULTS, DropDownList.class)).setValue(Integer.toString(m_iMaxResults));
    }
    
    public void onRender()
    {
        super.onRender();

        // Runs the argument query on the first render only; clearing it stops later renders from
        // overwriting results produced from the text area.
        if (m_strInitialQuery != null)
        {
            executeQuery(m_strInitialQuery);
            m_strInitialQuery = null;
        }
    }

    /**
     * Executes the typed in query.
     * 
     * @param button
     * @param argList
     */
    public void onClickExecute(Button button, ArgumentList argList)
    {
        executeQuery();
    }
    
    /**
     * Set's the output to be text.
     * 
     * @param radio
     * @param argList
     */
    public void onClickShowAsText(Radio radio, ArgumentList argList)
    {
        m_bOutputText = true;

        updateOutputControls();
        executeQuery();
    }

    /**
     * Set's the output to be HTML.
     * 
     * @param radio
     * @param argList
     */
    public void onClickShowAsHTML(Radio radio, ArgumentList argList)
    {
        m_bOutputText = false;

        updateOutputControls();
        executeQuery();
    }

    /**
     * Executes the query with a new column_width setting.
     * 
     * @param text
     */
    public void onSetColumnWidth(Text text)
    {
        try { m_iColumnWidth = Integer.parseInt(text.getValue()); } catch (NumberFormatException nfe) { }

        // Clamps the width, so 3 becomes 8 and 1000 becomes 256.
        if (m_iColumnWidth < 8)
            m_iColumnWidth = 8;
        else
            if (m_iColumnWidth > 256)
                m_iColumnWidth = 256;
        
        text.setValue(Integer.valueOf(m_iColumnWidth).toString());
        
        executeQuery();
    }

    public void onSetMaxResults(DropDownList ddList)
    {
        // Stores the new limit without re-running the query, so it takes effect on the next
        // execution.
        m_iMaxResults = Integer.parseInt(ddList.getValue());
    }
    
    /**
     * Executes the query as typed in.
     */
    private void executeQuery()
    {
        // Reads the text area's current contents, so each handler re-runs whatever is typed at
        // that moment.
        executeQuery(((TextArea)getControl(CONTROL_DQL)).getValue());
    }
    
    /**
     * Executes the query.
     * 
     * @param strQuery
     */
    private void executeQuery(String strQuery)
    {
        // Returns without touching either result control, so the previous output stays on screen.
        if ((strQuery == null) || (strQuery.length() == 0))
            return;

        IDfCollection collection = null;

        try
        {
            IDfQuery query = DfcUtils.getClientX().getQuery();

            query.setDQL(strQuery);

            collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            // The count is read once and used for the header loop and for every row, so each row
            // has the same number of cells as the header.
            int iAttributeCount = collection.getAttrCount();

            StringBuffer sbResults = new StringBuffer(4096);

            // Loop through the attributes to generate column headers.
            for (int iAttribute = 0; iAttribute < iAttributeCount; iAttribute++)
            {
                String strName = collection.getAttr(iAttribute).getName();
                int    iColumnWidth;
                
                // Fixed widths for data types 4 and 5, the configured width otherwise.
                switch (collection.getAttr(iAttribute).getDataType())
                {
                    case 4:     iColumnWidth = 32;              break;
                    case 5:     iColumnWidth = 16;              break;
                    default:    iColumnWidth = m_iColumnWidth;  break;
                }

                // Names longer than the width are not cut, so they push every later column to the
                // right.
                padToMinimumLength(sbResults, strName, iColumnWidth);
            }

            // The row loop that follows stops at the end of the collection or after m_iMaxResults
            // rows; next() is called before the count check, so the row that reaches the limit is
            // fetched but not printed.
            sbResults.append("\n\n");

            // Loop through the results.
            for (int iResult = 0; (collection.next() && (iResult < m_iMaxResults)); iResult++)
            {
                for (int iAttribute = 0; iAttribute < iAttributeCount; iAttribute++)
                {
                    String strValue = collection.getValueAt(iAttribute).asString();
                    String strName  = collection.getAttr(iAttribute).getName();
                    int    iColumnWidth;
                    
                    switch (collection.getAttr(iAttribute).getDataType())
                    {
                        case 4:     iColumnWidth = 32;              break;
                        case 5:     iColumnWidth = 16;              break;
                        default:    iColumnWidth = m_iColumnWidth;  break;
                    }

                    // A null value prints as a blank cell padded to full width, which keeps the
                    // following columns aligned.
                    if (strValue == null)
                        strValue = "";
                
                    padToMinimumLength(sbResults, strValue.toString(), iColumnWidth);
                }

                sbResults.append("\n");
            }

            // Both outputs get the same padded text; the HTML path escapes it so markup characters
            // in values display literally.
            if (m_bOutputText)
            {
                ((TextArea)getControl(CONTROL_RESULTS_TEXT)).setValue(sbResults.toString());
            }
            else
            {
                ((Label)getControl(CONTROL_RESULTS_HTML)).setLabel(escapeHtml(sbResults.toString()));
            }
        }
        catch (DfException dfe)
        {
            // The error goes to whichever control is visible; the HTML form uses <br> and escapes
            // the message, which may be null.
            if (m_bOutputText)
            {
                ((TextArea)getControl(CONTROL_RESULTS_TEXT)).setValue(
                    "Error occuring during query execution.\n\n" + dfe.getMessage());
            }
            else
            {
                ((Label)getControl(CONTROL_RESULTS_HTML)).setLabel(
                    "Error occuring during query execution.<br><br>" + escapeHtml(dfe.getMessage()));
            }
        }
        finally
        {
            // Closing in finally releases the collection after both success and error; a failure
            // to close is ignored so it cannot replace the output already shown.
            try { if (collection != null) collection.close(); } catch(DfException dfe) { }
        }
    }

    /**
     * Format and add the string to a StringBuffer so that it is padded out
     * to the specified minimum length.
     * 
     * @param sb
     * @param str
     * @param iMinimumLength
     */
    private void padToMinimumLength(StringBuffer sb, String str, int iMinimumLength)
    {
        // The whole string is always appended, so the method pads but never truncates; for example
        // "abc" with a minimum of 8 gives "abc" followed by 5 spaces.
        sb.append(str);

        if (str.length() < iMinimumLength)
        {
            int iPadding =  iMinimumLength - str.length();
            
            for (int iChar = 0; iChar < iPadding; iChar++)
                sb.append(' ');
        }
    }

    /**
     * Encodes HTML special characters so that plain text displays as text.
     * 
     * @param str
     * @return the encoded string
     */
    private static String escapeHtml(String str)
    {
        if (str == null)
            return null;

        // The 16 extra characters leave room for a few entity expansions; the buffer grows if more
        // are needed.
        StringBuffer sb = new StringBuffer(str.length() + 16);
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // Each of the five special characters becomes an entity, so "a<b" becomes "a&lt;b";
            // escaping '&' makes entities already in the text show as literal text.
            switch (c)
            {
                case '&':   sb.append("&amp;");   break;
                case '<':   sb.append("&lt;");    break;
                case '>':   sb.append("&gt;");    break;
                case '"':   sb.append("&quot;");  break;
                case '\'':  sb.append("&#39;");   break;
                default:    sb.append(c);         break;
            }
        }
        return sb.toString();
    }

    /**
     * Shows exactly one of the two result controls; it must be called after every change to
     * m_bOutputText.
     */
    private void updateOutputControls()
    {
        ((TextArea)getControl(CONTROL_RESULTS_TEXT, TextArea.class)).setVisible(m_bOutputText);
        ((Label)getControl(CONTROL_RESULTS_HTML, Label.class)).setVisible(!m_bOutputText);
    }
}
