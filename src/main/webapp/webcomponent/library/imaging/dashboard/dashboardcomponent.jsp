<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.webcomponent.library.imaging.dashboard.DashboardComponent" %>
<%-- Component dashboardcomponent (com.seldevia.webcomponent.library.imaging.dashboard.DashboardComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- the tab's first dashboard (dmc_dashboard), by its label --%>
<% DashboardComponent dashboard = (DashboardComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<h2><dmf:label label='<%= dashboard.getDashboardLabel() %>'/></h2>
</dmf:form>
</body>
</html>
