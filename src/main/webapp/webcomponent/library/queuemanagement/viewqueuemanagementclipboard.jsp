<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- viewqueuemanagementclipboard (com.seldevia.webcomponent.library.queuemanagement.ViewQueueManagementClipboard). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="clipboardItems">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="onRemove" nlsid="MSG_REMOVE" onclick="onRemove"/>
</dmf:form>
</body>
</html>
