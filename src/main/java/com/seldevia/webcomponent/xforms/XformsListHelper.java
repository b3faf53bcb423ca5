package com.seldevia.webcomponent.xforms;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.expression.OPERATOR;
import com.seldevia.tools.expression.SingleExpression;
import com.seldevia.tools.util.DateUtility;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsFiltersetControl;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Helpers of the form based list components (task lists, process lists, folder contents): loading
 * the list form, gathering the filters chosen on it, and turning the filter expressions of the
 * form into the operations and values of list filters.
 */
public final class XformsListHelper
{
    /** a filter value standing for the logged in user */
    private static final String CURRENT_USER_TOKEN = "USER";

    private XformsListHelper()
    {
    }

    /**
     * Loads a form template, with its default instance, into the form control.
     */
    public static void loadForm(String templateId, XForms xforms, IDfSession session)
    {
        InputStream in = null;
        try
        {
            IWebFormTemplateService service = (IWebFormTemplateService)DfClient.getLocalClient().newService(
                IWebFormTemplateService.class.getName(), session.getSessionManager());
            in = service.getDefaultInstanceContentFromTemplate(new DfId(templateId), session.getDocbaseName());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, namespaced nodes of the instance would not be resolved.
            factory.setNamespaceAware(true);
            Document instance = factory.newDocumentBuilder().parse(in);
            xforms.setObjectId(null);
            xforms.setInstance(instance);
            xforms.setTemplateId(new DfId(templateId));
        }
        catch (Exception e)
        {
            // Every failure, parse errors included, is rethrown unchecked with the template id in
            // the message.
            throw new WrapperRuntimeException("Failed to load form template " + templateId, e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // A failure to close is ignored, so it cannot replace the exception from the
                    // try block.
                    in.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * The filters chosen in the filter set controls of the form.
     */
    public static List<ExpressionSet> getFilterValues(XForms xforms)
    {
        List<ExpressionSet> filters = new ArrayList<ExpressionSet>();
        addFilterValues(xforms.getForm(), xforms.getName(), filters);
        return filters;
    }

    private static void addFilterValues(Control control, String xformsName, List<ExpressionSet> filters)
    {
        // The whole control tree is walked depth first, so filters are added in tree order.
        for (Iterator it = control.getContainedControls(); it.hasNext();)
        {
            Control child = (Control)it.next();
            if (child instanceof XFormsFiltersetControl)
            {
                XFormsFiltersetControl filterset = (XFormsFiltersetControl)child;
                // Only filter sets of this form that have a selection contribute.
                if (xformsName.equals(filterset.getXFormsId()) && filterset.getSelectedValue() != null)
                {
                    filters.add(filterset.getSelectedValue());
                }
            }
            // Recursion continues into filter sets too, so nested filter sets are also found.
            addFilterValues(child, xformsName, filters);
        }
    }

    /**
     * The value an expression compares with: a path into the form instance ("/...") gives the
     * text found there; anything else is the value itself.
     */
    public static String resolveValue(SingleExpression expression, ListViewControl listControl)
    {
        String value = expression.getValue();
        // Only a value starting with "/" and a present list control is treated as a path;
        // otherwise the value is used literally, path or not.
        if (value != null && value.startsWith("/") && listControl != null)
        {
            Document instance = listControl.getModel().getInstanceDocument();
            // With no instance document, a path gives null rather than the path text.
            if (instance == null)
                return null;
            try
            {
                // A path that selects nothing evaluates to "".
                return XPathFactory.newInstance().newXPath().evaluate(value, instance);
            }
            catch (Exception e)
            {
                throw new WrapperRuntimeException("Cannot resolve filter value " + value, e);
            }
        }
        return value;
    }

    /**
     * The list filter operation of an expression operator: a date operation for dates, a string
     * search operation for text searches, a comparison otherwise; null when lists cannot filter
     * that way.
     */
    public static Object getOperation(EXPRESSIONTYPE type, OPERATOR operator)
    {
        if (type == EXPRESSIONTYPE.DATE)
        {
            // For dates, EQUALS and ON both mean ON, LESS_THAN means BEFORE, and GREATER_THAN
            // means AFTER. NOT_EQUALS and the text operators give null.
            switch (operator)
            {
                case EQUALS:
                case ON:
                    return IFilterSpec.DateOperation.ON;
                case BEFORE:
                case LESS_THAN:
                    return IFilterSpec.DateOperation.BEFORE;
                case AFTER:
                case GREATER_THAN:
                    return IFilterSpec.DateOperation.AFTER;
                case IN_LAST:
                    return IFilterSpec.DateOperation.IN_LAST;
                case IN_NEXT:
                    return IFilterSpec.DateOperation.IN_NEXT;
                default:
                    return null;
            }
        }
        // Date-only operators such as ON or IN_LAST give null for types other than dates.
        switch (operator)
        {
            case EQUALS:
                return IFilterSpec.ComparisonOperation.EQUAL;
            case NOT_EQUALS:
                return IFilterSpec.ComparisonOperation.NOT_EQUAL;
            case LESS_THAN:
                return IFilterSpec.ComparisonOperation.LESS_THAN;
            case LESS_THAN_OR_EQUALS:
                return IFilterSpec.ComparisonOperation.LESS_THAN_OR_EQUAL;
            case GREATER_THAN:
                return IFilterSpec.ComparisonOperation.GREATER_THAN;
            case GREATER_THAN_OR_EQUALS:
                return IFilterSpec.ComparisonOperation.GREATER_THAN_OR_EQUAL;
            case CONTAINS:
                return IFilterSpec.StringSearchOperation.CONTAINS;
            case DOES_NOT_CONTAIN:
                return IFilterSpec.StringSearchOperation.DOES_NOT_CONTAIN;
            case BEGINS_WITH:
                return IFilterSpec.StringSearchOperation.BEGINS_WITH;
            case ENDS_WITH:
                return IFilterSpec.StringSearchOperation.ENDS_WITH;
            default:
                return null;
        }
    }

    /**
     * The typed value of a filter: a quoted string for text (the current user's name for "USER"
     * when a user name is given), a number, a boolean, or a time (now when the text is no date,
     * as for the count of IN_LAST/IN_NEXT).
     */
    public static Object getValueObject(EXPRESSIONTYPE type, String value, String userName)
    {
        // The value must not be null. Numbers are trimmed before parsing and throw
        // NumberFormatException when not numeric; for BOOLEAN, anything but "true" in any case is
        // false.
        switch (type)
        {
            case INTEGER:
                return Integer.valueOf(value.trim());
            case LONG:
                return Long.valueOf(value.trim());
            case FLOAT:
            case DOUBLE:
                return Double.valueOf(value.trim());
            case BOOLEAN:
                return Boolean.valueOf(value.trim());
            case DATE:
                Date date = DateUtility.getDate(value);
                // When no date is obtained from the text, the current time is used. This covers
                // the count of IN_LAST/IN_NEXT.
                return new DfTime((date != null) ? date : new Date());
            default:
                // "USER" in any case, with surrounding spaces, is replaced only when a user name
                // is given; otherwise it stays and is quoted as text.
                if (userName != null && CURRENT_USER_TOKEN.equalsIgnoreCase(value.trim()))
                {
                    value = userName;
                }
                return DfUtil.toQuotedString(value);
        }
    }

    /**
     * The date unit of an IN_LAST/IN_NEXT expression, null when it has none.
     */
    public static IFilterSpec.DateUnit getDateUnit(SingleExpression expression)
    {
        String unit = expression.getUnit();
        if (unit == null || unit.length() == 0)
            return null;
        try
        {
            // The unit is trimmed and upper-cased first, e.g. " day " is looked up as "DAY". A
            // name that is not a constant gives null instead of an exception.
            return IFilterSpec.DateUnit.valueOf(unit.trim().toUpperCase());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
