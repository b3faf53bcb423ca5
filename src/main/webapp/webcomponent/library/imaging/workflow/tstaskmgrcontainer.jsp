<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component tstaskmgrcontainer (com.seldevia.webcomponent.library.imaging.workflow.TSTaskMgrContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tabbar name="tabs"/></p>
<p><dmf:panel name="__WF_TASK_ACTION_BUTTONS_PANEL"></dmf:panel></p>
<p><dmf:panel name="__WF_AUTO_TASK_ACTION_BUTTONS_PANEL"></dmf:panel></p>
<p><dmf:panel name="__ROUTER_TASK_ACTION_BUTTONS_PANEL"></dmf:panel></p>
<p><dmf:panel name="__NOTIFICATION_ACTION_BUTTONS_PANEL"></dmf:panel></p>
<p><dmf:panel name="__FORWARD_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__REJECT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__FINISH_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__DELEGATE_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__REPEAT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__ACCEPT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__PULLTASK_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__ASSIGN_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__SUSPEND_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__UNSUSPEND_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__REASSIGN_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="__UNASSIGN_BUTTON_PANEL_CONTROL_NAME"></dmf:panel></p>
<p><dmf:panel name="infopanel"></dmf:panel></p>
<p><dmfx:docbaseicon name="objecticon"/></p>
<p><dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT"/></p>
<p><dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onComponentJump" nlsid="MSG_COMPONENT_JUMP" onclick="onComponentJump"/></p>
<p><dmf:button name="btn_onComponentNested" nlsid="MSG_COMPONENT_NESTED" onclick="onComponentNested"/></p>
<p><dmf:button name="btn_onComponentReturn" nlsid="MSG_COMPONENT_RETURN" onclick="onComponentReturn"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
