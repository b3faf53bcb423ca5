/*
 * Collects one text value for each named parameter. The names arrive as a "~"-separated
 * "paramnames" argument. On commit, each name's text control "__txt" plus the name is read, and
 * the results are returned as one map under "returnValues".
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;

import java.util.HashMap;
import java.util.Map;

public class GetActionInputComponent extends Component {
    private String m_paramNames[];

    public GetActionInputComponent() {
    }

    public void onInit(ArgumentList argumentlist) {
        // A missing or empty argument stops init with an exception.
        String paramNames = argumentlist.get("paramnames");
        if(paramNames == null || paramNames.length() == 0)
            throw new WrapperRuntimeException("Argument 'paramnames' cannot be null or empty.");
        // For example, "from~to" gives the names "from" and "to", read from "__txtfrom" and
        // "__txtto".
        m_paramNames = paramNames.split("~");
        super.onInit(argumentlist);
    }

    public boolean onCommitChanges() {
        setControlValues();
        return super.onCommitChanges();
    }

    protected void setControlValues() {
        // The map is keyed by parameter name, so a repeated name keeps a single entry.
        Map paramMap = new HashMap();
        String names[] = m_paramNames;
        int i = 0;
        for(int count = names.length; i < count; i++) {
            String paramName = names[i];
            Text ctrl = (Text)getControl("__txt" + paramName, com.seldevia.web.form.control.Text.class);
            paramMap.put(paramName, ctrl.getValue());
        }

        // The return value is set before the base commit runs.
        setReturnValue("returnValues", paramMap);
    }

    public String[] getParamNames() {
        return m_paramNames;
    }
}
