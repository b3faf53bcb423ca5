<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component roleinfocomponent (com.seldevia.webcomponent.library.imaging.configuration.RoleInfoComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="selectrole"></dmf:panel></p>
<p><dmf:panel name="newrolename"></dmf:panel></p>
<p><dmf:textarea name="roleDescription"/></p>
<p><dmf:datadropdownlist name="selectroledropdown" onselect="onSelectRole"/></p>
</dmf:form>
</body>
</html>
