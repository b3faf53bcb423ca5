package com.seldevia.web.test.validation.ui;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.test.recorder.IndentedPrintWriter;
import com.seldevia.web.util.StringUtil;

import java.util.Iterator;

/**
 * Writes the control validation configuration of a teststep element; used by
 * the classes implementing ITestStepUIValidationProducer. A control is written
 * as:
 *
 * <pre>
 * &lt;control&gt;
 *     &lt;formid&gt;form id&lt;/formid&gt;
 *     &lt;class&gt;control class&lt;/class&gt;
 *     &lt;identity&gt;
 *         &lt;entry&gt;&lt;field&gt;name&lt;/field&gt;&lt;value&gt;value&lt;/value&gt;&lt;/entry&gt;
 *     &lt;/identity&gt;
 *     &lt;validation&gt;
 *         &lt;!-- comment --&gt;
 *         &lt;entry&gt;
 *             &lt;field&gt;name&lt;/field&gt;&lt;value&gt;value&lt;/value&gt;
 *             &lt;parameters&gt;&lt;parameter name="column"&gt;value&lt;/parameter&gt;&lt;/parameters&gt;
 *         &lt;/entry&gt;
 *     &lt;/validation&gt;
 * &lt;/control&gt;
 * </pre>
 *
 * The values are written as given; the callers escape them for XML.
 */
public class UIValidationProducerHelper
{
    private UIValidationProducerHelper()
    {
    }

    public static void produceControlStartBlock(IndentedPrintWriter out)
    {
        out.println("<control>");
    }

    public static void produceControlEndBlock(IndentedPrintWriter out)
    {
        out.println("</control>");
    }

    /**
     * Writes the id of the form holding the control, by which the test driver
     * finds the form again.
     */
    public static void produceFormIdBlock(IndentedPrintWriter out, Form form)
    {
        out.print("<formid>");
        out.print(form.getId());
        out.println("</formid>");
    }

    public static void produceControlClassBlock(IndentedPrintWriter out, String controlClassName)
    {
        out.print("<class>");
        out.print(controlClassName);
        out.println("</class>");
    }

    public static void produceIdentityStartBlock(IndentedPrintWriter out)
    {
        out.println("<identity>");
    }

    public static void produceIdentityEndBlock(IndentedPrintWriter out)
    {
        out.println("</identity>");
    }

    public static void produceValidationStartBlock(IndentedPrintWriter out)
    {
        out.println("<validation>");
    }

    public static void produceValidationEndBlock(IndentedPrintWriter out)
    {
        out.println("</validation>");
    }

    /**
     * Writes an XML comment; a "--" in the text is written as "- -", which a
     * comment may not contain.
     */
    public static void produceComments(IndentedPrintWriter out, String comment)
    {
        out.print("<!-- ");
        out.print(StringUtil.replace(comment, "--", "- -"));
        // The spaces next to the delimiters keep a text that starts or ends with "-" from forming
        // "--" with them.
        out.println(" -->");
    }

    /**
     * Writes one field entry.
     *
     * @param field the name of the field
     * @param value the value of the field
     * @param parameters the parameters of the field, or null for none
     */
    public static void produceFieldEntry(IndentedPrintWriter out, String field, String value, ArgumentList parameters)
    {
        out.println("<entry>");
        // Every incrementTab is matched by a decrementTab, so the elements after the entry line up
        // again.
        out.incrementTab();

        out.print("<field>");
        out.print(field);
        out.println("</field>");

        out.print("<value>");
        out.print(value);
        out.println("</value>");

        // Null or empty parameters write no parameters element at all.
        if (parameters != null && !parameters.isEmpty())
        {
            out.println("<parameters>");
            out.incrementTab();
            for (Iterator names = parameters.nameIterator(); names.hasNext();)
            {
                String name = (String) names.next();
                String[] values = parameters.getValues(name);
                // A name with several values writes one parameter element per value, all with the
                // same name.
                for (int i = 0; i < values.length; i++)
                {
                    out.print("<parameter name=\"");
                    // Unlike the field and the value, parameter names and values are escaped here.
                    // The quote is escaped because the name is written inside an attribute.
                    out.print(encodeForXML(name));
                    out.print("\">");
                    out.print(encodeForXML(values[i]));
                    out.println("</parameter>");
                }
            }
            out.decrementTab();
            out.println("</parameters>");
        }

        out.decrementTab();
        out.println("</entry>");
    }

    private static String encodeForXML(String s)
    {
        // Ampersand must be replaced first; otherwise the entities added by the later
        // replacements would themselves be escaped.
        String encoded = StringUtil.replace(s, "&", "&amp;");
        encoded = StringUtil.replace(encoded, "\"", "&quot;");
        encoded = StringUtil.replace(encoded, "<", "&lt;");
        encoded = StringUtil.replace(encoded, ">", "&gt;");
        return encoded;
    }
}
