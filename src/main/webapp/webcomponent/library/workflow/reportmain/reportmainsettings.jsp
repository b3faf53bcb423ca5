<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- reportmainsettings (com.seldevia.webcomponent.library.workflow.reportmain.ReportMainSettings), in the dialog
     container of its action (OK commits, Cancel cancels): one report kind of the radio group, with its user, document or
     template, and the overdue days. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<table>
<tr><td><dmf:radio name="__USER_RADIO_CONTROL_NAME" group="reportkind" nlsid="MSG_REPORT_SETTING_USER" onclick="onClickUserRadio"/></td>
  <td><dmf:label name="__USER_NAME_LABEL_CONTROL_NAME"/> <dmf:link name="__EDIT_USER_LINK_CONTROL_NAME" nlsid="MSG_EDIT_USER" onclick="onEditUser"/></td></tr>
<tr><td><dmf:radio name="__ALL_WORKFLOWS_RADIO_CONTROL_NAME" group="reportkind" nlsid="MSG_REPORT_SETTING_ALL_WORKFLOWS" onclick="onClickAllWorkflowsRadio"/></td>
  <td></td></tr>
<tr><td><dmf:radio name="__DOCUMENT_RADIO_CONTROL_NAME" group="reportkind" nlsid="MSG_REPORT_SETTING_DOCUMENT" onclick="onClickDocumentRadio"/></td>
  <td><dmf:label name="__DOCUMENT_NAME_LABEL_CONTROL_NAME"/> <dmf:link name="__EDIT_DOCUMENT_LINK_CONTROL_NAME" nlsid="MSG_EDIT_DOCUMENT" onclick="onEditDocument"/></td></tr>
<tr><td><dmf:radio name="__TEMPLATE_RADIO_CONTROL_NAME" group="reportkind" nlsid="MSG_REPORT_SETTING_TEMPLATE" onclick="onClickTemplateRadio"/></td>
  <td><dmf:label name="__TEMPLATE_NAME_LABEL_CONTROL_NAME"/> <dmf:link name="__EDIT_TEMPLATE_LINK_CONTROL_NAME" nlsid="MSG_EDIT_TEMPLATE" onclick="onEditTemplate"/></td></tr>
</table>
<p><dmf:checkbox name="__OVERDUE_ONLY_CHECK_CONTROL_NAME" nlsid="MSG_SELECT_OVERDUE_ONLY" onclick="onSelectOverdueOnly"/>
<dmf:panel name="__OVERDUE_PANEL_CONTROL_NAME"><dmf:text name="__OVERDUE_DAYS_TEXT_CONTROL_NAME" size="4"/> <dmf:label nlsid="MSG_DAYS"/></dmf:panel></p>
</dmf:form>
</body>
</html>
