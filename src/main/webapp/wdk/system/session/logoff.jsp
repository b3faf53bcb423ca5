<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.formext.session.Logoff, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component logoff (com.seldevia.web.formext.session.Logoff), page "start": the screen after the
     logout; the panel shown follows the afterLogoff argument. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="defaultPagePanel">
<p><dmf:label nlsid="MSG_LOGGED_OFF"/></p>
<p><a href="<%= Form.makeUrl(request, "/component/main") %>"><dmf:label nlsid="MSG_LOGIN_AGAIN"/></a></p>
</dmf:panel>
<dmf:panel name="closeAfterLogoffPanel"><p><dmf:label nlsid="MSG_CLOSE_WINDOW"/></p></dmf:panel>
<dmf:panel name="forwardAfterLogoffPanel">
<%
   Logoff logoff = (Logoff)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String strForwardUrl = logoff.getForwardUrl();
%>
<p><a href="<%= strForwardUrl == null ? "" : SafeHTMLString.escapeAttribute(strForwardUrl) %>"><dmf:label nlsid="MSG_CONTINUE"/></a></p>
</dmf:panel>
</dmf:form>
</body>
</html>
