<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- searchstatuscontainer (com.seldevia.webcomponent.library.searchstatus.SearchStatusContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:containerinclude/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:panel name="includedclosebtnpanel"></dmf:panel>
<dmf:panel name="includedsearchstatusbtnpanel">
<dmf:button name="refresh_statusbtn" nlsid="MSG_REFRESH_STATUSBTN" onclick="onRefreshStatus"/>
<dmf:button name="stop_searchbtn" nlsid="MSG_STOP_SEARCHBTN" onclick="onStopSearch"/>
</dmf:panel>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
</dmf:form>
</body>
</html>
