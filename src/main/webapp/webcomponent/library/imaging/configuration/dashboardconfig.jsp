<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component dashboardconfig (com.seldevia.webcomponent.library.imaging.configuration.DashboardConfigComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="fieldErrorLabel"/></p>
<p><dmf:text name="fieldNewName"/></p>
<p><dmf:text name="fieldNewLabel"/></p>
</dmf:form>
</body>
</html>
