/*
 * Supplies the taskspaceapp configuration scope. The scope value comes from the qualifier context,
 * then from the session's "app" attribute, then from the default "TaskSpace". The parent scope is
 * the parent application name looked up for the current docbase, and no alias values are defined.
 */
package com.seldevia.imaging.app;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.config.IQualifier;
import com.seldevia.web.formext.config.QualifierContext;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class TaskSpaceApplicationQualifier implements IQualifier {

  public static final String APP = "taskspaceapp";

  public TaskSpaceApplicationQualifier() {}

  public String[] getContextNames() {
    return new String[] { APP };
  }

  public String getScopeName() {
    return APP;
  }

  public String getScopeValue(QualifierContext ctx) {
    String value = ctx.get(APP);
    // An empty context value also falls back, but an empty session attribute is returned as is,
    // because only null triggers the default.
    if (value == null || value.length() == 0) {
      value = (String)SessionState.getAttribute("app");
      if (value == null) {
        value = "TaskSpace";
      }
    }

    return value;
  }

  public String getParentScopeValue(String scopeValue) {
    String result = null;
    try {
      String docbase = SessionManagerHttpBinding.getCurrentDocbase();
      result = TaskSpaceUtil.getApplicationManager(scopeValue, docbase).getParentAppName();
    } catch (Exception e) {
      // Any lookup failure is logged and the method returns null, meaning no parent.
      Trace.error(e.getMessage(), e);
    }
    return result;
  }

  public String[] getAliasScopeValues(String scopeValue) {
    return null;
  }
}
