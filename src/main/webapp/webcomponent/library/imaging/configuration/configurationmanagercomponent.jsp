<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.imaging.configuration.ConfigurationManagerComponent" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component configurationmanagercomponent (com.seldevia.webcomponent.library.imaging.configuration.ConfigurationManagerComponent),
     page "start": the configuration tab, the configuration tree beside the configuration component chosen in it. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%
   ConfigurationManagerComponent mgr = (ConfigurationManagerComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
%>
<table width="100%"><tr>
<td width="25%" valign="top"><iframe name="configbrowser" src="<%= Form.makeUrl(request, "/component/configbrowser") %>" width="100%" height="600" frameborder="0"></iframe></td>
<td valign="top"><iframe name="configcontent" src="<%= Form.makeUrl(request, mgr.getConfigComponent()) %>" width="100%" height="600" frameborder="0"></iframe></td>
</tr></table>
</dmf:form>
</body>
</html>
