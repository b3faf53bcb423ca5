<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- taskmgrcontainer (com.seldevia.webcomponent.library.workflow.taskmgrcontainer.TaskMgrContainer). --%>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%!
  // the task's values the container keeps in its context (updateContext), handed to the task actions
  static final String[] TASK_ARGS = {"objectId", "type", "routerId", "canCompleteTask", "isManual", "isDelegable",
    "isRepeatable", "isFailedAutoTask", "hasForwardPaths", "hasRejectPaths", "isGroupOwned", "witemId", "runtimeState",
    "performer", "hasEmptyMandatoryPkg", "queueName", "canAcquireTask"};
  static String contextValue(PageContext pc, String name)
  {
    Component component = (Component)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    String value = (component == null) ? null : component.getContext().get(name, component);
    return (value == null) ? "" : value;
  }
%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:tabbar name="tabs"/>
<dmfx:containerinclude/>
<dmf:panel name="__WF_TASK_ACTION_BUTTONS_PANEL"><p>
<dmf:panel name="__ACCEPT_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="accept" action="acceptworkflowtask" nlsid="MSG_ACCEPT"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__FORWARD_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="forward" action="forwardworkflowtask" nlsid="MSG_FORWARD"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__REJECT_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="reject" action="rejectworkflowtask" nlsid="MSG_REJECT"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__FINISH_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="finish" action="finishworkflowtask" nlsid="MSG_FINISH"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__DELEGATE_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__REPEAT_BUTTON_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__PULLTASK_BUTTON_PANEL_CONTROL_NAME" visible="false"><dmfx:actionbutton name="pull" action="pull_queued_task" nlsid="MSG_PULL"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__ASSIGN_BUTTON_PANEL_CONTROL_NAME" visible="false"><dmfx:actionbutton name="assign" action="assign_queued_task" nlsid="MSG_ASSIGN"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__SUSPEND_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="suspend" action="suspend_queued_task" nlsid="MSG_SUSPEND"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__UNSUSPEND_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="unsuspend" action="unsuspend_queued_task" nlsid="MSG_UNSUSPEND"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__REASSIGN_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="reassign" action="reassign_queued_task" nlsid="MSG_REASSIGN"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
<dmf:panel name="__UNASSIGN_BUTTON_PANEL_CONTROL_NAME"><dmfx:actionbutton name="unassign" action="unassign_queued_task" nlsid="MSG_UNASSIGN"><% for (String arg : TASK_ARGS) { %><dmf:argument name="<%= arg %>" value="<%= contextValue(pageContext, arg) %>"/><% } %></dmfx:actionbutton></dmf:panel>
</p></dmf:panel>
<dmf:panel name="__WF_AUTO_TASK_ACTION_BUTTONS_PANEL"></dmf:panel>
<dmf:panel name="__ROUTER_TASK_ACTION_BUTTONS_PANEL"></dmf:panel>
<dmf:panel name="__NOTIFICATION_ACTION_BUTTONS_PANEL"></dmf:panel>
<p><dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/></p>
</dmf:form>
</body>
</html>
