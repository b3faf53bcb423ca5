/*
 * Renders a task-comments section at the end of an XForms control tag by driving a nested
 * component-include tag from code instead of from the page. It first finds the comments component
 * on the form under a fixed name, or creates it if it is absent. When that component's class name
 * matches the workflow comments class, it passes in the XForms element and an enabled flag through
 * reflection. It then runs the include tag's start, end and release steps. An invisible control
 * renders nothing, and any failure leaves the section out.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.component.ComponentIncludeTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.TaskCommentsControl;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsTaskCommentsTag extends XFormsControlTag {

    protected Class getControlClass() {
        return XFormsTaskComments.class;
    }

    protected void renderEnd(JspWriter out) throws IOException {
        try {
            // Returning here skips both creating the component and running the include, so a
            // hidden control adds nothing to the form.
            if (!this.getControl().isVisible()) {
                return;
            }

            // The include tag gets this tag's page context and this tag as parent before its other
            // setters and getForm are called.
            ComponentIncludeTag cmpTag = new ComponentIncludeTag();
            cmpTag.setPageContext(pageContext);
            cmpTag.setParent(this);

            cmpTag.setPage("start");
            cmpTag.setComponent("xformstaskcomments");
            cmpTag.setName(COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME);

            Form form = cmpTag.getForm();

            // The fixed name means every task-comments tag on the same form finds the same
            // component; it is created only on first use, with the same component id, page and the
            // form's init arguments, and this needs the form to be a Component.
            Component component = (Component) form.getControl(COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME);
            if (component == null) {
                component = ((Component) form).createComponent(COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME, "xformstaskcomments", "start", form.getInitArgs());
            }

            // Make sure that the following extra setting is done only for xformstaskcomments component
            if (component.getClass().getName().equals("com.seldevia.webcomponent.xforms.workflow.XFormsTaskComments")) {
                // A missing method is only traced; any other reflection failure goes to the outer
                // catch and the include never runs.
                try {
                    Class clazz = component.getClass();
                    Method method = clazz.getMethod("setXFormsElement", new Class[]{TaskCommentsControl.class});
                    method.invoke(component, new Object[]{m_xformsElement});
                } catch (NoSuchMethodException ex) {
                    Trace.println("Unable to find setXFormsElement of class " + component.getClass().getName());
                }

                try {
                    Class clazz = component.getClass();
                    Method method = clazz.getMethod("setEnabled", new Class[]{boolean.class});
                    // Enabled is the negation of (form read-only OR element read-only); for
                    // example, an editable form with a read-only element gives false.
                    method.invoke(component, new Object[]{new Boolean(!(((XForms) getForm().getControl(getXFormsId())).isReadOnly() || ((AbstractFormControl) m_xformsElement).isReadOnly()))});
                } catch (NoSuchMethodException ex) {
                    Trace.println("Unable to find setEnabled of class " + component.getClass().getName());
                }
            }

            cmpTag.doStartTag();
            cmpTag.doEndTag();
            cmpTag.release();
        } catch (Exception ex) {
            // The stack trace is printed and renderEnd returns normally.
            ex.printStackTrace();
        }
    }

    // support of re-rendering
    public boolean canReRenderAsEventSource() {
        return true;
    }

    public static final String COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME =
            "__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME";
}
