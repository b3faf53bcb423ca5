<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component adddashboard (com.seldevia.webcomponent.library.imaging.configuration.AddDashboard), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:multiselector name="dashboardselector" size="10"/></p>
<p><dmf:panel name="adddashboarderror"></dmf:panel></p>
<p><dmf:label name="adddashboarderrorlbl"/></p>
</dmf:form>
</body>
</html>
