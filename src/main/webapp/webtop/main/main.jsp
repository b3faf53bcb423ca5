<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.formext.session.SessionManagerHttpBinding, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Main component: the screen reached after the login. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body class="mainpage">
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%
   Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String strUser = SessionManagerHttpBinding.getUsername();
   String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
%>
<p class="welcome"><%= SafeHTMLString.escapeText(form.getString("MSG_WELCOME", new Object[] {strUser, strDocbase})) %></p>
</dmf:form>
</body>
</html>
