<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.library.sendlocator.SendLocator, com.seldevia.web.formext.drl.DRLComponent, com.seldevia.web.util.SafeHTMLString" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- sendlocator (com.seldevia.webcomponent.library.sendlocator.SendLocator): the locator (link) of its object. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%
   SendLocator locator = (SendLocator)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String drl = DRLComponent.constructDRL(locator.getObjectId(), null, null, locator);
%>
<p class="locator"><a href="<%= SafeHTMLString.escapeText(request.getContextPath() + drl) %>"><%= SafeHTMLString.escapeText(drl) %></a></p>
</dmf:form>
</body>
</html>
