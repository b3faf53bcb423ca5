<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- reportmain (com.seldevia.webcomponent.library.workflow.reportmain.ReportMain). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="__CURRENT_SETTING_CONTROL_NAME"/>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="filterdropdown"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="onEditSettings" nlsid="MSG_EDIT_SETTINGS" onclick="onEditSettings"/>
<dmf:link name="onMailTo" nlsid="MSG_MAIL_TO" onclick="onMailTo"/>
<dmf:button name="onSaveReport" nlsid="MSG_SAVE_REPORT" onclick="onSaveReport"/>
</dmf:form>
</body>
</html>
