/*
 * Builds small inline script blocks for search attribute controls and writes them to a JSP writer.
 * One method defines a client-side list of controls that post a server event, plus a handler that
 * posts the event only for controls in that list. The other method fills that list for one
 * attribute. Write errors become WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeCache;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspWriter;

public class SearchAttributeScriptUtility
{

    /**
     * Asks the attribute cache which controls of this type and id post server events and, if there
     * are any, writes one call that registers them; for controls "a" and "b" the output is
     * <script>setPostServerEventControls("a","b");</script>. An empty list writes nothing.
     */
    static void renderSetEvents(JspWriter writer, String id, String typeName, IDfProperties properties)
    {
        List postEventControlList = DocbaseAttributeCache.getPostServerEventControls(typeName, id, properties);
        StringBuffer stringBuffer = new StringBuffer(256);
        int i;
        if (postEventControlList.size() > 0)
        {
            stringBuffer.append("<script>");
            stringBuffer.append("setPostServerEventControls(\"");
            for (i = 0; i < postEventControlList.size(); i++)
            {
                // Each name after the first is preceded by a comma and its opening quote; the
                // first quote was appended together with the function name.
                if (i > 0)
                    stringBuffer.append(",\"");
                stringBuffer.append((String)postEventControlList.get(i));
                stringBuffer.append("\"");
            }

            stringBuffer.append(");");
            stringBuffer.append("</script>");
            try
            {
                if (Trace.SEARCH)
                    Trace.println(com.seldevia.web.formext.control.docbase.search.SearchAttributeScriptUtility.class, "SearchAttributeScriptUtility::renderSetEvents() returns" + stringBuffer.toString());
                writeString(writer, stringBuffer.toString());
            }
            catch (IOException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * The handler function is named handlerName and, for a registered control, calls
     * postServerEvent with eventName, the control name, its handler name and controlName; controls
     * not in g_postServerEventControls are ignored.
     */
    static void renderPreprocessEventJavascript(JspWriter writer, String eventName, String handlerName, String controlName)
    {
        StringBuffer stringBuffer = new StringBuffer(512);
        // The definitions are added only when the cache reports the form as empty; otherwise the
        // buffer stays empty and the write below adds no text.
        if (DocbaseAttributeCache.isFormEmpty())
        {
            stringBuffer.append("<script>\n");
            stringBuffer.append("var g_postServerEventControls = new Array();\n");
            stringBuffer.append("function setPostServerEventControls()"
                    + "{"
                    + "var fnThis = setPostServerEventControls;"
                    + "var strControlName = \"\";"
                    + "for (var i = 0; i < fnThis.arguments.length; i++)"
                    + "{"
                    + "strControlName = fnThis.arguments[i];"
                    + "g_postServerEventControls[g_postServerEventControls.length] = strControlName;"
                    + "}}\n");
            stringBuffer.append("function ");
            stringBuffer.append(handlerName);
            stringBuffer.append("(obj, strControlName, strHandlerName)"
                    + "{"
                    + "for (var i = 0; i < g_postServerEventControls.length; i++)"
                    + "{"
                    + "if (g_postServerEventControls[i] == strControlName)"
                    + "{"
                    + "safeCall(postServerEvent, \"").append(eventName).append("\", strControlName, strHandlerName, \"");
            stringBuffer.append(controlName);
            stringBuffer.append("\");"
                    + "}"
                    + "}"
                    + "}\n");
            stringBuffer.append("</script>\n");
        }
        try
        {
            if (Trace.SEARCH)
                Trace.println(com.seldevia.web.formext.control.docbase.search.SearchAttributeScriptUtility.class, "SearchAttributeScriptUtility::renderPreprocessEventJavascript() returns:\n" + stringBuffer.toString());
            writeString(writer, stringBuffer.toString());
        }
        catch (IOException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * A null writer is skipped, so these methods can run without output.
     */
    private static void writeString(JspWriter writer, String message)
        throws IOException
    {
        if (writer != null)
            writer.print(message);
    }
}
