<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component appintgcontroller (com.seldevia.webcomponent.library.appintgcontroller.AppIntgController): its start,
     success, failure and disconnect pages. The values the dispatched item returned are the controller's context
     values (success, message, objectId, objectName, ...), listed for the desktop application to read; the disconnect
     page's link ends the session (logout.jsp) and goes on to the controller's RETURN_URL (the login to continue with). --%>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.formext.component.Component, com.seldevia.web.formext.config.Context,
                 com.seldevia.web.util.SafeHTMLString, java.net.URLDecoder, java.net.URLEncoder" %>
<%!
  static String contextValues(PageContext pc) throws java.io.UnsupportedEncodingException
  {
    Component component = (Component)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    StringBuilder rows = new StringBuilder();
    String values = (component == null) ? "" : Context.serialize(component.getContext());
    for (String pair : values.split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
        rows.append("<tr><td class='name'>").append(SafeHTMLString.escapeText(URLDecoder.decode(pair.substring(0, eq), "UTF-8")))
            .append("</td><td class='value'>").append(SafeHTMLString.escapeText(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")))
            .append("</td></tr>");
    }
    return rows.toString();
  }
%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="labelmessage"/></p>
<p><dmf:label name="labeldetail"/></p>
<table class="appintgvalues"><%= contextValues(pageContext) %></table>
<% Component controller = (Component)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String returnUrl = (controller == null) ? null : controller.getContext().get("RETURN_URL", pageContext);
   if (returnUrl != null) { %>
<p><a href="<%= SafeHTMLString.escapeText(Form.makeUrl(request, "/wdk/logout.jsp?__dmfUrl=" + URLEncoder.encode(returnUrl, "UTF-8"))) %>"><dmf:label nlsid="MSG_CONTINUE_AFTER_DISCONNECT"/></a></p>
<% } %>
</dmf:form>
</body>
</html>
