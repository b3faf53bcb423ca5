<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- taskmgrcontainer (com.seldevia.webcomponent.library.workflow.taskmgrcontainer.TaskMgrContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="__ACCEPT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__ASSIGN_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__DELEGATE_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__FINISH_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__FORWARD_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__NOTIFICATION_ACTION_BUTTONS_PANEL"></dmf:panel>
<dmf:panel name="__PULLTASK_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__REASSIGN_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__REJECT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__REPEAT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__ROUTER_TASK_ACTION_BUTTONS_PANEL"></dmf:panel>
<dmf:panel name="__SUSPEND_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__UNASSIGN_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__UNSUSPEND_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__WF_AUTO_TASK_ACTION_BUTTONS_PANEL"></dmf:panel>
<dmf:panel name="__WF_TASK_ACTION_BUTTONS_PANEL"></dmf:panel>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT" onclick="onNext"/>
<dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV" onclick="onPrev"/>
<dmf:button name="help" nlsid="MSG_HELP"/>
<dmf:panel name="infopanel"></dmf:panel>
<dmf:button name="next" nlsid="MSG_NEXT"/>
<dmfx:docbaseicon name="objecticon"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="prev" nlsid="MSG_PREV"/>
<dmf:tabbar name="tabs"/>
<dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmf:button name="onComponentJump" nlsid="MSG_COMPONENT_JUMP" onclick="onComponentJump"/>
<dmf:button name="onComponentNested" nlsid="MSG_COMPONENT_NESTED" onclick="onComponentNested"/>
<dmf:button name="onComponentReturn" nlsid="MSG_COMPONENT_RETURN" onclick="onComponentReturn"/>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
