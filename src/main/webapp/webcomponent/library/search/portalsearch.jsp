<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- portalsearch (com.seldevia.webcomponent.library.search.PortalSearch). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:text name="txtSearch" defaultonenter="true"/>
<dmf:button name="search" nlsid="MSG_SEARCH" onclick="onClickSearch" default="true"/>
</dmf:form>
</body>
</html>
