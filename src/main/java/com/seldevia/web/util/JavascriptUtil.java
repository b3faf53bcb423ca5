/*
 * Builds JavaScript identifiers prefixed by a form name, so that names from different forms do not
 * clash.
 */
package com.seldevia.web.util;

import com.seldevia.web.form.Form;

import javax.servlet.ServletRequest;

public class JavascriptUtil
{
  public static String namespaceScriptlet(Form form, String name)
  {
    if ((name == null) || (name.length() == 0)) {
      throw new IllegalArgumentException("a base name must be provided to make a script identifier");
    }

    if (form == null) {
      throw new IllegalArgumentException("a form must be provided to make a script identifier");
    }

    // The top form's element name is used, so nested forms share a prefix: "init" under top form
    // "main" gives "main_js_init".
    return form.getTopForm().getElementName() + "_js_" + name;
  }

  public static String namespaceScriptlet(ServletRequest request, String name)
  {
    String result = null;
    Form form = (Form)request.getAttribute("__dmfForm");

    if (form != null)
      result = namespaceScriptlet(form, name);
    else {
      // Without a form in the request, the request's hash code in hex serves as the prefix.
      result = "_js_" + Integer.toHexString(request.hashCode()) + "_js_" + name;
    }

    return result;
  }
}
