<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- queuepolicy (com.seldevia.webcomponent.library.queuemanagement.QueuePolicy). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:checkbox name="__DYNAMIC_PRIORITY_CHECKBOX_CONTROL"/>
<dmf:dropdownlist name="__DYNAMIC_PRIORITY_DROPDOWNLIST_CONTROL"/>
<dmf:panel name="__DYNAMIC_PRIORITY_PANEL"></dmf:panel>
<dmf:text name="__INCREMENT_PRIORITY_CONTROL"/>
<dmf:panel name="__INC_PRIORITY_VALIDATOR_PANEL"></dmf:panel>
<dmf:text name="__INITIAL_PRIORITY_CONTROL"/>
<dmf:panel name="__INITIAL_PRIORITY_VALIDATOR_PANEL"></dmf:panel>
<dmf:text name="__MAX_PRIORITY_CONTROL"/>
<dmf:panel name="__MAX_PRIORITY_VALIDATOR_PANEL"></dmf:panel>
<dmf:text name="__PERCENT_QC_CONTROL"/>
<dmf:panel name="__PERCENT_QC_VALIDATOR_PANEL"></dmf:panel>
<dmf:label name="__POLICY_MANAGER_CONTROL"/>
<dmf:text name="__POLICY_NAME_CONTROL"/>
<dmf:dropdownlist name="__POLICY_NAME_DROPDOWN" onselect="onChangePolicySelection"/>
<dmf:panel name="__POLICY_NAME_DROPDOWN_PANEL"></dmf:panel>
<dmf:label name="__POLICY_NAME_MSG_CONTROL"/>
<dmf:panel name="__POLICY_NAME_TEXT_PANEL"></dmf:panel>
<dmf:text name="__POLICY_TRHESHOLD_CONTROL"/>
<dmf:panel name="__THRESHOLD_VALIDATOR_PANEL"></dmf:panel>
<dmfx:actionlink name="queue_manager_action" action="queue_manager_action"/>
<dmf:panel name="queue_policy_manager_edit_panel"></dmf:panel>
<dmf:button name="onClickPriorityModule" nlsid="MSG_PRIORITY_MODULE" onclick="onClickPriorityModule"/>
</dmf:form>
</body>
</html>
