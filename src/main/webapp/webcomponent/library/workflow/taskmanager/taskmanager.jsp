<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- taskmanager (com.seldevia.webcomponent.library.workflow.taskmanager.TaskManager). --%>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.workflow.taskmanager.TaskManager" %>
<%!
  // an argument the component was started with, handed on to the components the page includes
  static String c2InitArg(PageContext pc, String name)
  {
    Form form = (Form)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    return (form == null || form.getInitArgs() == null) ? null : form.getInitArgs().get(name);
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
<dmf:label name="__AUTO_ACT_EXEC_RESULT_TEXT_CONTROL_NAME"/>
<dmf:panel name="__AUTO_ACT_EXEC_RESULT_TEXT_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:label name="__AUTO_ACT_OS_ERROR_TEXT_CONTROL_NAME"/>
<dmf:panel name="__AUTO_ACT_OS_ERROR_TEXT_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__LONG_TASK_INSTRUCTIONS_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:datagrid name="__REQUIREMENTS_GRID_CONTROL_NAME">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="__REQUIREMENTS_HEADER_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:panel name="__REQUIREMENTS_PANEL_CONTROL_NAME"></dmf:panel>
<dmf:label name="__TASK_INSTRUCTIONS_CONTROL_NAME"/>
<%-- the time and cost the performer spent, where the component shows them (showusertimeandcost) --%>
<% if (((TaskManager)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).isUserTimeCostSupportedAndUsed()) { %>
<p><dmf:label nlsid="MSG_USER_TIME"/> <dmf:text name="__USER_TIME_NAME_TEXT_CONTROL_NAME"/> <dmf:label nlsid="MSG_USER_COST"/> <dmf:text name="__USER_COST_NAME_TEXT_CONTROL_NAME"/></p>
<% } %>
<dmfx:xforms name="__XFORM_CONTROL_NAME"/>
<dmf:panel name="__XFORM_PANEL_CONTROL_NAME"></dmf:panel>
<dmfx:componentinclude name="__HEADER_COMPONENT_INCLUDE_CONTROL_NAME" component="taskheader">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
</dmfx:componentinclude>
<dmfx:componentinclude name="__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME" component="taskattachment">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
</dmfx:componentinclude>
<dmfx:componentinclude name="__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME" component="taskcomments">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
</dmfx:componentinclude>
</dmf:form>
</body>
</html>
