<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component inboxlist (com.seldevia.webcomponent.navigation.inbox.InboxList), page "start": the user's
     tasks; a task's name opens it (the view action on the queue item, as the inbox opens the next task). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label name="__HEADER_CONTROL_NAME"/></h1>
<p><dmf:dropdownlist name="__FILTER_CONTROL_NAME" onselect="onSelectTypeFilter"/>
<dmfx:actionlink name="__AVAILABILITY_CONTROL_NAME" action="workflowavailability"/></p>
<dmf:panel name="__AUTO_GETTASK_PANEL_NAME"><p><dmf:checkbox name="__AUTO_GETTASK_CONTROL_NAME" onclick="onSelectAutoGetTask" nlsid="MSG_AUTO_GETTASK"/></p></dmf:panel>
<dmf:datagrid name="__DATAGRID_CONTROL_NAME" paged="true">
  <tr><th><dmf:datasortlink name="sorttaskname" column="taskName" nlsid="MSG_TASK_NAME"/></th><th><dmf:datasortlink name="sortsentby" column="sent_by" nlsid="MSG_SENT_BY"/></th><th><dmf:datasortlink name="sortdatesent" column="date_sent" nlsid="MSG_DATE_SENT"/></th><th><dmf:datasortlink name="sortpriority" column="priority" mode="numeric" nlsid="MSG_PRIORITY"/></th><th><dmf:datasortlink name="sorttaskstate" column="task_state" nlsid="MSG_TASK_STATE"/></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="tasklink" action="view" datafield="taskName"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" value="dmi_queue_item"/><dmfx:argument name="taskmanagerId" contextvalue="taskmanagerId"/></dmfx:actionlink></td>
    <td><dmf:label datafield="sent_by"/></td>
    <td><dmf:datevalueformatter type="short"><dmf:label datafield="date_sent"/></dmf:datevalueformatter></td>
    <td><dmf:label datafield="priority"/></td>
    <td><dmf:label datafield="task_state"/></td>
  </dmf:datagridrow>
  <dmf:nodatarow><td colspan="5"><dmf:label nlsid="MSG_NO_TASKS"/></td></dmf:nodatarow>
  <tr><td colspan="5"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
