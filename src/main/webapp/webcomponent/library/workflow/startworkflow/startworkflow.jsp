<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- startworkflow (com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflow). --%>
<%@ page import="com.seldevia.web.form.Form" %>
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
<dmf:datagrid name="__REQUIREMENTS_GRID_CONTROL_NAME">
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="requirement"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<p><dmf:label name="__TASK_INSTR_CONTROL_NAME"/></p>
<p><dmf:label nlsid="MSG_WORKFLOW_NAME"/> <dmf:text name="__WORKFLOW_NAME_TEXT_CONTROL_NAME"/></p>
<dmf:panel name="__SUPERVISOR_PANEL_CONTROL_NAME">
<p><dmf:label nlsid="MSG_SUPERVISOR"/> <dmf:label name="__SUPERVISOR_LABEL_CONTROL_NAME"/>
<dmf:button name="onChangeSupervisor" nlsid="MSG_CHANGE_SUPERVISOR" onclick="onChangeSupervisor"/></p>
</dmf:panel>
<dmf:panel name="__XFORM_PANEL_CONTROL_NAME"><dmfx:xforms name="__XFORM_CONTROL_NAME"/></dmf:panel>
<dmfx:componentinclude name="__HEADER_COMPONENT_INCLUDE_CONTROL_NAME" component="taskheader">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
</dmfx:componentinclude>
<dmfx:componentinclude name="__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME" component="startattachment">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
  <dmfx:argument name="attachmentIds" value='<%= c2InitArg(pageContext, "attachmentIds") %>'/>
</dmfx:componentinclude>
<dmfx:componentinclude name="__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME" component="startcomments">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
</dmfx:componentinclude>
</dmf:form>
</body>
</html>
