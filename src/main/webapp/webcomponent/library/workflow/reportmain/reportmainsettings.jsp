<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- reportmainsettings (com.seldevia.webcomponent.library.workflow.reportmain.ReportMainSettings). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:radio name="__ALL_WORKFLOWS_RADIO_CONTROL_NAME"/>
<dmf:label name="__DOCUMENT_NAME_LABEL_CONTROL_NAME"/>
<dmf:radio name="__DOCUMENT_RADIO_CONTROL_NAME"/>
<dmf:link name="__EDIT_DOCUMENT_LINK_CONTROL_NAME" nlsid="MSG_EDIT_DOCUMENT_LINK_CONTROL_NAME"/>
<dmf:link name="__EDIT_TEMPLATE_LINK_CONTROL_NAME" nlsid="MSG_EDIT_TEMPLATE_LINK_CONTROL_NAME"/>
<dmf:link name="__EDIT_USER_LINK_CONTROL_NAME" nlsid="MSG_EDIT_USER_LINK_CONTROL_NAME"/>
<dmf:text name="__OVERDUE_DAYS_TEXT_CONTROL_NAME"/>
<dmf:checkbox name="__OVERDUE_ONLY_CHECK_CONTROL_NAME"/>
<dmf:panel name="__OVERDUE_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:label name="__TEMPLATE_NAME_LABEL_CONTROL_NAME"/>
<dmf:radio name="__TEMPLATE_RADIO_CONTROL_NAME"/>
<dmf:label name="__USER_NAME_LABEL_CONTROL_NAME"/>
<dmf:radio name="__USER_RADIO_CONTROL_NAME"/>
<dmf:button name="onEditDocument" nlsid="MSG_EDIT_DOCUMENT" onclick="onEditDocument"/>
<dmf:button name="onEditTemplate" nlsid="MSG_EDIT_TEMPLATE" onclick="onEditTemplate"/>
<dmf:button name="onEditUser" nlsid="MSG_EDIT_USER" onclick="onEditUser"/>
<dmf:button name="onSelectOverdueOnly" nlsid="MSG_SELECT_OVERDUE_ONLY" onclick="onSelectOverdueOnly"/>
</dmf:form>
</body>
</html>
