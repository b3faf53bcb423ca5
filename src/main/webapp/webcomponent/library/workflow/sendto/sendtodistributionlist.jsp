<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- sendtodistributionlist (com.seldevia.webcomponent.library.workflow.sendto.SendToDistributionList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:textarea name="__INSTRUCTIONS_TEXTAREA_CONTROL_NAME"/>
<dmf:regexpvalidator name="__INSTRUCTIONS_VALIDATOR_CONTROL_NAME"/>
<dmf:checkbox name="__NOTIFICATION_CHECKBOX_CONTROL_NAME"/>
<dmf:dropdownlist name="__PRIORITY_DROPDOWN_CONTROL_NAME"/>
<dmf:label name="__RECIPIENTS_LABEL_CONTROL_NAME"/>
<dmf:requiredfieldvalidator name="__RECIPIENTS_VALIDATOR"/>
<dmf:checkbox name="__REJECT_INITIATOR_CHECKBOX_CONTROL_NAME"/>
<dmf:checkbox name="__REJECT_PREVIOUS_CHECKBOX_CONTROL_NAME"/>
<dmf:datagrid name="__SELECTED_FILES_DATAGRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:checkbox name="__SEQUENTIAL_CHECKBOX_CONTROL_NAME"/>
<dmf:panel name="__SEQUENTIAL_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:checkbox name="__SIGNOFF_CHECKBOX_CONTROL_NAME"/>
<dmf:panel name="__SIGNOFF_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:button name="onCheckSequential" nlsid="MSG_CHECK_SEQUENTIAL" onclick="onCheckSequential"/>
<dmf:button name="onSelectDocuments" nlsid="MSG_SELECT_DOCUMENTS" onclick="onSelectDocuments"/>
<dmf:button name="onSelectRecipients" nlsid="MSG_SELECT_RECIPIENTS" onclick="onSelectRecipients"/>
</dmf:form>
</body>
</html>
