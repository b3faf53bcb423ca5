<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component launchrepositoryselector (com.seldevia.web.formext.repository.LaunchRepositorySelector), page "start":
     onLaunch moves the selector one step per post (the repository list, the login to the chosen
     repository, the return to the caller), so the page posts it itself each time it is shown. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<% Form form = null; %>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<% form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
</dmf:form>
<script type="text/javascript">safeCall(postServerEvent2,"<%= form.getTopForm().getElementName() %>",null,null,"<%= form.getElementName() %>","onLaunch");</script>
</body>
</html>
