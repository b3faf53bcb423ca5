/*
 * Answers GET and POST requests with the resolved configuration element for a component's preset,
 * as an XML document. The request names the component and preset, which are turned into an element
 * path. Every scope of a Preview virtual context is filled from request parameters or its
 * defaults. Preview resolves the element in that context, and the result is printed recursively as
 * XML with escaped attribute values and text. When no path or element is found, the response body
 * stays empty.
 */
package com.seldevia.web.preset;

import com.seldevia.web.formext.config.Preview;
import com.seldevia.web.formext.role.DocbaseRoleModel;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PresetRetriever extends HttpServlet {
    private static final String COMPONENT_ID = "componentId";
    private static final String PRESET_BASE_PATH = "presetBasePath";
    private static final String PRESET_ID = "presetId";
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doService(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doService(request, response);
    }

    /**
     * Content type and body are set only when an element was found; otherwise the response is left
     * empty. A missing componentId or presetId throws IllegalArgumentException out of here.
     */
    private void doService(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String xmlString = getResult(request);
        if (xmlString != null) {
            response.setContentType("text/xml; charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.print(xmlString);
        }
    }

    private String getResult(HttpServletRequest request) {
        String xmlString = null;
        String elementPath = getElementPath(request);
        if (elementPath != null) {
            Preview.VirtualContext context = getContext(request);
            Preview preview = new Preview(elementPath, context);
            // go must run before getElement, which returns null when nothing matched.
            preview.go();
            Preview.Element elm = preview.getElement();
            if (elm != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                convertElementToXMLString(elm, pw);
                xmlString = sw.toString();
            }
        }

        return xmlString;
    }

    private void convertElementToXMLString(Preview.Element elm, PrintWriter pw) {
        if (elm == null) {
            return;
        }
        printHeader(pw);
        printElement(elm, pw);
        pw.flush();
    }

    /**
     * Writes the start tag with attributes, then the escaped text value, then each child
     * depth-first, then the end tag. The loop's update step prints each child after it is fetched.
     * Element names are printed unescaped.
     */
    private void printElement(Preview.Element elm, PrintWriter pw) {
        if (elm == null) {
            return;
        }
        printElementStart(elm, pw);
        printAttributes(elm, pw);
        printElementStartClose(pw);
        printElementValue(elm, pw);
        List children = elm.getChildElements();
        if (children != null) {
            Preview.Element theElm;
            for (Iterator itr = children.iterator(); itr.hasNext(); printElement(theElm, pw)) {
                theElm = (Preview.Element) itr.next();
            }

        }
        printElementEnd(elm, pw);
    }

    private void printHeader(PrintWriter pw) {
        pw.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
    }

    private void printAttributes(Preview.Element elm, PrintWriter pw) {
        for (String name : elm.getAttributeNames()) {
            pw.print(" " + name + "=\"" + SafeHTMLString.escapeAttribute(elm.getAttributeValue(name)) + "\"");
        }

    }

    private void printElementStart(Preview.Element elm, PrintWriter pw) {
        pw.print('<');
        pw.print(elm.getName());
    }

    private void printElementStartClose(PrintWriter pw) {
        pw.print(">");
    }

    private void printElementValue(Preview.Element elm, PrintWriter pw) {
        pw.print(SafeHTMLString.escapeText(elm.getValue()));
    }

    private void printElementEnd(Preview.Element elm, PrintWriter pw) {
        pw.print("</" + elm.getName() + ">");
    }

    /**
     * The componentId value goes into the selector as is. The autoattributes preset uses the
     * auto-attributes path; any other preset goes through the selection lookup, with a trailing
     * ".entries" removed so the parent element is previewed. Example: "a.b.entries" loses 8
     * characters to give "a.b". presetBasePath may be null.
     */
    private String getElementPath(HttpServletRequest request) {
        String elmPath = null;
        String componentId = request.getParameter("componentId");
        String presetId = request.getParameter("presetId");
        String presetBasePath = request.getParameter("presetBasePath");
        if (componentId == null || presetId == null) {
            throw new IllegalArgumentException("componentId and presetId are required.");
        }
        String componentPath = "component[id=" + componentId + "]";
        if (presetId.equals("autoattributes")) {
            elmPath = PresetUtils.getAutoAttributesConfigPath(componentPath);
        } else {
            elmPath = PresetUtils.getSelectionLookupPath(componentPath, presetBasePath, presetId);
            if (elmPath != null && elmPath.endsWith(".entries")) {
                elmPath = elmPath.substring(0, elmPath.length() - "entries".length() - 1);
            }
        }
        return elmPath;
    }

    private Preview.VirtualContext getContext(HttpServletRequest request) {
        Preview.VirtualContext context = new Preview.VirtualContext();
        // An absent or empty parameter falls back to the context's default for that scope; a
        // non-empty role value then gets custom-role ordering.
        for (String scopeName : context.getScopeNames()) {
            String check = request.getParameter(scopeName);
            if (check == null || check.length() == 0) {
                check = context.getDefault(scopeName);
            }
            if (check != null && check.length() > 0 && scopeName.equals("role")) {
                check = _applyCustomRolesPrecedence(check);
            }
            context.set(scopeName, check);
        }

        return context;
    }

    /**
     * Splits the comma list and lets DocbaseRoleModel reorder it; the fixed-size list from
     * Arrays.asList can be reordered in place but not resized. The roles are then trimmed and
     * rejoined with commas only between them, since bFirst turns true after the first one.
     * Example: "a, b" gives "a,b" if the order is unchanged.
     */
    private String _applyCustomRolesPrecedence(String roles) {
        StringBuilder ret = new StringBuilder();
        List list = Arrays.asList(roles.split(","));
        DocbaseRoleModel.applyCustomRolesPrecedence(list);
        boolean bFirst = false;
        for (Object elem : list) {
            String elem2 = ((String) elem).trim();
            if (bFirst) {
                ret.append(",");
            } else {
                bFirst = true;
            }
            ret.append(elem2);
        }

        return ret.toString();
    }
}
