<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.library.configpreview.ConfigPreview, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- configpreview (com.seldevia.webcomponent.library.configpreview.ConfigPreview): the element path and the
     context scopes asked (start), the element found with its modifications (result; OK of its dialog container). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%
   ConfigPreview preview = (ConfigPreview)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String[] scopes = preview.getInputScopeNames();
   String[] hints = preview.getInputScopeHints();
%>
<p><dmf:text name="element_path" size="60"/></p>
<table>
<% for (int i = 0; i < scopes.length; i++) { %>
<tr><td><%= SafeHTMLString.escapeText(scopes[i]) %></td><td><dmf:text name="<%= scopes[i] %>"/></td><td><%= SafeHTMLString.escapeText(hints[i]) %></td></tr>
<% } %>
</table>
<p><dmf:checkbox name="refresh_config" nlsid="MSG_REFRESH"/></p>
<p><dmf:label name="context" encodelabel="false"/></p>
<p><dmf:label name="element_path_label"/></p>
<p><dmf:label name="elements" encodelabel="false"/></p>
<dmf:panel name="modification_header"><p><dmf:label nlsid="MSG_MODIFICATION"/></p></dmf:panel>
<p><dmf:label name="modifications" encodelabel="false"/></p>
<dmf:hidden name="hashcode"/>
<dmf:hidden name="traverse"/>
</dmf:form>
</body>
</html>
