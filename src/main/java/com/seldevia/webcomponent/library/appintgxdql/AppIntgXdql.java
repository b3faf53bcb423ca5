/*
 * Runs the DQL text passed in the query argument as an XML query in onInit, using the component's
 * session. The resulting XML is flattened into one line that has no double quotes. It goes back
 * through QUERYRESULT along with a success flag. The component returns as soon as it has
 * initialized.
 */
package com.seldevia.webcomponent.library.appintgxdql;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.StringUtil;
import com.seldevia.xml.xdql.IDfXmlQuery;

/**
 * Runs a DQL query through XDQL and returns the XML result.
 */
public class AppIntgXdql extends Component
{
    private static final IDfClientX s_clientX = new DfClientX();

    // Query--Input Arg
    public static final String QUERY = "query";
    // Query Result--Output Arg
    public static final String QUERYRESULT = "queryResult";
    // Return Value Success
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    public AppIntgXdql()   
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // A missing query argument is passed on to setDql unchanged.
        String strQuery = args.get(QUERY);
        IDfXmlQuery query = s_clientX.getXmlQuery();
        query.init();
        query.setDql(strQuery);
        // Passed to execute as the result format code.
        int iQueryResultFormat = 3;
        query.execute(iQueryResultFormat, getDfSession());
        String strQueryResult = null;
        try
        {
            strQueryResult = query.getXMLString();
            // Double quotes become single quotes and newlines are removed, so a result such as <r
            // a="1">, followed by a line break, comes back as <r a='1'>.
            strQueryResult = StringUtil.replace(strQueryResult, "\"", "'");
            strQueryResult = StringUtil.replace(strQueryResult, "\n", "");
            setReturnValue("success", TRUE);
        }
        catch (DfException dfe)
        {
        	// On failure strQueryResult stays null, so QUERYRESULT below is set to null while
        	// success is false.
        	ErrorMessageService.getService().setNonFatalError(this, "Failed to get query result.", dfe);
        	setReturnValue("success", FALSE);
            setComponentReturn();
        }

        // Reached on both paths, so callers always get a QUERYRESULT entry.
        setReturnValue(QUERYRESULT, strQueryResult);
        setComponentReturn();
    }
}
