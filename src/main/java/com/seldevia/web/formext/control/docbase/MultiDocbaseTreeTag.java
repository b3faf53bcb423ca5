package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.PostServerEventTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class MultiDocbaseTreeTag extends DocbaseFolderTreeTag {

    /**
     * Emits a script function authenticateAndExpand that posts the server event when the tree asks
     * for a login before expanding a repository node.
     */
    protected void renderEnd(JspWriter out) throws IOException {

        MultiDocbaseTree tree = (MultiDocbaseTree) getControl();

        // build a custom handler that allows the script to prompt
        // the user for a login when he/she first expands a repository node of
        // the tree.
        StringBuffer buffer = new StringBuffer(80);
        buffer.append("<script>");
        buffer.append("registerClientEventHandler(null, \"");
        // Must match the name MultiDocbaseTree uses in setClientEvent, or the handler is never
        // called.
        buffer.append(tree.getAuthenticateAndExpandEventName());
        buffer.append("\", authenticateAndExpand);");

        buffer.append("function authenticateAndExpand(docbase, supressLoginEvent, docbroker)");
        buffer.append("{");
        // The script is written in two pieces around the event tag output, so the posting code
        // lands inside the function body.
        out.print(buffer.toString());

        Form form = (Form) pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);

        String formId = form.getTopForm().getElementName();

        // Both handler and method come from the registration made in the MultiDocbaseTree
        // constructor.
        String strHandlerId = getControl().getEventHandler(MultiDocbaseTree.EVENT_ONAUTHENTICATEANDEXPAND).getElementName();
        String method = getControl().getEventHandlerMethod(MultiDocbaseTree.EVENT_ONAUTHENTICATEANDEXPAND);
		// create an event tag that posts the authenticate-and-expand event to the server
		PostServerEventTag clickTag = new PostServerEventTag();

		clickTag.setPageContext(this.pageContext); // initialize the custom action
		clickTag.setParent(this); // set our ControlTag as parent

		clickTag.setFormid(formId); // specify the form ID
		clickTag.setHandlerid(strHandlerId); // specify the handler ID
		clickTag.setHandlermethod(method); // specify the handler method name

		// Each value names a parameter of the generated script function, which is posted under the
		// argument name.
		clickTag.setEventargname("docbase"); // specify the dynamic arguments to
												// include
		clickTag.setEventargvalue("docbase");
        // The value "supressLoginEvent" matches the script parameter spelling, while the posted
        // argument name keeps the spelling that onExpand uses.
        clickTag.setEventargname2("suppressLoginEvent");
        clickTag.setEventargvalue2("supressLoginEvent");
        // The docbroker port is neither a script parameter nor posted here.
        clickTag.setEventargname3("docbroker");
        clickTag.setEventargvalue3("docbroker");
		try {
			clickTag.doStartTag(); // emit the event handler
									// registration code
			clickTag.doEndTag();
		} catch (JspTagException e) {
		}

        buffer = new StringBuffer(80);
        buffer.append("}");
        buffer.append("</script>\n");
        out.print(buffer.toString());

        super.renderEnd(out);
    }

    protected Class getControlClass() {
        return MultiDocbaseTree.class;
    }
}
