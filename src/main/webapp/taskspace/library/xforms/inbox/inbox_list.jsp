<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.tools.expression.EXPRESSIONTYPE, com.seldevia.web.form.Form, com.seldevia.web.form.control.databound.CellList, com.seldevia.web.form.control.databound.Datagrid, com.seldevia.web.formext.control.xforms.xformscontrol.XFormsDateValueFormatter, com.seldevia.webcomponent.xforms.inbox.XFormsTaskListComponent, com.seldevia.xforms.engine.chiba.ListViewControl" %>
<%-- The datagrid of a form's task list (XFormsTaskListTag includes it in the page of the task list component): the
     visible columns of the task list element, one row per task; a value opens the task (the view action on the
     queue item runs the task manager the list component names), a date column shows its date. --%>
<% XFormsTaskListComponent taskListForm = (XFormsTaskListComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<dmf:datagrid name="__XFORMS_TASKLIST_DATAGRID_CONTROL_NAME" paged="true">
<tr><dmf:celllist><dmf:celltemplate><th><dmf:label/></th></dmf:celltemplate></dmf:celllist></tr>
<dmf:datagridrow><% int column = 0; %>
<dmf:celllist name="tasklistcells"><dmf:celltemplate><td><%
   String field = ((CellList)taskListForm.getControl("tasklistcells", CellList.class)).getField(column++);
   ListViewControl.Column taskListColumn = taskListForm.getTaskListControl().getColumn(field);
   if (taskListColumn != null && taskListColumn.getDataType() == EXPRESSIONTYPE.DATE) {
      XFormsDateValueFormatter dateFormatter = (XFormsDateValueFormatter)taskListForm.getControl("__datetimeFormatter", XFormsDateValueFormatter.class);
      dateFormatter.setFormat(taskListColumn.getFormat());
      out.print(dateFormatter.format(((Datagrid)taskListForm.getControl("__XFORMS_TASKLIST_DATAGRID_CONTROL_NAME", Datagrid.class)).getDataProvider().getDataField(field)));
   } else { %><dmfx:actionlink name="tasklink" action="view" datafield="CURRENT"><dmf:argument name="objectId" datafield="dmi_queue_item.r_object_id"/><dmf:argument name="type" value="dmi_queue_item"/><dmfx:argument name="taskmanagerId" contextvalue="taskmanagerId"/></dmfx:actionlink><% } %></td></dmf:celltemplate></dmf:celllist>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
<tr><td><dmf:datapaging name="__XFORMS_TASKLIST_DATAPAGING_CONTROL_NAME"/></td></tr>
</dmf:datagrid>
