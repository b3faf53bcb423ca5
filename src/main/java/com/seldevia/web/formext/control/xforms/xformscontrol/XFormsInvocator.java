/*
 * Holds the settings of an invocator control (action id, input, output and scope parameter lists,
 * navigation) that a tag handler pushes in through the setters before the control is used;
 * subclasses supply click handling, enabled and visible checks and the completion callback.
 * Parameters are resolved against the XForms result instance with JXPath: a referred value is an
 * XPath looked up in that instance, any other value passes through literally. After an action
 * completes, updateXFormsControls writes returned values into every form control bound to a scope
 * XPath, joining several values with a separator chosen by control type and writing dates in GMT.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.datamodel.util.DataUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.AttachmentControl;
import com.seldevia.xforms.engine.chiba.ExpandedSelect;
import com.seldevia.xforms.engine.chiba.Instance;
import com.seldevia.xforms.ui.ContextAwareInvocator.InputParameter;
import com.seldevia.xforms.ui.ContextAwareInvocator.Parameter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.Pointer;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;

/**
 * UI Object delegate of the Invocator control
 *
 */
public abstract class  XFormsInvocator
    extends XFormsControl
    implements IActionCompleteListener
{
    public void setActionId(String actionId) {
        m_actionId = actionId;
    }

    public void setInputs(List<InputParameter> inputs) {
        m_inputs = inputs;
    }

    public void setOutputs(List<Parameter> outputs) {
        m_outputs = outputs;
    }

    public void setScopes(List<Parameter> scopes) {
        m_scopes = scopes;
    }

    public void setNavigation(String navigation) {
        m_navigation = navigation;
    }

    public abstract void onClickInvoke(Control control, ArgumentList args);

    public abstract boolean isActionEnabled();
    public abstract boolean isActionVisible();

    /**
     * Builds a name-to-value map from the given parameters; if the XForms control is not found on
     * the form, the map is empty. A referred value is read through a JXPath pointer on the result
     * instance and cast to String. When two parameters share a name, the later one wins.
     */
    protected Map<String, String> getResolvedMap(List<Parameter> list) {
        Map<String, String> ret = new HashMap<String, String>();
        XForms xforms = (XForms)getForm().getControl(getXFormsId());
        if (xforms != null) {
            JXPathContext jxp = JXPathContext
                    .newContext(xforms.getResultInstance());
            for (Parameter param : list) {
                // Input parameters count here only when overridden; every other Parameter type is
                // always included.
                if (param instanceof InputParameter && !((InputParameter)param).isOverridden()) {
                    continue;
                }
                String name = param.getName();
                String value = param.getValue();
                String resolvedValue = null;
                if (param.isReferredValue()) {
                    // get the dereferenced value
                    Pointer p = jxp.getPointer(value);
                    resolvedValue = (String)p.getValue();
                } else {
                    resolvedValue = value;
                }
                ret.put(name, resolvedValue);
            }
        }
        return ret;
    }

    /**
     * Resolves m_inputs the same way as getResolvedMap but without the overridden check, so
     * setInputs must have been called first; the argument list stays empty when the XForms control
     * is missing.
     */
    protected ArgumentList getArgumentList() {
        ArgumentList al = new ArgumentList();
        XForms xforms = (XForms)getForm().getControl(getXFormsId());
        if (xforms != null) {
            JXPathContext jxp = JXPathContext
                    .newContext(xforms.getResultInstance());
            for (InputParameter param : m_inputs) {
                String name = param.getName();
                String value = param.getValue();
                String resolvedValue = null;
                if (param.isReferredValue()) {
                    // get the dereferenced value
                    Pointer p = jxp.getPointer(value);
                    resolvedValue = (String)p.getValue();
                } else {
                    resolvedValue = value;
                }
                al.add(name, resolvedValue);
            }
        }
        return al;
    }

    /**
     * Never returns null: when there is no enclosing component, or it has no context, a new empty
     * Context is returned.
     */
    protected com.seldevia.web.formext.config.Context getContext() {
        com.seldevia.web.formext.config.Context context = null;
        com.seldevia.web.formext.component.Component component = getComponent();
        if (component != null) {
            context = component.getContext();
        }
        if (context == null)
            context = new com.seldevia.web.formext.config.Context();

        return context;
    }

    /**
     * Walks up the container chain; returns null when no ancestor is a Component.
     */
    protected com.seldevia.web.formext.component.Component getComponent() {
        // Finds and returns the Component that contains this control
        Control c = getContainer();
        while ((c != null) && (!(c instanceof com.seldevia.web.formext.component.Component))) {
            c = c.getContainer();
        }
        return (com.seldevia.web.formext.component.Component)c;
    }

    /**
     * Called when the invoked action ends; bFailed reports failure and output carries the returned
     * values.
     */
    public abstract void onComplete(String contextstring, boolean bFailed, Map output);

    /**
     * For each control bound to scopeXPath, one value is written as is; several are joined: [a, b]
     * gives "a, b" for an ordinary control, "a||b" for an ExpandedSelect, and "x,a,b" for an
     * AttachmentControl whose current value is "x". An empty list sets "". A failing control does
     * not stop the loop; all messages are gathered and thrown together afterwards as one
     * XFormsException.
     */
    protected static void updateXFormsControls(Instance instance, String scopeXPath, List<Object> values) throws XFormsException {
        StringBuilder errorMessages = new StringBuilder();
        Set<AbstractFormControl> controls = instance.getControlSetByXPath(scopeXPath);
        for (AbstractFormControl afc : controls) {
            try {
                String datatype = afc.getDatatype();
                StringBuffer sb = new StringBuffer();
                if (values.size() == 1) {
                    sb.append(convertValueToString(values.get(0), datatype));
                }
                else if (values.size() > 1) {
                    String separator = ", ";
                    if (afc instanceof ExpandedSelect) {
                        separator = "||";
                    } else if (afc instanceof AttachmentControl) {
                        separator = ",";
                        // Attachments keep their existing value and the new values are appended
                        // after it.
                        sb.append(afc.getValue());
                    }
                    for (Object value : values) {
                        // The separator goes only between entries, so nothing precedes the first
                        // value unless an attachment value was already added.
                        if (sb.length() > 0) {
                            sb.append(separator);
                        }
                        sb.append(convertValueToString(value, datatype));
                    }
                }
                afc.setValue(sb.toString());
            } catch (XFormsException e) {
                errorMessages.append(e.getMessage());
            }
        }
        if (errorMessages.length() > 0) {
            throw new XFormsException(errorMessages.toString());
        }
    }

    /**
     * Per-scope variant that subclasses implement for a single returned value.
     */
    protected abstract void updateXFormsControls(Instance model_instance, String scopeXPath, String scope, Object value) throws XFormsException ;
    
    /**
     * Maps null to "", a Date to a GMT string (full timestamp with a literal Z, or date only when
     * the datatype is "date"), and anything else to toString().
     */
    private static String convertValueToString(Object value, String datatype) {
        String sValue = "";
        if (value != null) {
            if (value instanceof Date) {
                String formatString = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                if ("date".equals(datatype)) {
                    formatString = "yyyy-MM-dd";
                }
                sValue = DataUtility.formatToGMTTimeZone((Date)value, formatString);
            } else {
                sValue = value.toString();
            }
        }
        return sValue;
    }

    /**
     * These fields are filled by the tag handler through the setters and read by subclasses.
     */
    protected String m_actionId;
    protected List<InputParameter> m_inputs;
    protected List<Parameter> m_outputs;
    protected List<Parameter> m_scopes;
    protected String m_navigation;

    private static com.seldevia.nls.NlsResourceBundle s_nlsResourceClass =
      new com.seldevia.nls.NlsResourceBundle("com.seldevia.web.formext.control.xforms.xformscontrol.XFormsInvocatorNlsProp");

}
